package com.dratalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratalin.repo.bean.IdentificationConfig;
import com.dratalin.repo.bean.SettingConfig;
import com.serenegiant.widget.UVCCameraTextureView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * 识别界面的公共基类：相机、人脸比对（FacePassDetector）、识别结果的开门/语音/记录、禁用时段与时钟。
 * 子类只负责界面：布局、结果显示（recognitionComplete / showWaitRecognition）和顶部提示。
 */
public abstract class BaseVerificationFragment extends Fragment {

    /**
     * 设置更新（WebSocket、PC 工具、体温校准界面发来的），识别界面收到后更新 mIdentificationConfig
     */
    public static final MutableLiveData<SettingConfig> mSettingConfigLiveData = new MutableLiveData<>();

    private static final String ACTION_ONLINE_AUTHORIZATION = "action_online_authorization";

    /** 陌生人的用户 id */
    private static final String STRANGER_USER_ID = "F1000001";

    /** 失败提示后状态灯保持的时间 */
    private static final long FAILURE_LED_TIME = 1500L;

    public IdentificationConfig mIdentificationConfig = IdentificationConfigFactory.INSTANCE.invoke();

    public BodyTemperatureInfo mBodyTemperatureInfo = BodyTemperatureConfigFactory.INSTANCE.invoke();

    public VerificationViewModel mViewModel;

    public final OnlineAuthorization mOnlineAuthorization = new OnlineAuthorization();

    public volatile long mLastVerificationFailureTime = 0;

    public volatile long mLastHasFaceTime = 0;

    /** 界面暂停后重新开始识别 */
    protected boolean restart = false;

    protected DisplayCallback displayCallback;

    protected IdCardCallback callback;

    protected LedHelper detectView;

    private BaseVerification mVerification;

    private CameraController mCameraController;

    private boolean mIdentificationStarted = false;

    private int mLastMinute = -1;

    private final MutableLiveData<String> mCountdownMessage = new MutableLiveData<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService mRecordExecutor = Executors.newSingleThreadExecutor();

    private final TimeCalculationUtils mTimeCalculationUtils = new TimeCalculationUtils();

    private final SimpleDateFormat mRecordDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private final Runnable mCloseDoorRunnable = new Runnable() {
        @Override
        public void run() {
            GpioManager.Companion.getInstance().ledDismiss(isLedTime());
        }
    };

