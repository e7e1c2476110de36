/*
 * Drives the recognition screen through its lifecycle. onCreate registers local broadcasts and the
 * temperature presenter, and onViewCreated binds the camera. onResume creates a FacePassDetector
 * and starts the readers chosen by the verification mode; onPause stops them again. Frames flow
 * from mCameraListener to the detector, which reports back through verificationSuccess,
 * verificationFailure and the other public methods off the main thread. Those methods post UI work
 * to mMainHandler and skip it once getView() is null. Card, ID card and QR results join the same
 * path through showPass or verificationFailure. One single-thread executor encodes and uploads
 * records, while the main handler also runs the clock and the door timer.
 */
package com.dratalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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
import com.dratalin.repo.bean.WSBaseResult;
import com.dratalin.repo.bean.WSOnlineAuthorizationResult;
import com.dratalin.repo.bean.SettingConfig;
import com.dratalin.verification.temperature.BodyTemperaturePresenter;
import com.serenegiant.widget.UVCCameraTextureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * 识别界面的公共基类：相机、人脸比对（FacePassDetector）、按验证方式启动的读卡（刷卡、身份证）、扫码与测温、
 * 识别结果的开门/语音/记录、禁用时段与时钟。
 * 子类只负责界面：布局、结果显示（recognitionComplete / showWaitRecognition）和顶部提示。
 */
public abstract class BaseVerificationFragment extends Fragment {

    /**
     * 设置更新（WebSocket、PC 工具、体温校准界面发来的），识别界面收到后更新 mIdentificationConfig
     */
    public static final MutableLiveData<SettingConfig> mSettingConfigLiveData = new MutableLiveData<>();

    /**
     * Local broadcast action that arms capture of the next infrared frame for online
     * authorization.
     */
    private static final String ACTION_ONLINE_AUTHORIZATION = "action_online_authorization";

    /** 陌生人的用户 id */
    private static final String STRANGER_USER_ID = "F1000001";

    /** 失败提示后状态灯保持的时间 */
    private static final long FAILURE_LED_TIME = 1500L;

    /** 同一张身份证离开读卡器这么久后才重新比对（放在读卡器上时每 500 毫秒左右读到一次） */
    private static final long ID_CARD_REPEAT_TIME = 3000L;

    /**
     * Built once per fragment. Later changes arrive through onSettingConfigChanged, and
     * startReaders re-reads the verification mode from settings on every resume.
     */
    public IdentificationConfig mIdentificationConfig = IdentificationConfigFactory.INSTANCE.invoke();

    public BodyTemperatureInfo mBodyTemperatureInfo = BodyTemperatureConfigFactory.INSTANCE.invoke();

    public VerificationViewModel mViewModel;

    public final OnlineAuthorization mOnlineAuthorization = new OnlineAuthorization();

    /**
     * Set each time a failure is shown. It is volatile so that a time written on one thread is
     * seen on the others.
     */
    public volatile long mLastVerificationFailureTime = 0;

    public volatile long mLastHasFaceTime = 0;

    /** 界面暂停后重新开始识别 */
    protected boolean restart = false;

    protected DisplayCallback displayCallback;

    protected IdCardCallback callback;

    protected LedHelper detectView;

    /**
     * Created in onResume and set to null in onPause. Reader callbacks copy it into a local first,
     * so a pause cannot null it halfway through a method.
     */
    private BaseVerification mVerification;

    private CameraController mCameraController;

    /** 刷卡模式的读卡器（readCardType：1 韦根，2 串口） */
    private CardReaderImpl mCardReader;

    /** 身份证读卡器（idCardMode 不为 0 时） */
    private IdCardHelper mIdCardHelper;

    /**
     * Id number of the last ID card read, together with mLastIdCardTime. Both are updated on every
     * read, including skipped ones, and are used in onIdCardRead to suppress repeat comparisons.
     */
    private String mLastIdNumber;

    private long mLastIdCardTime;

    private BodyTemperaturePresenter mBodyTemperaturePresenter;
    private final PlayTemperatureHelper mPlayTemperatureHelper = new PlayTemperatureHelper();

    /**
     * Set on the first resume and never cleared, so every pause after that marks restart as true.
     */
    private boolean mIdentificationStarted = false;

    private int mLastMinute = -1;

    private final MutableLiveData<String> mCountdownMessage = new MutableLiveData<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single thread runs JPEG encoding, uploads and the daily clean-up one at a time, in
     * submission order, away from the recognition and main threads.
     */
    private final ExecutorService mRecordExecutor = Executors.newSingleThreadExecutor();

