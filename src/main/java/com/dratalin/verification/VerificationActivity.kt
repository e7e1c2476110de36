/*
 * Hosts the device's verification screens: a splash that fades in and is removed after four
 * seconds, then one verification fragment chosen by the configured style, with activation, login
 * and advertisement fragments layered into the same container. onCreate starts the splash timer,
 * device setup, the background service and the USB listener. onResume then picks or rebuilds the
 * verification fragment and, when isFacePassFlavor is set without authorization, adds the
 * activation screen on top. Fragments are looked up with their style number as tag, so
 * currentStyle must match the fragment in the container.
 */
package com.dratalin.verification

import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.hardware.usb.UsbDevice
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.dratalin.ADHelper
import com.dratalin.AlgorithmSettings
import com.dratalin.ActivationFragment
import com.dratalin.AppConfig
import com.dratalin.AppUpdateChecker
import com.dratalin.BaseActivity
import com.dratalin.BaseFragment
import com.dratalin.BaseVerificationFragment
import com.dratalin.ConfidenceLevels
import com.dratalin.DatabaseConfig
import com.dratalin.DeviceInfo2
import com.dratalin.DeviceUtils
import com.dratalin.DeviceUtils2
import com.dratalin.FaceRecognitionFragment
import com.dratalin.FaceVerificationFragment
import com.dratalin.GpioManager
import com.dratalin.IdentifyFragment
import com.dratalin.LoginPasswordFragment
import com.dratalin.Logger
import com.dratalin.MainScreenFragment
import com.dratalin.PersonnelService
import com.dratalin.R
import com.dratalin.RandomUtils
import com.dratalin.RecognitionFragment
import com.dratalin.RecognitionFragment2
import com.dratalin.UDiskUpdater
import com.dratalin.UsbEvents
import com.dratalin.UsbHelper
import com.dratalin.VerificationActViewModel
import com.dratalin.VersionMigrator
import com.dratalin.VoicePlayer
import com.dratalin.cast
import com.dratalin.dp
import com.dratalin.isFacePassFlavor
import com.dratalin.roundToInt
import com.dratalin.service.BackgroundService
import java.util.Locale
import kotlinx.android.synthetic.main.a9.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 应用程序的主 activity
 *
 */
class VerificationActivity : BaseActivity(R.layout.a9) {
    /**
     * Started in onCreate and stopped in onDestroy with this same intent.
     */
    private val mBgService by lazy { Intent(this, BackgroundService::class.java) }
    private val mViewModel: VerificationActViewModel by viewModels()
    private val mADHelper by lazy(::ADHelper)
    private val mUsbHelper by lazy { UsbHelper(this) }

    /**
     * Style number of the fragment last placed in the container, which is also its tag; -1 means
     * none has been placed yet.
     */
    private var currentStyle = -1
    /**
     * True while the activation fragment is shown; it stops the splash handler from notifying the
     * verification fragment and is cleared by view-model action 4.
     */
    private var isActivationAdded = false
    /**
     * Set by onConfigurationChanged and cleared by switchFragment once it has rebuilt the
     * fragment.
     */
    private var isLocaleChanged = false
    private var isCustomProject = false