    private final Runnable mClockRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime(System.currentTimeMillis());
            mMainHandler.postDelayed(this, 1000L);
        }
    };

    private final BroadcastReceiver mOnlineAuthorizationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 下一帧识别时抓取红外图像
            mOnlineAuthorization.isCapture = true;
        }
    };

    /** 远程开关门（WebSocket setDoor、TCP 继电器控制）发出的广播 */
    private final BroadcastReceiver mDoorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mMainHandler.removeCallbacks(mCloseDoorRunnable);
            if (DeviceConfig.Companion.getOPEN_DOOR_ACTION().equals(intent.getAction())) {
                GpioManager.Companion.getInstance().openDoor();
            } else {
                GpioManager.Companion.getInstance().closeDoor();
            }
        }
    };

    private final CameraListener mCameraListener = new CameraListener() {
        @Override
        public void onVLCameraPreview(@Nullable byte[] data) {
            if (data == null || mVerification == null) {
                return;
            }
            mVerification.onVLPreviewFrame(data);
            if (mIdentificationConfig.isIdentifyQR()) {
                mViewModel.previewData(data);
            }
        }

        @Override
        public void onIRCameraPreview(@Nullable byte[] data) {
            if (mVerification != null) {
                mVerification.onIRPreviewFrame(data);
            }
        }

        @Override
        public void onCameraOpening() {
        }

        @Override
        public void onCameraOpenSuccess() {
            mMainHandler.post(() -> {
                if (getView() != null) {
                    startIdentification();
                    restart = false;
                }
            });
        }

        @Override
        public void onCameraError() {
        }

        @Override
        public void onCameraClose() {
        }
    };

    public BaseVerificationFragment(int layoutId) {
        super(layoutId);
    }

    /**
     * 在线授权：PC 或平台要求采集人脸模板时，识别线程把下一帧红外图像放到 irData
     */
    public static class OnlineAuthorization {
        public volatile boolean isCapture = false;
        public volatile byte[] irData = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(VerificationViewModel.class);
        mViewModel.queryPersonnelCount();
        mSettingConfigLiveData.observe(this, this::onSettingConfigChanged);
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mOnlineAuthorizationReceiver, new IntentFilter(ACTION_ONLINE_AUTHORIZATION));
        IntentFilter doorFilter = new IntentFilter(DeviceConfig.Companion.getOPEN_DOOR_ACTION());
        doorFilter.addAction(DeviceConfig.Companion.getCLOSE_DOOR_ACTION());
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mDoorReceiver, doorFilter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCameraController = CameraController.Factory.bindToLifecycle(
                getViewLifecycleOwner(), requireActivity(), getVLSurfaceView(), mCameraListener);
        showWaitRecognition(getString(R.string.jd));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (displayCallback != null) {
            displayCallback.networkStatusChange(NetworkUtils.INSTANCE.isConnected(requireContext()));
            displayCallback.refreshLogo(mIdentificationConfig.getHomeLogoType(), null);
        }
        startVisitorQrCode();
        mMainHandler.post(mClockRunnable);
        mVerification = new FacePassDetector(this);
        mVerification.start();
        mIdentificationStarted = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mMainHandler.removeCallbacks(mClockRunnable);
        if (mVerification != null) {
            mVerification.shutdown();
            mVerification = null;
        }
        restart = mIdentificationStarted;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCameraController = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMainHandler.removeCallbacksAndMessages(null);
        mRecordExecutor.shutdown();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mOnlineAuthorizationReceiver);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mDoorReceiver);
    }

    // ---------------- 子类实现的界面 ----------------

    /**
     * 可见光预览的控件
     */
    public abstract UVCCameraTextureView getVLSurfaceView();

    /**
     * 显示一次识别结果（成功、失败、过期）
     */
    public abstract void recognitionComplete(RecognitionResult result);

    /**
     * 等待识别
     */
    public abstract void showWaitRecognition(String hint);

    /**
     * 相机已出图，开始识别
     */
    public abstract void startIdentification();

    public abstract void showTopStrongHint(String hint, boolean isRedColor);

    public abstract void hideTopStrongHint();

    /**
     * 体温结果：code 为 -1 时没有测温
     */
    public void bodyTemperatureInfo(int code, float temperature) {
    }

    /**
     * 启动画面移除（VerificationActivity 调用，切换样式时可能在界面添加之前调用）；子类在此显示扫描线
     */
    public void onRemoveSplash() {
    }

    /**
     * 按键事件（扫码枪等），返回 true 表示已处理
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    // ---------------- 子类调用 ----------------

    public void setView(DisplayCallback displayCallback) {
        this.displayCallback = displayCallback;
    }

    public void setCallback(IdCardCallback callback) {
        this.callback = callback;
    }

    public boolean isRestartPending() {
        return restart;
    }

    public void jumpToSetting() {
        startActivity(new Intent().setClassName(requireContext(), "com.dratalin.settings.activity.SettingActivity"));
    }

    public void observePersonnelCount(Observer<Integer> observer) {
        mViewModel.getLiveDataPersonnelCount().observe(getViewLifecycleOwner(), observer);
    }

    public void observeCountdownMessage(Observer<String> observer) {
        mCountdownMessage.observe(getViewLifecycleOwner(), observer);
    }

    /**
     * 按验证方式加载对应的提示音，告知界面是否启用证件，然后执行 onApplied
     */
    public void applyVerificationMode(Runnable onApplied) {
        VoicePlayer player = VoicePlayer.Companion.getInstance();
        if (mIdentificationConfig.isSwipeCardMode()) {
            player.loadSwipeCardHint();
        }
        if (mIdentificationConfig.isIdentifyQR()) {
            player.loadQRCodeHint();
        }
        boolean idCardEnable = mIdentificationConfig.getIdCardMode() != 0;
        if (idCardEnable) {
            player.loadIDCardHint();
        }
        if (callback != null) {
            callback.idCardEnable(idCardEnable);
        }
        onApplied.run();
    }

    // ---------------- BaseVerification 回调（识别线程） ----------------

    /**
     * 是否处于禁用时段（一直禁用，或当前时间在禁用开始与结束时间之间）
     */
    public boolean isDisable() {
        if (DeviceConfig.Companion.getALWAYS_DISABLED()) {
            return true;
        }
        int startHour = DeviceConfig.Companion.getSTART_DISABLE_TIME_HOUR();
        int endHour = DeviceConfig.Companion.getEND_DISABLE_TIME_HOUR();
        if (startHour < 0 || endHour < 0) {
            return false;
        }
        return mTimeCalculationUtils.isTimePeriod(startHour, DeviceConfig.Companion.getSTART_DISABLE_TIME_MINUTE(),
                endHour, DeviceConfig.Companion.getEND_DISABLE_TIME_MINUTE(), System.currentTimeMillis());
    }

    /**
     * 识别通过：显示结果，开门，播报，保存通行记录
     */
    public void verificationSuccess(FaceHelper face) {
        String successVoice = mIdentificationConfig.getIdentifySuccessVoice();
        if (face.getHint().isEmpty()) {
            face.setHint(successVoice == null || successVoice.isEmpty() ? getString(R.string.fw) : successVoice);
        }
        mMainHandler.post(() -> {
            if (getView() == null) {
                return;
            }
            recognitionComplete(face);
            openDoor();
            String name = face.getName();
            VoicePlayer.Companion.getInstance().playHint(face.getResult(),
                    mIdentificationConfig.isPlayName() && name != null ? name + face.getHint() : face.getHint(), 0);
        });
        saveRecord(face.getUserId(), face);
    }

    /**
     * 识别失败（陌生人、非活体、口罩、距离等）：显示提示，失败灯，播报；陌生人保存记录
     */
    public void verificationFailure(FailureResult failure) {
        mLastVerificationFailureTime = System.currentTimeMillis();
        if (failure.getResult() == 103) {
            failure.setName(getString(R.string.dk));
        }
        mMainHandler.post(() -> {
            if (getView() == null) {
                return;
            }
            recognitionComplete(failure);
            showFailureLed();
            VoicePlayer.Companion.getInstance().playHint(failure.getResult(), failure.getHint(), 0);
        });
        if (failure.getResult() == 103) {
            saveRecord(STRANGER_USER_ID, failure);
        }
    }

    /**
     * 人员不在有效期（116）或不在通行时段（115）
     */
    public void authorizationHasExpired(FaceHelper face) {
        face.setHint(getString(face.getResult() == 116 ? R.string.authorization_expired : R.string.h1));
        mMainHandler.post(() -> {
            if (getView() == null) {
                return;
            }
            recognitionComplete(face);
            showFailureLed();
            VoicePlayer.Companion.getInstance().playHint(face.getResult(), face.getHint(), 0);
        });
    }

    public void existFace() {
    }

    public void noFace() {
        mMainHandler.post(() -> {
            if (getView() != null) {
                showWaitRecognition(getString(R.string.jd));
            }
        });
    }

    public void clearDetectView() {
        mMainHandler.post(() -> {
            if (detectView != null && getView() != null) {
                detectView.faceCoordinate(null);
            }
        });
    }

    /**
     * 开始录入陌生人人脸
     */
    public void startEnrollFace() {
        VoicePlayer.Companion.getInstance().loadEnrollHint();
    }

    /**
     * 陌生人录入完成，按识别通过显示
     */
    public void enrollComplete(FaceHelper face, PersonnelInfo personnel) {
        face.setName(personnel.getUserName());
        face.setUserId(personnel.getUserId());
        mMainHandler.post(() -> {
            if (getView() != null) {
                recognitionComplete(face);
            }
        });
    }

    // ---------------- 内部 ----------------

    private void onSettingConfigChanged(SettingConfig config) {
        if (config == null) {
            return;
        }
        mIdentificationConfig.updateBySettingConfig(config);
        if (config.getIdentifyLevel() != null) {
            // 识别阈值（设置页、WebSocket、PC 工具）改后交给人脸引擎，与 buildConfig 一样取实际等级
            FacePassManager.Companion.getInstance().updateSearchThreshold(SettingsHolder.DeviceSettings.getRealConfidenceLevel());
        }
        if (displayCallback == null) {
            return;
        }
        if (config.getCompanyName() != null) {
            displayCallback.refreshLogo(mIdentificationConfig.getHomeLogoType(), config.getCompanyName());
        }
        if (config.getHomeLogoType() != null) {
            mIdentificationConfig.setHomeLogoType(config.getHomeLogoType());
            displayCallback.refreshLogo(config.getHomeLogoType(), null);
        }
        if (config.getAdvertisingSlogan() != null) {
            displayCallback.updateAdvertisingSlogan(config.getAdvertisingSlogan());
        }
    }

    /**
     * 开门：继电器与通过灯，openDoorDelay 后关门
     */
    private void openDoor() {
        GpioManager gpio = GpioManager.Companion.getInstance();
        mMainHandler.removeCallbacks(mCloseDoorRunnable);
        gpio.setPassStatus(true);
        if (!mIdentificationConfig.isContinued()) {
            mMainHandler.postDelayed(mCloseDoorRunnable, mIdentificationConfig.getOpenDoorDelay());
        }
    }

    private void showFailureLed() {
        mMainHandler.removeCallbacks(mCloseDoorRunnable);
        GpioManager.Companion.getInstance().setPassStatus(false);
        mMainHandler.postDelayed(mCloseDoorRunnable, FAILURE_LED_TIME);
    }

    /**
     * 补光灯时段：一直亮，或当前时间在 LED 开始与结束时间之间
     */
    private boolean isLedTime() {
        if (DeviceConfig.Companion.getLED_IS_CONSTANTLY_BRIGHT()) {
            return true;
        }
        int startHour = DeviceConfig.Companion.getLED_START_TIME_HOUR();
        int endHour = DeviceConfig.Companion.getLED_END_TIME_HOUR();
        if (startHour < 0 || endHour < 0) {
            return false;
        }
        return mTimeCalculationUtils.isTimePeriod(startHour, DeviceConfig.Companion.getLED_START_TIME_MINUTE(),
                endHour, DeviceConfig.Companion.getLED_END_TIME_MINUTE(), System.currentTimeMillis());
    }

    /**
     * 保存并上传验证记录（照片为当前帧的 JPEG Base64）
     */
    private void saveRecord(String userId, FailureResult result) {
        byte[] photo = result.getVerificationPhoto();
        VerificationInfo info = new VerificationInfo();
        info.setUserId(userId);
        info.setDate(mRecordDateFormat.format(new Date()));
        info.setConfidence(result.getConfidenceValue());
        info.setBodyTemperature(result.getBodyTemperature());
        info.setPhotoIsAbsolutePath(false);
        if (mRecordExecutor.isShutdown()) {
            return;
        }
        mRecordExecutor.execute(() -> {
            info.setFaceImage(photo == null ? "" : toJpegBase64(photo));
            try {
                new EditDataUploader().uploadVerificationRecord(info);
            } catch (Exception e) {
                Logger.INSTANCE.logError("验证记录保存失败: " + e);
            }
        });
    }

    private static String toJpegBase64(byte[] nv21) {
        CameraConfig config = CameraConfig.getInstance();
        int width = config.getVisibleLightWidth();
        int height = config.getVisibleLightHeight();
        if (nv21.length < width * height * 3 / 2) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 访客申请二维码：开启扫码且设置了二维码地址时显示
     */
    private void startVisitorQrCode() {
        if (displayCallback == null) {
            return;
        }
        String address = mIdentificationConfig.getQrCodeAddress();
        if (!mIdentificationConfig.isIdentifyQR() || address == null || address.isEmpty()) {
            displayCallback.visitorsApplyForQRCode(null);
            return;
        }
        String platformId = mIdentificationConfig.getQrCodePlatformId();
        VisitorQrCodeTask task = new VisitorQrCodeTask(displayCallback, this, address, platformId == null ? "" : platformId);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), Dispatchers.getIO(),
                CoroutineStart.DEFAULT, (scope, continuation) -> task.invoke(scope, continuation));
    }

    /**
     * 时钟：每秒刷新时间；每分钟检查补光灯时段和设备信息上报
     */
    private void updateTime(long time) {
        if (displayCallback != null) {
            displayCallback.updateTime(time);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int minute = calendar.get(Calendar.MINUTE);
        if (minute == mLastMinute) {
            return;
        }
        mLastMinute = minute;
        GpioManager.Companion.getInstance().setWhiteLedStatus(isLedTime());
        mViewModel.uploadDeviceInfo(calendar.get(Calendar.DAY_OF_YEAR), calendar.get(Calendar.HOUR_OF_DAY));
    }
}