    private final TimeCalculationUtils mTimeCalculationUtils = new TimeCalculationUtils();

    /**
     * Formats record times in the device's default locale and time zone.
     */
    private final SimpleDateFormat mRecordDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Ends a pass or failure indication. openDoor, showFailureLed and the door receiver remove any
     * pending copy first, so only the latest schedule fires.
     */
    private final Runnable mCloseDoorRunnable = new Runnable() {
        @Override
        public void run() {
            GpioManager.Companion.getInstance().ledDismiss(isLedTime());
        }
    };

    /**
     * Reposts itself every 1000 ms from onResume until onPause removes it.
     */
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
            // Cancels a pending auto-close so that an earlier pass timer cannot undo the remote
            // command. Any action other than open is handled as close.
            mMainHandler.removeCallbacks(mCloseDoorRunnable);
            if (DeviceConfig.Companion.getOPEN_DOOR_ACTION().equals(intent.getAction())) {
                GpioManager.Companion.getInstance().openDoor();
            } else {
                GpioManager.Companion.getInstance().closeDoor();
            }
        }
    };

    /** 推流：PC 工具 0x85 保存推流地址后发出的广播，按保存的地址（重新）推流 */
    private final LivePresenter mLivePresenter = new LivePresenter();

    private final BroadcastReceiver mLiveUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mLivePresenter.publish(null);
        }
    };

    private final CameraListener mCameraListener = new CameraListener() {
        @Override
        public void onVLCameraPreview(@Nullable byte[] data) {
            // Every non-null frame goes to the live stream first, so streaming continues even
            // while recognition is paused and mVerification is null.
            if (data != null) {
                mLivePresenter.addData(data);
            }
            if (data == null || mVerification == null) {
                return;
            }
            mVerification.onVLPreviewFrame(data);
            byte[] irData = mOnlineAuthorization.irData;
            // Both the armed flag and the infrared frame must be present before the pair is
            // uploaded. The clone gives the executor task its own copy of the visible frame.
            if (mOnlineAuthorization.isCapture && irData != null) {
                uploadOnlineAuthorization(irData, data.clone());
            }
            // In QR mode every visible frame is also handed to the view model's decoder.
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
            // Posted to the main thread; the getView check skips the start if the view has gone
            // meanwhile. restart is cleared only when identification actually starts.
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

    /** 扫码（摄像头或扫码枪）的结果 */
    private final QRCodeCallback mQRCodeCallback = new QRCodeCallback() {
        @Override
        public void qrVerificationSuccess(@NonNull FaceHelper face, @Nullable Integer type) {
            // 访问记录由二维码处理类保存
            showPass(face);
        }

        @Override
        public void qrVerificationFailure(int code, @NonNull String errMsg) {
            verificationFailure(new FailureResult(code, errMsg));
        }

        @Override
        public void onDeviceDisable() {
        }
    };

    /** 人证比对：身份证照片录入 idCardGroup 后，与镜头前的人脸比对 */
    private final IdCardEnrollRecognizer.IdCardCallback mIdCardEnrollCallback = new IdCardEnrollRecognizer.IdCardCallback() {
        @Override
        public void enrollSuccess(@NonNull IdCardInfo card) {
            // 录入会清掉比对的证件，录入完成后再交给识别
            if (mVerification instanceof IdCardEnrollRecognizer) {
                ((IdCardEnrollRecognizer) mVerification).recognizeIDCard(card, 0);
            }
        }

        @Override
        public void enrollFailure(@Nullable Throwable e) {
            verificationFailure(new FailureResult(107, App.instance().getString(R.string.ef)));
        }

        @Override
        public void recognizeSuccess(@Nullable byte[] photo, @Nullable IdCardInfo card, float confidence) {
            // The comparison is ended before anything is shown, so the hint interval restarts on
            // success and on failure alike. A null card leaves nothing to show or record.
            recognizeIDCardComplete();
            if (card == null) {
                return;
            }
            // The card holder is shown as a passing person, with a missing id number becoming an
            // empty user id. The same FaceHelper, carrying its photo and confidence, is then saved
            // as the visitor record.
            FaceHelper face = new FaceHelper(1, "");
            face.setName(card.getUsername());
            face.setUserId(card.getIdNumber() == null ? "" : card.getIdNumber());
            face.setAvatarFilePath(card.getAvatarPath());
            face.setIDCardVerification(true);
            face.setConfidenceValue(confidence);
            face.setVerificationPhoto(photo);
            showPass(face);
            saveVisitorRecord(card, face);
        }

        @Override
        public void recognizeFailure(@Nullable byte[] photo, @Nullable IdCardInfo card, float confidence, int code, @NonNull String msg) {
            // A failed comparison is shown, but no visitor record is saved.
            recognizeIDCardComplete();
            FailureResult failure = new FailureResult(code, msg);
            failure.setIDCardVerification(true);
            verificationFailure(failure);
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
        // The view model is scoped to this fragment, and the personnel count query starts
        // immediately.
        mViewModel = new ViewModelProvider(this).get(VerificationViewModel.class);
        mViewModel.queryPersonnelCount();
        // The LiveData is static and shared, so a newly created fragment receives the last posted
        // setting as soon as it starts observing. Delivery stops at this fragment's onDestroy.
        mSettingConfigLiveData.observe(this, this::onSettingConfigChanged);
        // The three local receivers registered here are unregistered in onDestroy, and the two
        // lists must stay paired.
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mOnlineAuthorizationReceiver, new IntentFilter(ACTION_ONLINE_AUTHORIZATION));
        IntentFilter doorFilter = new IntentFilter(DeviceConfig.Companion.getOPEN_DOOR_ACTION());
        doorFilter.addAction(DeviceConfig.Companion.getCLOSE_DOOR_ACTION());
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mDoorReceiver, doorFilter);
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mLiveUrlReceiver, new IntentFilter(DeviceConfig.Companion.getCHANGE_LIVE_URL()));
        // Starts streaming from the saved address as soon as the fragment is created; frames
        // arrive once the camera is bound.
        mLivePresenter.publish(null);
        // 测温模式在 onResume 时读取，为 0 时不打开测温串口
        mBodyTemperaturePresenter = new BodyTemperaturePresenter(mBodyTemperatureInfo, null, requireActivity());
        // The presenter follows the fragment lifecycle, and onDestroy also calls release(true) on
        // it.
        getLifecycle().addObserver(mBodyTemperaturePresenter);
        if (mBodyTemperatureInfo.isPlayBodyTemperature()) {
            mPlayTemperatureHelper.loadTemperatureVoice();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle, so the camera follows the view's creation and destruction,
        // and its frames and open events reach mCameraListener.
        mCameraController = CameraController.Factory.bindToLifecycle(
                getViewLifecycleOwner(), requireActivity(), getVLSurfaceView(), mCameraListener);
        showWaitRecognition(getString(R.string.jd));
        // personnelCount 只在观察时更新（没有人员时只回调置信度为 -2 的结果），不显示人数的样式也要观察
        observePersonnelCount(count -> {
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (displayCallback != null) {
            displayCallback.networkStatusChange(NetworkUtils.INSTANCE.isConnected(requireContext()));
            displayCallback.refreshLogo(mIdentificationConfig.getHomeLogoType(), null);
        }
        // Runs on every resume. It hides the visitor QR code when QR recognition or the address is
        // off, and otherwise launches a new fetch.
        startVisitorQrCode();
        mMainHandler.post(mClockRunnable);
        // A new detector is built on each resume. It must exist before startReaders, which enables
        // the ID card reader only when mVerification is an IdCardEnrollRecognizer.
        mVerification = new FacePassDetector(this);
        mVerification.start();
        mIdentificationStarted = true;
        startReaders();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMainHandler.removeCallbacks(mClockRunnable);
        // Readers stop before the detector is shut down. stopReaders nulls the reader fields, so a
        // late card callback returns early.
        stopReaders();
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
        // Drops the clock, any pending auto-close and any queued UI posts for this fragment.
        mMainHandler.removeCallbacksAndMessages(null);
        // Tasks already queued still run, but new ones are refused. saveRecord and
        // saveVisitorRecord check isShutdown first and drop the record instead.
        mRecordExecutor.shutdown();
        mBodyTemperaturePresenter.release(true);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mOnlineAuthorizationReceiver);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mDoorReceiver);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mLiveUrlReceiver);
        mLivePresenter.release();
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
        // Returns false before onCreate has created the view model.
        return mViewModel != null && mViewModel.analysisKeyEvent(event);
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
        // Opens the settings screen by its class name, so no compile-time reference to that
        // activity is needed.
        startActivity(new Intent().setClassName(requireContext(), "com.dratalin.settings.activity.SettingActivity"));
    }

    public void observePersonnelCount(Observer<Integer> observer) {
        // Observed with the view lifecycle, so each new view adds its own observer, and that
        // observer is removed when the view is destroyed.
        mViewModel.getLiveDataPersonnelCount().observe(getViewLifecycleOwner(), observer);
    }

    public void observeCountdownMessage(Observer<String> observer) {
        mCountdownMessage.observe(getViewLifecycleOwner(), observer);
    }

    /**
     * 按验证方式加载对应的提示音，告知界面是否启用证件，然后执行 onApplied
     */
    public void applyVerificationMode(Runnable onApplied) {
        // A hint is loaded for every mode that is on, but nothing is unloaded for modes that are
        // off. The ID card flag goes to the subclass callback when one is set, and onApplied
        // always runs afterwards.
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
        if (mBodyTemperatureInfo.isOpenBodyTemperatureDetect()) {
            player.loadBodyTemperatureHint();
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
        // Always-disabled wins over the time window. A negative start or end hour turns the window
        // off. The configuration is read again from DeviceConfig on every call, including calls
        // from the card and ID card reader threads.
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
        // When this face needs a temperature and detection is on, a failed or missing reading
        // still saves the record under the person's id, but shows no pass and opens no door.
        if (face.getDetectBodyTemperature() && mBodyTemperatureInfo.isOpenBodyTemperatureDetect()
                && !measureBodyTemperature(face)) {
            saveRecord(face.getUserId(), face);
            return;
        }
        showPass(face);
        saveRecord(face.getUserId(), face);
    }

    /**
     * 显示通过，开门，播报
     */
    private void showPass(FaceHelper face) {
        // An empty hint is filled from the configured success voice, or from R.string.fw when none
        // is set. A hint the caller has already set is kept.
        String successVoice = mIdentificationConfig.getIdentifySuccessVoice();
        if (face.getHint().isEmpty()) {
            face.setHint(successVoice == null || successVoice.isEmpty() ? getString(R.string.fw) : successVoice);
        }
        // Result display, door, card output and voice all run on the main thread, and all are
        // skipped if the view is gone.
        mMainHandler.post(() -> {
            if (getView() == null) {
                return;
            }
            recognitionComplete(face);
            openDoor();
            // Output happens only when the passed person carries a card number and the factory
            // returns a writer for the configured write type.
            if (mIdentificationConfig.isOpenDoorWiegandExport() && face.getCardNumber() != null) {
                // 刷卡开门输出：通过人员的卡号按写卡方式输出给门禁控制器
                CardReaderImpl writer = CardReaderImpl.ICCardReaderFactory.getWriteCardImpl(mIdentificationConfig.getWriteCardType());
                if (writer != null) {
                    writer.write(face.getCardNumber());
                }
            }
            String name = face.getName();
            // With isPlayName on and a name present, the name is spoken directly before the hint,
            // as one string. Otherwise the hint alone is spoken.
            VoicePlayer.Companion.getInstance().playHint(face.getResult(),
                    mIdentificationConfig.isPlayName() && name != null ? name + face.getHint() : face.getHint(), 0);
        });
    }

    /**
     * 识别失败（陌生人、非活体、口罩、距离等）：显示提示，失败灯，播报；陌生人保存记录
     */
    public void verificationFailure(FailureResult failure) {
        // Recorded on the calling thread before posting, so the time is kept even when the view is
        // gone.
        mLastVerificationFailureTime = System.currentTimeMillis();
        // Result 103 is the stranger case. Its name is replaced with R.string.dk and, unlike every
        // other failure, a record is saved under STRANGER_USER_ID.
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
        // Result 116 gets the expired text; any other result, such as 115, gets R.string.h1. No
        // record is saved for either.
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
            // The face box is cleared only when a subclass has set detectView.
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
        // The enrolled person's name and id replace those on the face before it is shown. No door,
        // voice or record happens here.
        face.setName(personnel.getUserName());
        face.setUserId(personnel.getUserId());
        mMainHandler.post(() -> {
            if (getView() != null) {
                recognitionComplete(face);
            }
        });
    }

    // ---------------- 内部 ----------------

    /**
     * 按验证方式启动刷卡、身份证读卡和扫码，onPause 时 stopReaders 释放
     */
    private void startReaders() {
        // Re-read on every resume, so a mode changed elsewhere takes effect on the next resume.
        // When the factory returns no reader, swiping does nothing.
        mIdentificationConfig.setVerificationMode(SettingsHolder.DeviceSettings.getVerificationMode());
        if (mIdentificationConfig.isSwipeCardMode()) {
            mCardReader = CardReaderImpl.ICCardReaderFactory.getReadCardImpl(mIdentificationConfig.getReadCardType());
            if (mCardReader != null) {
                // A Kotlin function type called from Java must return Unit.INSTANCE.
                mCardReader.read(cardNumber -> {
                    onCardRead(cardNumber);
                    return Unit.INSTANCE;
                });
            }
        }
        // The enroll callback is set on the detector before the ID card reader starts, so the very
        // first card read already has somewhere to report.
        if (mIdentificationConfig.getIdCardMode() != 0 && mVerification instanceof IdCardEnrollRecognizer) {
            ((IdCardEnrollRecognizer) mVerification).setIDCardCallback(mIdCardEnrollCallback);
            mIdCardHelper = new IdCardHelper();
            mIdCardHelper.setMIDCardInfoCallback(card -> {
                onIdCardRead(card);
                return Unit.INSTANCE;
            });
            mIdCardHelper.init(requireContext());
        }
        if (mIdentificationConfig.isIdentifyQR()) {
            // Decodes with the current config and reports through mQRCodeCallback; stopReaders
            // stops it.
            mViewModel.startQRCodeDecode(mIdentificationConfig, mQRCodeCallback);
        }
    }

    private void stopReaders() {
        if (mCardReader != null) {
            mCardReader.unInit();
            mCardReader = null;
        }
        if (mIdCardHelper != null) {
            mIdCardHelper.unInit();
            mIdCardHelper = null;
        }
        mViewModel.stopQRCodeDecode();
    }

    /**
     * 刷卡（读卡线程）：卡号对应的人员按识别通过（人脸+卡模式等镜头前出现人脸），未登记的卡拒绝
     */
    private void onCardRead(String cardNumber) {
        // Takes local snapshots so that a pause on the main thread cannot null the reader or
        // detector between the check and their use.
        CardReaderImpl reader = mCardReader;
        BaseVerification verification = mVerification;
        if (reader == null || verification == null || isDisable()) {
            return;
        }
        PersonnelInfo personnel;
        try {
            // Blocks this reader thread until the personnel lookup returns. If the thread is
            // interrupted, the read is dropped without any message.
            personnel = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> reader.queryPersonnelByICCard(cardNumber, continuation));
        } catch (InterruptedException e) {
            return;
        }
        // An unregistered card fails with 104, and no record is saved because only 103 failures
        // are stored.
        if (personnel == null) {
            verificationFailure(new FailureResult(104, App.instance().getString(R.string.card_not_registered)));
            return;
        }
        FaceHelper face = new FaceHelper(1, "");
        face.setName(personnel.getUserName());
        face.setUserId(personnel.getUserId());
        face.setCardNumber(cardNumber);
        face.setValidityPeriod(personnel.getValidityPeriod());
        // A null validity period is checked as an empty string. An invalid period goes to the
        // detector's expired callback with 116. Mode 3 waits for a face, and every other mode goes
        // straight to the detector's success callback.
        if (!verification.isValid(personnel.getValidityPeriod() == null ? "" : personnel.getValidityPeriod())) {
            face.setResult(116);
            verification.getMVerificationResultCallback().expired(face);
        } else if (mIdentificationConfig.getVerificationMode() == 3) {
            verification.onWaitDetectFace(face);
        } else {
            verification.getMVerificationResultCallback().verificationSuccess(face);
        }
    }

    /**
     * 读到身份证（读卡线程）：显示证件，录入证件照片后与镜头前的人脸比对
     */
    private void onIdCardRead(IdCardInfo card) {
        long now = System.currentTimeMillis();
        // Example: a card is read at 0 ms and compared, then read every 500 ms while it rests on
        // the reader. Each read refreshes the time, so all of those are skipped. If it is taken
        // off after the read at 2000 ms and put back at 5500 ms, 5500 − 2000 = 3500 ≥ 3000, so it
        // is compared again; put back at 4000 ms, it would still be skipped. A null id number
        // never counts as the same card.
        boolean sameCard = card.getIdNumber() != null && card.getIdNumber().equals(mLastIdNumber)
                && now - mLastIdCardTime < ID_CARD_REPEAT_TIME;
        mLastIdNumber = card.getIdNumber();
        mLastIdCardTime = now;
        BaseVerification verification = mVerification;
        if (sameCard || isDisable() || !(verification instanceof IdCardEnrollRecognizer)) {
            return;
        }
        // Shows the card details on the main thread, then enrols the card photo on this reader
        // thread. enrollSuccess later starts the face comparison.
        mMainHandler.post(() -> {
            if (callback != null && getView() != null) {
                callback.idCardInfo(card);
            }
        });
        ((IdCardEnrollRecognizer) verification).enrollIDCardData(card, 0f, 0, 0, 0);
    }

    /**
     * 人证比对结束：比对结果后的提示间隔重新计时
     */
    private void recognizeIDCardComplete() {
        if (mVerification instanceof IdCardEnrollRecognizer) {
            ((IdCardEnrollRecognizer) mVerification).recognizeIDCardComplete();
        }
    }

    /**
     * 测体温（识别线程）：显示读数；高温、规则不允许的低温或没有读数时按失败显示并返回 false
     */
    private boolean measureBodyTemperature(FaceHelper face) {
        // Shows a placeholder at the top while the reading is taken.
        mMainHandler.post(() -> {
            if (getView() != null) {
                showTopStrongHint("-", false);
            }
        });
        // A null reading returns false with no failure shown, so verificationSuccess saves the
        // record without showing a pass.
        Pair<Integer, Float> measured = mBodyTemperaturePresenter.detectBodyTemperature(face.getSameFace());
        if (measured == null) {
            return false;
        }
        int code = measured.getFirst();
        float temperature = measured.getSecond();
        // Allowed readings are code 0, or code 2 when low readings may pass. For example, code 2
        // with isLowBTCanPass false becomes result 121 with the reading as its hint. Code 4 uses
        // R.string.ns instead of a reading.
        boolean allowed = code == 0 || code == 2 && mBodyTemperatureInfo.isLowBTCanPass();
        face.setBodyTemperature(temperature);
        // Unit 1 shows the Celsius reading converted to Fahrenheit; any other unit shows Celsius.
        String text = mBodyTemperatureInfo.getTemperatureUnit() == 1
                ? App.instance().getString(R.string.nz, String.valueOf(TemperatureUtil.INSTANCE.getFahrenheitByCelsius(temperature)))
                : App.instance().getString(R.string.rz, String.valueOf(temperature));
        if (!allowed) {
            face.setResult(121);
            face.setHint(code == 4 ? App.instance().getString(R.string.ns) : text);
        }
        mMainHandler.post(() -> {
            if (getView() == null) {
                return;
            }
            bodyTemperatureInfo(code, temperature);
            // The top hint turns red when the reading is not allowed. Allowed readings are spoken
            // only when temperature playback is on.
            showTopStrongHint(code == 4 ? face.getHint() : text, !allowed);
            if (!allowed) {
                recognitionComplete(face);
                showFailureLed();
                VoicePlayer.Companion.getInstance().playHint(face.getResult(), face.getHint(), 0);
            } else if (mBodyTemperatureInfo.isPlayBodyTemperature()) {
                // 播报体温
                mPlayTemperatureHelper.playTemperature(temperature);
            }
        });
        return allowed;
    }

    /**
     * 保存并上传人证比对的访客记录（证件照片与比对照片为 Base64）
     */
    private void saveVisitorRecord(IdCardInfo card, FailureResult result) {
        // The photo array is taken now. The card photo file read, the NV21-to-JPEG conversion and
        // the upload all happen later on the record executor, and the identification time is
        // stored in seconds.
        byte[] photo = result.getVerificationPhoto();
        if (mRecordExecutor.isShutdown()) {
            return;
        }
        mRecordExecutor.execute(() -> {
            VisitorRecord record = new VisitorRecord();
            record.setIdNumber(card.getIdNumber());
            record.setIdName(card.getUsername());
            record.setIdPhoto(card.getAvatarPath() == null ? "" : FileUtils.INSTANCE.getBase64ByFilePath(new File(card.getAvatarPath())));
            record.setIdBirthday(card.getBirthday());
            record.setIdGender(card.getGender());
            record.setIdEthnic(card.getEthnic());
            record.setIdAddress(card.getAddress());
            record.setIdIssue(card.getIdDepartment());
            record.setIdValid(card.getIdValid());
            record.setIdValidStart(card.getIdValidStart());
            record.setIdentificationPhoto(photo == null ? "" : toJpegBase64(photo));
            record.setIdentificationTime(System.currentTimeMillis() / 1000);
            record.setConfidence(result.getConfidenceValue());
            record.setBodyTemperature(result.getBodyTemperature());
            record.setPhotoIsAbsolutePath(false);
            try {
                new EditDataUploader().uploadVisitorRecord(record);
            } catch (Exception e) {
                Logger.INSTANCE.logError("访客记录保存失败: " + e);
            }
        });
    }

    private void onSettingConfigChanged(SettingConfig config) {
        if (config == null) {
            return;
        }
        // The config is always updated, even when no subclass display is attached; only the
        // refresh calls are skipped when displayCallback is null.
        mIdentificationConfig.updateBySettingConfig(config);
        if (config.getIdentifyLevel() != null) {
            // 识别阈值（设置页、WebSocket、PC 工具）改后交给人脸引擎，与 buildConfig 一样取实际等级
            FacePassManager.Companion.getInstance().updateSearchThreshold(SettingsHolder.DeviceSettings.getRealConfidenceLevel());
        }
        if (displayCallback == null) {
            return;
        }
        // The company name refresh uses whatever logo type mIdentificationConfig holds at that
        // moment. If the same update also carries a logo type, a second refresh with the new type
        // and no name follows.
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
        // Removing first restarts the close timer on every pass. For example, with a 3000 ms
        // delay, passes at 0 and 2000 ms close at 5000 ms. With isContinued on, no close is
        // scheduled and the pass state holds.
        mMainHandler.removeCallbacks(mCloseDoorRunnable);
        gpio.setPassStatus(true);
        if (!mIdentificationConfig.isContinued()) {
            mMainHandler.postDelayed(mCloseDoorRunnable, mIdentificationConfig.getOpenDoorDelay());
        }
    }

    private void showFailureLed() {
        // Cancels any pass timer, shows the failure state and ends it after FAILURE_LED_TIME. A
        // pass within that time replaces the timer.
        mMainHandler.removeCallbacks(mCloseDoorRunnable);
        GpioManager.Companion.getInstance().setPassStatus(false);
        mMainHandler.postDelayed(mCloseDoorRunnable, FAILURE_LED_TIME);
    }

    /**
     * 补光灯时段：一直亮，或当前时间在 LED 开始与结束时间之间
     */
    private boolean isLedTime() {
        // Same rules as isDisable: constant brightness wins, and a negative hour turns the window
        // off.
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
        // The record fields are filled on the caller's thread, while JPEG encoding and upload wait
        // on the executor. The stranger record carries the fixed id instead of the face's own.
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

    /**
     * 在线授权：抓到红外图像后结束抓取，把红外与可见光图像（与平台下发人脸模板相同的 base64 图片）
     * 交给发起的一方：PC 工具（TCP）等待中的 0xF1 应答，或平台（WebSocket）的 onlineAuthorizationRet
     */
    private void uploadOnlineAuthorization(byte[] irData, byte[] vlData) {
        // Clears both fields first, so later frames do not upload again until the next broadcast
        // arms capture.
        mOnlineAuthorization.isCapture = false;
        mOnlineAuthorization.irData = null;
        mRecordExecutor.execute(() -> {
            // Frame sizes are read from CameraConfig when the task runs, and both images pass
            // through getUploadImageByBase64 before sending.
            CameraConfig config = CameraConfig.getInstance();
            // USB 摄像头的红外帧是 NV21，红外摄像头读到的是 RGB
            String irAvatar = BitmapUtils.Companion.getUploadImageByBase64(UsbCameraUtilsKt.isUsbCamera()
                    ? BitmapUtils.yuvToBase64(irData, config.getIRWidth(), config.getIRHeight(), 50, 0, 0L)
                    : BitmapUtils.Companion.bitmapToString(rgbToBitmap(irData, config.getIRWidth(), config.getIRHeight()), 100, 105L));
            String avatar = BitmapUtils.Companion.getUploadImageByBase64(
                    BitmapUtils.yuvToBase64(vlData, config.getVisibleLightWidth(), config.getVisibleLightHeight(), 50, 0, 0L));
            // On TCP devices the images go to the device command handler and the task ends there.
            // Otherwise they are sent over the WebSocket, and nothing is sent when no manager
            // exists.
            if (AlgorithmSettings.INSTANCE.useTcpConnect(SettingsHolder.DeviceSettings.getDeviceCMType())) {
                DeviceCommandHandler.InstanceAccessor.getInstance().uploadAuthorizationData(irAvatar, avatar);
                return;
            }
            WebSocketManager manager = WebSocketManager.default_();
            if (manager != null) {
                manager.sendMessage(App.instance().getGson().toJson(new WSBaseResult<>(DeviceUtils.DeviceHelper.getSerialNumber(),
                        WebSocketHelper.Companion.getMClientId(), WSOnlineAuthorizationResult.Companion.createSuccessData(irAvatar, avatar), "to_client")));
            }
        });
    }

    /** 红外摄像头的 RGB 帧（每像素 3 字节）转为 Bitmap */
    private static Bitmap rgbToBitmap(byte[] rgb, int width, int height) {
        // Reads three bytes per pixel in R, G, B order and sets alpha to 0xff. For example, bytes
        // 0x10, 0x20, 0x30 become 0xff102030. The array must hold at least 3 × width × height
        // bytes, which is 921600 for 640 × 480.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (rgb[3 * i] & 0xff) << 16 | (rgb[3 * i + 1] & 0xff) << 8 | (rgb[3 * i + 2] & 0xff);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static String toJpegBase64(byte[] nv21) {
        CameraConfig config = CameraConfig.getInstance();
        int width = config.getVisibleLightWidth();
        int height = config.getVisibleLightHeight();
        // NV21 needs width × height × 3 / 2 bytes, so 640 × 480 needs 460800; a shorter frame
        // yields an empty string. The JPEG is encoded at quality 80 and Base64-encoded without
        // line breaks.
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
        // Without QR recognition or an address, the subclass is told to hide the code by passing
        // null.
        if (!mIdentificationConfig.isIdentifyQR() || address == null || address.isEmpty()) {
            displayCallback.visitorsApplyForQRCode(null);
            return;
        }
        String platformId = mIdentificationConfig.getQrCodePlatformId();
        VisitorQrCodeTask task = new VisitorQrCodeTask(displayCallback, this, address, platformId == null ? "" : platformId);
        // Runs on the IO dispatcher in the view lifecycle scope, so it is cancelled when the view
        // is destroyed; a new task starts on each resume.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), Dispatchers.getIO(),
                CoroutineStart.DEFAULT, (scope, continuation) -> task.invoke(scope, continuation));
    }

    /**
     * 时钟：每秒刷新时间；每分钟检查补光灯时段、设备信息上报和自动清理时间
     */
    private void updateTime(long time) {
        if (displayCallback != null) {
            displayCallback.updateTime(time);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int minute = calendar.get(Calendar.MINUTE);
        // Per-minute work runs on the first tick of each new minute. mLastMinute starts at -1, so
        // the first tick after creation always runs it.
        if (minute == mLastMinute) {
            return;
        }
        mLastMinute = minute;
        GpioManager.Companion.getInstance().setWhiteLedStatus(isLedTime());
        // Passes the day of year and the hour to the view model once per minute.
        mViewModel.uploadDeviceInfo(calendar.get(Calendar.DAY_OF_YEAR), calendar.get(Calendar.HOUR_OF_DAY));
        // Runs once on the day's configured hour and minute, on the record executor, and is
        // skipped after onDestroy.
        if (calendar.get(Calendar.HOUR_OF_DAY) == DeviceConfig.Companion.getAUTO_CLEAR_UP_DATA_TIME_HOUR()
                && minute == DeviceConfig.Companion.getAUTO_CLEAR_UP_DATA_TIME_MINUTE() && !mRecordExecutor.isShutdown()) {
            // 每天的自动清理时间：删除超出保留数量的记录照片和过期人员
            mRecordExecutor.execute(() -> {
                RecordCleaner.Companion.clearUpExpiredPhoto();
                PersonnelDataHelper.Companion.deleteExpiredPersonnel();
            });
        }
        // After a quick reboot, the configured minute can still be current when this screen starts
        // again. Requiring more than 60000 ms of uptime stops that from triggering a second
        // reboot.
        if (calendar.get(Calendar.HOUR_OF_DAY) == DeviceConfig.Companion.getDEVICE_RESTART_TIME_HOUR()
                && minute == DeviceConfig.Companion.getDEVICE_RESTART_TIME_MINUTE() && SystemClock.elapsedRealtime() > 60_000) {
            // 定时重启（开机不足一分钟时不再重启）
            DeviceUtils.reboot();
        }
    }
}