    /**
     * Going from style 2 to 4, for example, finds fragment "2", so the new fragment is told the
     * splash is already gone before the replace is committed.
     */
    private fun switchFragment() {
        // An idCardModel other than 0 forces style 3, whatever verificationStyle holds.
        val verificationStyle = if (AppConfig.settings.idCardModel != 0) {
            3 //人证，只能是人证页面
        } else {
            AppConfig.settings.verificationStyle
        }
        if (currentStyle == verificationStyle && !isLocaleChanged) {
            //风格相同，并且没有切换系统语言，直接返回
            updateFilletVisibility()
            return
        }
        // Computed before currentStyle is overwritten, because it checks the old tag.
        val hadFragment =
            currentStyle != -1 && supportFragmentManager.findFragmentByTag(currentStyle.toString()) != null
        currentStyle = verificationStyle
        // Covers a fragment with the new tag already in the manager, such as one restored when the
        // activity is recreated.
        if (!isLocaleChanged && supportFragmentManager.findFragmentByTag(currentStyle.toString()) != null) {
            //系统语言没有改变，目标界面已存在，直接返回
            return
        }
        // Unknown style numbers fall back to the main screen fragment but keep their own number as
        // tag.
        val verificationFragment = when (currentStyle) {
            1 -> MainScreenFragment()
            2 -> FaceRecognitionFragment()
            3 -> FaceVerificationFragment()
            4 -> RecognitionFragment2()
            5 -> RecognitionFragment()
            101 -> IdentifyFragment()
            else -> MainScreenFragment()
        }
        if (hadFragment) {
            verificationFragment.onRemoveSplash()
        }
        updateFilletVisibility()
        isLocaleChanged = false
        // commitAllowingStateLoss lets the swap go through even after state has been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.dg, verificationFragment, currentStyle.toString()).commitAllowingStateLoss()
    }


    /**
     * 延迟10秒后，将输入法切换为百度输入法
     *
     */
    private fun switchToBaiduInputMethod() {
        // Runs on lifecycleScope, so the switch is dropped if the activity is destroyed within the
        // 10 seconds.
        lifecycleScope.launch {
            try {
                delay(10000)
                Logger.logInfo("切换线程 --- ${Thread.currentThread().name}")
                val mInputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                //com.baidu.input/.ImeService 百度输入法完整包名
                mInputMethodManager?.setInputMethod(
                    null,
                    "com.baidu.input/.ImeService"
                )
            } catch (e: Exception) {
                // Any failure, such as the input method being unavailable, is only logged.
                Logger.logError("异常：${Log.getStackTraceString(e)}")
            }
        }
    }

    /**
     * Called from onCreate and switchFragment; before the first fragment is placed currentStyle is
     * -1, so the image is hidden.
     */
    private fun updateFilletVisibility() {
        //页面风格为人证对比时，需要显示底部圆角
        ivFillet.visibility = if (currentStyle == 3) View.VISIBLE else View.GONE
    }

    private fun initView() {
        // Fades the splash text and progress bar from transparent to opaque over 2 seconds.
        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(2000).apply {
            addUpdateListener { animator: ValueAnimator ->
                val value = animator.animatedValue as Float
                tvLabel.alpha = value
                tvBottomHint.alpha = value
                progressBar.alpha = value
            }
        }
        alphaAnimator.start()
        lifecycleScope.launch {
            // By this point the 2-second fade has finished and the splash view is removed.
            delay(4000)
            flParent.removeView(splash)
            // With activation showing, the verification fragment is notified later through
            // view-model action 4 instead.
            if (!isActivationAdded) {
                val verificationFragment = supportFragmentManager
                    .findFragmentByTag(currentStyle.toString())
                verificationFragment?.cast<BaseVerificationFragment>()?.onRemoveSplash()
            }
            if (!AppConfig.settings.isAutoUpdate) {
                //开机不自动检查更新
                return@launch
            }
            //等待时间，2~4秒
            val delayMillis = RandomUtils.nextLong(2000, 4000)
            // Counting the 4-second splash, the update check begins roughly 6 to 8 seconds after
            // initView starts.
            delay(delayMillis)
            val appUpdateChecker = AppUpdateChecker()
            appUpdateChecker.updateAppCheck(this@VerificationActivity)
        }
    }

    private fun setupScreenBrightness(){
        // Both conditions are needed for the lower level; any other device or width uses half of
        // the 255 scale.
        if (DeviceUtils2.isRLCDevice() && resources.displayMetrics.widthPixels < 800.dp) {
            //如果是RLCD、并且屏幕宽度小于800，亮度设置为50左右
            ConfidenceLevels.DEFAULT_BRIGHTNESS = (255 * 0.2).roundToInt()
        } else {
            ConfidenceLevels.DEFAULT_BRIGHTNESS = (255 * 0.5).roundToInt()
        }
        // The chosen level is kept in the shared DEFAULT_BRIGHTNESS field and then passed to
        // DeviceInfo2.setScreenBrightness.
        DeviceInfo2.setScreenBrightness(this, ConfidenceLevels.DEFAULT_BRIGHTNESS)
    }

