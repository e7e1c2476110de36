/*
 * Drives a verification screen: recognition results, ID card events, body temperature codes and
 * host display callbacks are turned into view visibility, images, text and short slide animations.
 * Panel state is kept in translationY values rather than fields: the result panel rests at -97 or
 * 200, and the top reminder and loading spinner rest at -196 or 0. Each slide first checks the
 * current offset, so a repeated call starts no new animation. A shared animator listener sets the
 * bottom reminder once the result panel settles, gated by idCardEnabled. Callbacks are registered
 * in onViewCreated after initDeviceInfo, and the personnel-mode ViewStub is inflated only when
 * first needed.
 */
package com.dratalin

import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.dratalin.widget.IdentifyStateView
import com.serenegiant.widget.UVCCameraTextureView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Most lookups go through requireView, so those overrides throw IllegalStateException outside the
 * view's lifetime; callbacks that can arrive late (time, logo, QR code, ID card disabling) use
 * view?. instead and then do nothing.
 */
class VerificationThreeFragment : BaseVerificationFragment(R.layout.cp) {
    
    /**
     * "HH:mm" with the default locale gives 24-hour time, e.g. a timestamp at 9:05 in the evening
     * in the device's time zone formats as "21:05".
     */
    private val mTimeFormat by lazy { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    /**
     * One full turn per second about the view's centre (pivot 0.5, 0.5 relative to itself),
     * repeating until cancelled; the linear interpolator keeps the speed even across each repeat.
     */
    private val waitBodyTemperatureAnimation by lazy {
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
    }
    /**
     * Null until the personnel-mode ViewStub is first inflated; afterwards it holds the inflated
     * view so the stub is never inflated a second time.
     */
    private var personnelModeView: View? = null
    /**
     * Last value passed to idCardEnable; decides whether the bottom reminder may appear once the
     * result panel has settled.
     */
    private var idCardEnabled = false
    
    /**
     * Shared by hideRecognitionResult and slideDownRecognitionResult, so it decides by where the
     * panel ended: after a slide to -97 the reminder stays hidden, after a slide to 200 it follows
     * idCardEnabled.
     */
    private val mRecognitionResultAnimListener by lazy {
        object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                if (requireView().findViewById<FrameLayout>(ViewIds.flRecognitionResult).translationY != -97f) {
                    requireView().findViewById<AppCompatTextView>(ViewIds.tvBottomReminder).visibility = if (idCardEnabled) View.VISIBLE else View.GONE
                }
            }
        }
    }
    
    /**
     * Called only from the slide-in listener in showLoading, so the spin starts after the spinner
     * is back in place.
     */
    private fun startLoadingAnimation() {
        requireView().findViewById<AppCompatImageView>(ViewIds.ivLoading).setAnimation(waitBodyTemperatureAnimation)
        waitBodyTemperatureAnimation.start()
    }
    
    /**
     * When ivLoading was parked at -196 by hideLoadingImmediately, it slides back to 0 in 50 ms
     * and the spin restarts at the end of that slide.
     */
    private fun showLoading() {
        waitBodyTemperatureAnimation.cancel()
        requireView().findViewById<AppCompatImageView>(ViewIds.ivLoading).visibility = View.VISIBLE
        if (requireView().findViewById<AppCompatImageView>(ViewIds.ivLoading).translationY != 0f) {
            requireView().findViewById<AppCompatImageView>(ViewIds.ivLoading).animate()
                .translationY(0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(50)
                .setListener(object : SimpleAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        startLoadingAnimation()
                    }
                })
                .start()
        }
    }
    
    /**
     * The bottom reminder is cleared at once; the panel then slides to -97 in 80 ms unless already
     * there, and the shared listener sees -97 and keeps the reminder hidden.
     */
    private fun hideRecognitionResult() {
        requireView().findViewById<AppCompatTextView>(ViewIds.tvBottomReminder).visibility = View.GONE
        if (requireView().findViewById<FrameLayout>(ViewIds.flRecognitionResult).translationY != -97f) {
            requireView().findViewById<FrameLayout>(ViewIds.flRecognitionResult).animate()
                .translationY(-97f)
                .setInterpolator(AccelerateInterpolator())
                .setListener(mRecognitionResultAnimListener)
                .setDuration(80)
                .start()
        }
    }
    
    /**
     * Personnel mode is shown whenever bodyTemperatureDetectMode is non-zero; the version line
     * uses an empty string when package info is null.
     */
    private fun initDeviceInfo() {
        setPersonnelModeVisible(SettingsHolder.bodyTemperatureDetectMode != 0)
        requireView().findViewById<AppCompatTextView>(ViewIds.tvDeviceNo).text = DeviceUtils.getSerialNumber()
        requireView().findViewById<AppCompatTextView>(ViewIds.tvVersionInfo).text = getString(
            R.string.sm,
            DeviceUtils.getPackageInfo(context)?.versionName ?: ""
        )
        applyVerificationMode { }
    }
    
    /**
     * The translation is posted so it runs on a later pass of the main loop, and the posted block
     * uses view?. because the view may be destroyed before it runs. Parking at -196 is what lets
     * showLoading's slide-in and spin restart fire next time.
     */
    private fun hideLoadingImmediately() {
        waitBodyTemperatureAnimation.cancel()
        requireView().findViewById<AppCompatImageView>(ViewIds.ivLoading).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(ViewIds.ivLoading).post {
            view?.findViewById<AppCompatImageView>(ViewIds.ivLoading)?.translationY = -196f
        }
    }
    
    /**
     * When the panel already sits at 200, no animation runs and the shared listener is not called,
     * so the else branch applies the same reminder rule directly.
     */
    private fun slideDownRecognitionResult() {
        requireView().findViewById<IdentifyStateView>(ViewIds.identifyStateView).showDefault()
        if (requireView().findViewById<FrameLayout>(ViewIds.flRecognitionResult).translationY != 200f) {
            requireView().findViewById<FrameLayout>(ViewIds.flRecognitionResult).animate()
                .translationY(200f)
                .setInterpolator(DecelerateInterpolator())
                .setListener(mRecognitionResultAnimListener)
                .setDuration(80)
                .start()
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.tvBottomReminder).visibility = if (idCardEnabled) View.VISIBLE else View.GONE
        }
    }
    
    private fun registerListeners() {
        setCallback(object : IdCardCallback {
            // Enabling shows the reminder only while the result panel is not at -97; disabling
            // hides it whatever the panel's position.
            override fun idCardEnable(isEnable: Boolean) {
                idCardEnabled = isEnable
                if (idCardEnabled) {
                    if (requireView().findViewById<FrameLayout>(ViewIds.flRecognitionResult).translationY != -97f) {
                        requireView().findViewById<AppCompatTextView>(ViewIds.tvBottomReminder).visibility = if (idCardEnabled) View.VISIBLE else View.GONE
                    }
                } else {
                    view?.findViewById<AppCompatTextView>(ViewIds.tvBottomReminder)?.setVisible(false)
                }
            }

            // A null info is ignored. Otherwise the card's avatar path and name are wrapped in a
            // result with code 10 and sent through recognitionComplete, the same path camera
            // results take; if it reaches showRecognitionResult, code 10 loads that path with
            // showMatchAvatar true.
            override fun idCardInfo(info: IdCardInfo?) { info?.run {
                recognitionComplete(RecognitionResult(10, "请人脸比对证件").apply {
                    avatarFilePath = info.avatarPath
                    name = info.username
                })
            } }
        })
        setView(object : DisplayCallback {
            // The network icon appears only while disconnected.
            override fun networkStatusChange(isConnected: Boolean) {
                requireView().findViewById<AppCompatImageView>(ViewIds.ivNetworkState).visibility = if (isConnected) View.GONE else View.VISIBLE
            }

            // Type 0 hides both logos, 1 shows the text logo (falling back to
            // SettingsHolder.companyName when companyName is null), 2 shows the decoded image; any
            // other type leaves both as they are. BitmapFactory.decodeFile returns null for a file
            // it cannot decode, which clears the image.
            override fun refreshLogo(type: Int, companyName: String?) {
                when (type) {
                    0 -> {
                        view?.findViewById<AppCompatTextView>(ViewIds.tvTextLogo)?.setVisible(false)
                        view?.findViewById<AppCompatImageView>(ViewIds.ivLogo)?.setVisible(false)
                    }
                    1 -> {
                        view?.findViewById<AppCompatImageView>(ViewIds.ivLogo)?.setVisible(false)
                        view?.findViewById<AppCompatTextView>(ViewIds.tvTextLogo)?.setVisible(true)
                        view?.findViewById<AppCompatTextView>(ViewIds.tvTextLogo)?.text = companyName ?: SettingsHolder.companyName
                    }
                    2 -> {
                        view?.findViewById<AppCompatImageView>(ViewIds.ivLogo)?.setImageBitmap(BitmapFactory.decodeFile(DatabaseConfig.getHomeCustomLogoFileName()))
                        view?.findViewById<AppCompatImageView>(ViewIds.ivLogo)?.setVisible(true)
                        view?.findViewById<AppCompatTextView>(ViewIds.tvTextLogo)?.setVisible(false)
                    }
                }
            }

            override fun updateTime(time: Long) {
                view?.findViewById<AppCompatTextView>(ViewIds.tvTime)?.text = mTimeFormat.format(Date(time))
            }

            // A null bitmap both clears the image and hides the view.
            override fun visitorsApplyForQRCode(qRCodeBitmap: Bitmap?) {
                view?.findViewById<AppCompatImageView>(ViewIds.ivVisitorQRCode)?.setImageBitmap(qRCodeBitmap)
                view?.findViewById<AppCompatImageView>(ViewIds.ivVisitorQRCode)?.visibility = if (qRCodeBitmap == null) View.GONE else View.VISIBLE
            }
        })
    }
    
    /**
     * Skips the call until the personnel-mode view has been inflated; gr is used for normal
     * verification, gs otherwise.
     */
    private fun setPersonnelModelImage(isNormalVerification: Boolean) {
        if (personnelModeView != null) {
            requireView().findViewById<AppCompatImageView>(ViewIds.ivPersonnelModel).setImageResource(
                if (isNormalVerification) R.drawable.gr else R.drawable.gs
            )
        }
    }
    
    /**
     * true shows the avatar and name and hides the stranger icon; false does the reverse.
     */
    private fun setStrangerAvatarVisible(showAvatar: Boolean) {
        if (showAvatar) {
            requireView().findViewById<AppCompatImageView>(ViewIds.ivStranger).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(ViewIds.ivAvatar).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.tvUsername).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatImageView>(ViewIds.ivStranger).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(ViewIds.ivAvatar).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.tvUsername).visibility = View.GONE
        }
    }
    
    /**
     * ViewStub.inflate can run only once because the stub removes itself from its parent, hence
     * the cached personnelModeView. For camera type 4 the image is scaled to 95% and given a 100
     * dp bottom margin; the params are reassigned so the new margin requests a layout. Hiding
     * before any inflate does nothing.
     */
    private fun setPersonnelModeVisible(isVisible: Boolean) {
        if (isVisible) {
            if (personnelModeView == null) {
                personnelModeView = requireView().findViewById<ViewStub>(ViewIds.viewStubPersonnelMode).inflate()
                if (CameraConfig.getInstance().cameraType == 4) {
                    requireView().findViewById<AppCompatImageView>(ViewIds.ivPersonnelModel).scaleX = 0.95f
                    requireView().findViewById<AppCompatImageView>(ViewIds.ivPersonnelModel).scaleY = 0.95f
                    val layoutParams = requireView().findViewById<AppCompatImageView>(ViewIds.ivPersonnelModel).layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        layoutParams.bottomMargin = DimenUtils.getDp(100)
                        requireView().findViewById<AppCompatImageView>(ViewIds.ivPersonnelModel).layoutParams = layoutParams
                    }
                }
            }
            personnelModeView?.visibility = View.VISIBLE
        } else {
            personnelModeView?.visibility = View.GONE
        }
    }
    
    /**
     * Codes 8 and 116 share background f6, with 8 showing the alarm and 116 the failure state;
     * code 10 marks the avatar as a match, resets the state view and retracts the top reminder;
     * every other code shows success.
     */
    private fun showRecognitionResult(result: RecognitionResult) {
        setStrangerAvatarVisible(true)
        val isAlarmMode = result.result == 8
        var showMatchAvatar = false
        when (result.result) {
            8, 116 -> {
                requireView().findViewById<FrameLayout>(ViewIds.flRecognitionResult).setBackgroundResource(R.drawable.f6)
                if (isAlarmMode) {
                    requireView().findViewById<IdentifyStateView>(ViewIds.identifyStateView).showAlarm(lifecycleScope)
                } else {
                    requireView().findViewById<IdentifyStateView>(ViewIds.identifyStateView).showFailure()
                }
            }
            10 -> {
                requireView().findViewById<FrameLayout>(ViewIds.flRecognitionResult).setBackgroundResource(R.drawable.f8)
                showMatchAvatar = true
                requireView().findViewById<IdentifyStateView>(ViewIds.identifyStateView).showDefault()
                hideTopStrongHint()
            }
            else -> {
                requireView().findViewById<FrameLayout>(ViewIds.flRecognitionResult).setBackgroundResource(R.drawable.f5)
                requireView().findViewById<IdentifyStateView>(ViewIds.identifyStateView).showSuccess()
            }
        }
        requireView().findViewById<AppCompatTextView>(ViewIds.tvUsername).text = result.name
        // Avatar sources are tried in order: the in-memory bitmap rotated by the camera's
        // vlOrientation, then a non-blank file path, then drawable gc for an invalid user id, else
        // loadAvatarTask. If rotateBitmap returns null the avatar is left unchanged.
        if (result.avatarBitmap != null) {
            val bitmap = BitmapUtils.rotateBitmap(result.avatarBitmap, CameraConfig.getInstance().vlOrientation, 0.56f, 0.56f)
            if (bitmap != null) {
                ImageLoaderHolder.getInstance().loadImageByBitmap(
                    this,
                    requireView().findViewById<AppCompatImageView>(ViewIds.ivAvatar),
                    bitmap,
                    0,
                    null,
                    true,
                    false
                )
            }
        } else {
            val avatarFilePath: String? = result.avatarFilePath
            if (avatarFilePath != null && !avatarFilePath.isBlank()) {
                loadAvatarFromPath(result.avatarFilePath!!, showMatchAvatar)
            } else if (result.isInvalidUserId) {
                requireView().findViewById<AppCompatImageView>(ViewIds.ivAvatar).setImageResource(R.drawable.gc)
            } else {
                // Runs in the view lifecycle's scope, so the task is cancelled when the view is
                // destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    loadAvatarTask(result, showMatchAvatar)
                }
            }
        }
    }
    
    /**
     * initDeviceInfo runs before registerListeners, so the device text and personnel mode are set
     * before any callback can fire.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initDeviceInfo()
        registerListeners()
    }
    
    /**
     * The result panel is slid up first, then its content is replaced. Results that are neither
     * successful nor 116 show the stranger icon: 106 shows non-living with f8, 121 the alarm with
     * f6, anything else failure with f6.
     */
    override fun recognitionComplete(result: RecognitionResult) {
        hideRecognitionResult()
        requireView().findViewById<AppCompatTextView>(ViewIds.tvVerificationStatus).text = result.hint
        if (result.result == 116 || result.isRecognitionSuccess) {
            showRecognitionResult(result)
        } else {
            setStrangerAvatarVisible(false)
            when (result.result) {
                106 -> {
                    requireView().findViewById<IdentifyStateView>(ViewIds.identifyStateView).showNonLiving()
                    requireView().findViewById<FrameLayout>(ViewIds.flRecognitionResult).setBackgroundResource(R.drawable.f8)
                }
                121 -> {
                    requireView().findViewById<FrameLayout>(ViewIds.flRecognitionResult).setBackgroundResource(R.drawable.f6)
                    requireView().findViewById<IdentifyStateView>(ViewIds.identifyStateView).showAlarm(lifecycleScope)
                }
                else -> {
                    requireView().findViewById<IdentifyStateView>(ViewIds.identifyStateView).showFailure()
                    requireView().findViewById<FrameLayout>(ViewIds.flRecognitionResult).setBackgroundResource(R.drawable.f6)
                }
            }
        }
    }
    
    /**
     * Code -1 hides personnel mode; any other code shows it, with 0 and 2 selecting gr, e.g. code
     * 1 selects gs.
     */
    override fun bodyTemperatureInfo(code: Int, temperature: Float) {
        if (code == -1) {
            setPersonnelModeVisible(false)
        } else {
            setPersonnelModeVisible(true)
            setPersonnelModelImage(code == 0 || code == 2)
        }
    }
    
    /**
     * Trace: ("-", true) hides the reminder, parks it at -196, shows loading, and since
     * showWarning is false gives background ey and image gr. ("x", true) hides loading, shows the
     * reminder, sets f7 and gs. Either way the reminder then slides to 0 in 50 ms unless already
     * there, with "-" sliding while gone.
     */
    override fun showTopStrongHint(hint: String?, isWarning: Boolean) {
        val showWarning = if ("-" == hint) {
            requireView().findViewById<AppCompatTextView>(ViewIds.tvTopStrongReminder).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.tvTopStrongReminder).translationY = -196f
            showLoading()
            false
        } else {
            hideLoadingImmediately()
            requireView().findViewById<AppCompatTextView>(ViewIds.tvTopStrongReminder).visibility = View.VISIBLE
            isWarning
        }
        if (showWarning) {
            requireView().findViewById<AppCompatTextView>(ViewIds.tvTopStrongReminder).setBackgroundResource(R.drawable.f7)
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.tvTopStrongReminder).setBackgroundResource(R.drawable.ey)
        }
        setPersonnelModelImage(!showWarning)
        requireView().findViewById<AppCompatTextView>(ViewIds.tvTopStrongReminder).text = hint
        if (requireView().findViewById<AppCompatTextView>(ViewIds.tvTopStrongReminder).translationY != 0f) {
            requireView().findViewById<AppCompatTextView>(ViewIds.tvTopStrongReminder).animate()
                .translationY(0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(50)
                .start()
        }
    }
    
    /**
     * The hint is not used; the result panel slides down and the top reminder retracts.
     */
    override fun showWaitRecognition(hint: String?) {
        slideDownRecognitionResult()
        hideTopStrongHint()
    }
    
    /**
     * The camera image is hidden once identification starts.
     */
    override fun startIdentification() {
        requireView().findViewById<AppCompatImageView>(ViewIds.ivCamera).visibility = View.GONE
    }

    // Falls back to the default avatar when no file path is available.
    private fun loadAvatarFromPath(path: String, showMatchAvatar: Boolean = false) {
        if (path.isBlank()) {
            requireView().findViewById<AppCompatImageView>(ViewIds.ivAvatar).setImageResource(R.drawable.gc)
            return
        }
        // showMatchAvatar passes through as the loader's last argument; the bitmap path in
        // showRecognitionResult calls a loader that takes no such flag.
        ImageLoaderHolder.getInstance().loadImageByFile(
            this,
            requireView().findViewById<AppCompatImageView>(ViewIds.ivAvatar),
            File(path),
            0,
            null,
            true,
            false,
            showMatchAvatar
        )
    }
    
    /**
     * The reminder retracts to -196 in 50 ms unless already there; loading is hidden only when not
     * already parked, and the personnel image resets to gr.
     */
    override fun hideTopStrongHint() {
        if (requireView().findViewById<AppCompatTextView>(ViewIds.tvTopStrongReminder).translationY != -196f) {
            requireView().findViewById<AppCompatTextView>(ViewIds.tvTopStrongReminder)?.animate()
                ?.translationY(-196f)
                ?.setInterpolator(DecelerateInterpolator())
                ?.setDuration(50)
                ?.start()
        }
        if (requireView().findViewById<AppCompatImageView>(ViewIds.ivLoading).translationY != -196f) {
            hideLoadingImmediately()
        }
        setPersonnelModelImage(true)
    }
    
    /**
     * Looked up on each call rather than cached, so it returns whatever surface view the current
     * view holds.
     */
    override fun getVLSurfaceView(): UVCCameraTextureView {
        return requireView().findViewById(ViewIds.surfaceView)
    }

    companion object
}