    private fun initDevice() {
        // Runs before anything below reads settings.
        VersionMigrator().compatible() //新旧版本兼容操作
        setupScreenBrightness()
        GpioManager.getInstance().initBaseGpio() //初始化gpio
        initPersonnelService() //初始化人脸算法
        // 自动清理时间（高级设置中保存的 "时:分"）
        val clearUpTime = AppConfig.settings.autoClearUpDataTime.split(":")
        // split always yields at least one element, so index 0 always exists; "3:30" gives 3 and
        // 30, while unparsable parts fall back to 2 and 0.
        DeviceUtils.updateAutoClearUpDataTime(clearUpTime[0].toIntOrNull() ?: 2, clearUpTime.getOrNull(1)?.toIntOrNull() ?: 0)
        // 定时重启时间（设备设置中保存的 "时:分"，空为不重启）
        val restartTime = AppConfig.settings.restartTime.split(":")
        // An empty setting splits to a single empty string, so both parts become -1.
        DeviceUtils.updateRestartTime(restartTime[0].toIntOrNull() ?: -1, restartTime.getOrNull(1)?.toIntOrNull() ?: -1)
        // 禁用时段与补光灯时段（设备设置中保存的，与设备设置界面应用时一样）
        if (AppConfig.settings.isOpenDisable) {
            DeviceUtils.updateDisableState(true, AppConfig.settings.startDisableTime, AppConfig.settings.endDisableTime)
        }
        // Mode 1 leaves the LED schedule untouched; any other mode passes start and end parts,
        // with unparsable parts passed as null.
        if (AppConfig.settings.fillLightMode != 1) {
            val ledStart = AppConfig.settings.ledStartTime.split(":")
            val ledEnd = AppConfig.settings.ledEndTime.split(":")
            DeviceUtils.updateLedTime(true, ledStart[0].toIntOrNull(), ledStart.getOrNull(1)?.toIntOrNull(), ledEnd[0].toIntOrNull(), ledEnd.getOrNull(1)?.toIntOrNull())
        }
        switchToBaiduInputMethod() //切换为百度输入法
        observeAdAction()
    }

    /**
     * 初始化人脸算法（开机时与激活成功后）；未授权时初始化等待超时后失败，激活界面保留
     */
    fun initPersonnelService() {
        // The callbacks only log the result; nothing here retries a failed init.
        PersonnelService.instance.init(this, intent, object : PersonnelService.InitCallback {
            override fun onInitSuccess() {
                Logger.logInfo("人脸算法初始化成功")
            }

            override fun onInitFailure() {
                Logger.logError("人脸算法初始化失败")
            }
        })
    }

    private fun observeAdAction() {
        // Observed with this activity as owner, so actions are delivered only while it is at least
        // started.
        mViewModel.liveDataAction.observe(this) {
            when (it) {
                1 -> mADHelper.showAD(supportFragmentManager, R.id.dg)
                2 -> mADHelper.hideAD(supportFragmentManager)
                3 -> mADHelper.removeAD(supportFragmentManager)
                // Clears the activation flag and notifies the current verification fragment, the
                // step initView skipped while activation was shown.
                4 -> {//激活成功
                    isActivationAdded = false
                    val verificationFragment = supportFragmentManager
                        .findFragmentByTag(currentStyle.toString())
                    verificationFragment?.cast<BaseVerificationFragment>()?.onRemoveSplash()
                }
            }
        }
    }

    /**
     * 插入 U 盘时读取根目录，有本机算法的升级包时把根目录文件放入 usb_file 交给 UDiskUpdater 升级
     */
    private fun observeUsbUpdate() {
        mUsbHelper.registerReceiver(object : UsbEvents.UsbEventListener {
            override fun insertUsb(device: UsbDevice) {
                // Reading the drive runs on the IO dispatcher; a null file list, or no
                // case-insensitive name match for the current algorithm's update file, ends the
                // coroutine.
                lifecycleScope.launch(Dispatchers.IO) {
                    val usbFiles = mUsbHelper.readFirstDeviceFiles() ?: return@launch
                    val updateFileName = DatabaseConfig.getUDiskUpdateFileName(AlgorithmSettings.getAlgorithmType())
                    if (usbFiles.none { it.name.equals(updateFileName, true) }) return@launch
                    // Back on the main thread, the whole root listing, not only the update file,
                    // goes into the intent under "usb_file" before the updater is started with
                    // this activity.
                    withContext(Dispatchers.Main) {
                        intent.putParcelableArrayListExtra("usb_file", usbFiles)
                        UDiskUpdater.startUDiskUpdate(this@VerificationActivity)
                    }
                }
            }
        })
    }

    fun removeFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }

    /**
     * Adds over the verification fragment rather than replacing it; both helpers commit with state
     * loss allowed.
     */
    fun addFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction().add(R.id.dg, fragment).commitAllowingStateLoss()
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // isCustomProject is only set in onCreate, so a change of customProject takes effect after
        // the activity is recreated.
        if (isCustomProject && event != null && event.deviceId != -1) {
            //自定义项目中，非虚拟设备的按键事件先交给当前页面处理
            val verificationFragment = supportFragmentManager
                .findFragmentByTag(currentStyle.toString())
            val eventDispatch = verificationFragment?.cast<BaseVerificationFragment>()?.dispatchKeyEvent(event)
            // A null result (no fragment, or not a BaseVerificationFragment) or false falls
            // through to normal dispatch.
            if (eventDispatch == true) {
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        var locale: Locale? = null
        var mIsLocaleChange = false
        // On API 24 and above the first entry of the locale list is used; older releases read the
        // single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !newConfig.locales.isEmpty) {
            locale = newConfig.locales[0]
            mIsLocaleChange = true
        } else {
            val inLocale = newConfig.locale
            if (inLocale != null) {
                locale = inLocale
                mIsLocaleChange = true
            }
        }
        if (!mIsLocaleChange) {
            return
        }
        // Only the language is compared, so a locale with a country such as en_US also counts as
        // English here.
        if (locale?.language == Locale.ENGLISH.language) {
            //系统语言切换为英文时，重新初始化百度语音
            VoicePlayer.getInstance().initBaiduTTS()
        }
        // The fragment is rebuilt at the next switchFragment call, which happens in onResume.
        isLocaleChanged = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //清除窗口背景
        window?.decorView?.background = null
        // initView runs first so the splash timers start at once.
        initView()
        initDevice()
        startService(mBgService)
        observeUsbUpdate()
        // Read after initDevice; until here dispatchKeyEvent sees false.
        isCustomProject = AppConfig.settings.customProject == 1
        updateFilletVisibility()
        //设置长按监听，进入密码输入界面
        flParent.setOnLongClickListener {
            // Long press on the root layout adds the login fragment over the current screen.
            addFragment(LoginPasswordFragment())
            true
        }
    }

    override fun onDestroy() {
        // Service, USB receiver and GPIO are released before super.onDestroy.
        stopService(mBgService)
        mUsbHelper.unRegisterReceiver()
        GpioManager.getInstance().recycler()
        super.onDestroy()
    }

    /**
     * On the first resume currentStyle is -1 and never equals the target, so the first
     * verification fragment is placed here unless one with that tag was restored.
     */
    override fun onResume() {
        super.onResume()
        //页面风格或系统语言发生改变时，重新设置页面
        switchFragment()

        //如果是facepass版本并且设备未授权，添加激活界面
        if (!isActivationAdded && isFacePassFlavor && !AppConfig.settings.isFacePassAuthorize) {
            // The flag keeps later resumes from adding a second activation fragment until action 4
            // clears it.
            isActivationAdded = true
            supportFragmentManager.beginTransaction()
                .add(R.id.dg, ActivationFragment())
                .commitAllowingStateLoss()
        }
    }
}
