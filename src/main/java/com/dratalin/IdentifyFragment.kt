/*
 * Drives the identity-verification screen: it shows live face boxes, scan-line animation, clock,
 * network and countdown state, fills in masked ID-card details, and swaps the preview between
 * placeholder icons and the matched person's photo. It attaches itself as detectView and installs
 * its card and display callbacks in onCreate, before any view exists, so callbacks that use
 * requireView() must not fire until the view is created, while those using view?. do nothing when
 * it is absent. The overridden hooks are invoked from outside this class. Text fields and the
 * preview image are shared state that several hooks overwrite in turn.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dratalin.widget.RectangleView
import com.dratalin.widget.scan.DrawScanLineHelper
import com.serenegiant.widget.UVCCameraTextureView
import java.io.File
import java.util.Date
import kotlinx.coroutines.launch

internal class IdentifyFragment : BaseVerificationFragment(R.layout.at), LedHelper {

    /**
     * Built lazily from shared initializers on first use; mBirthdaySimple formats both the
     * birthday and the two validity dates.
     */
    private val mTimeFormat          by lazy(timeFormatInitializer)
    private val mBirthdaySimple      by lazy(birthdaySimpleInitializer)
    private val mTopHintPopupWindow  by lazy(topHintPopupInitializer)

    /**
     * Both icons are created on first access from resources and the activity theme, so the first
     * access must happen while the fragment is attached.
     */
    private val mIcIdentificationFailureDrawable by lazy {
        VectorDrawableCompat.create(resources, R.drawable.g2, activity?.theme)
    }
    private val mIcWaitIdentificationDrawable by lazy {
        VectorDrawableCompat.create(resources, R.drawable.ga, activity?.theme)
    }
    /**
     * Padding applied around placeholder icons; every path that shows a real photo resets it to 0,
     * because padding stays on the view otherwise.
     */
    private val mPreviewPadding = DimenUtils.getDp(25)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<AppCompatTextView>(ViewIds.tvDeviceNo).text = DeviceUtils.getSerialNumber()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initCallbacks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * The SIM serial is appended after two spaces only when it is non-empty; a missing package
     * info leaves an empty version name.
     */
    private fun initView() {
        val pkInfo    = DeviceUtils.getPackageInfo(context)
        val versionNo = pkInfo?.versionName ?: ""
        var versionInfo = getString(R.string.sm, versionNo)
        val simSerial = AlgorithmSettings.getSimSerialNumber(context)
        if (simSerial.isNotEmpty()) {
            versionInfo = versionInfo + "  " + getString(R.string.rr, simSerial)
        }
        requireView().findViewById<AppCompatTextView>(ViewIds.tvVersionInfo).text = versionInfo

        requireView().findViewById<AppCompatImageView>(ViewIds.ivSetting).setOnClickListener {
            jumpToSetting()
        }

        // The scan line sweeps a 430 by 500 dp rectangle, and the helper is bound to
        // viewLifecycleOwner so it stops with this view.
        val scanLineConfig = ScanLineConfig()
        val width  = DimenUtils.getDp(430)
        val height = DimenUtils.getDp(500)
        scanLineConfig.rect = Rect(0, 0, width, height)
        DrawScanLineHelper(viewLifecycleOwner, scanLineConfig.mScanVelocity,
            requireView().findViewById(ViewIds.scanView), scanLineConfig)

        observeCountdown()
    }

    private fun observeCountdown() {
        // Uses view?. so a countdown tick arriving after the view is gone updates nothing.
        observeCountdownMessage { t ->
            view?.findViewById<TextView>(ViewIds.tvBottomLabel)?.text = getString(R.string.jh, t)
        }
    }

    /**
     * Sentinel that showTopStrongHint replaces with a localized string instead of showing it raw.
     */
    private val OPTION_UNKNOWN = "-"

    private fun initCallbacks() {
        detectView = this
        callback = object : IdCardCallback {
            @SuppressLint("SetTextI18n")
            override fun idCardInfo(info: IdCardInfo?) {
                // A null info is ignored and leaves whatever card details are already shown.
                if (null != info) {
                    requireView().findViewById<AppCompatTextView>(ViewIds.tvIdCardName).text = info.username
                    requireView().findViewById<AppCompatTextView>(ViewIds.tvGender).text = info.gender
                    requireView().findViewById<AppCompatTextView>(ViewIds.tvEthnic).text = info.ethnic

                    // Timestamps arrive in seconds and are multiplied by 1000 for Date; a null
                    // becomes 0, the epoch.
                    val birthday = mBirthdaySimple.format(Date((info.birthday ?: 0L) * 1000L))
                    // Keeps the first two and the ninth and tenth characters; for a ten-character
                    // string such as 1990.05.21 the label reads 19**.**.21. A shorter string
                    // leaves the label unchanged.
                    if (birthday.length >= 10) {
                        requireView().findViewById<AppCompatTextView>(ViewIds.tvBirthday).text = "${birthday.substring(0, 2)}**.**.${birthday.substring(8, 10)}"
                    }

                    requireView().findViewById<AppCompatTextView>(ViewIds.tvAuthority).text = info.idDepartment
                    // -1 marks a validity bound that is not set
                    if (info.idValidStart == -1L || info.idValid == -1L) {
                        requireView().findViewById<AppCompatTextView>(ViewIds.tvValidityPeriod).text = getString(R.string.on)
                    } else {
                        requireView().findViewById<AppCompatTextView>(ViewIds.tvValidityPeriod).text =
                            "${mBirthdaySimple.format(Date((info.idValidStart ?: 0L) * 1000L))}-${
                                mBirthdaySimple.format(Date((info.idValid ?: 0L) * 1000L))}"
                    }

                    var address = info.address ?: ""
                    var hideStr: String
                    // Blank addresses show as empty. Otherwise it looks for the r3 marker first
                    // and only then for lz, keeping text up to and including the first character
                    // of the match and replacing the rest with eleven asterisks; e.g. abcXdef with
                    // marker X at index 3 becomes abcX***********. With neither marker present the
                    // full address is shown.
                    if (address.isBlank()) {
                        address = ""
                    } else {
                        hideStr = getString(R.string.r3)
                        if (address.contains(hideStr)) {
                            val index = address.indexOf(hideStr)
                            address = address.substring(0, index + 1) + "***********"
                        } else {
                            hideStr = getString(R.string.lz)
                            if (address.contains(hideStr)) {
                                val index = address.indexOf(hideStr)
                                address = address.substring(0, index + 1) + "***********"
                            }
                        }
                    }
                    requireView().findViewById<AppCompatTextView>(ViewIds.tvAddress).text = address

                    requireView().findViewById<AppCompatTextView>(ViewIds.tvIdCardNumber).text = DateFormatUtils.idMask(info.idNumber, 4, 2)

                    ImageLoaderHolder.getInstance().loadImageByFile(
                        this@IdentifyFragment,
                        requireView().findViewById(ViewIds.ivPhoto),
                        File(info.avatarPath)
                    )
                }
            }
        }

        displayCallback = object : DisplayCallback {
            // refreshType is not used; a null path falls back to the configured company name.
            override fun refreshLogo(refreshType: Int, path: String?) {
                view?.findViewById<AppCompatTextView>(ViewIds.tvNameLabel)?.text = path ?: SettingsHolder.companyName
            }

            override fun updateTime(time: Long) {
                view?.findViewById<AppCompatTextView>(ViewIds.tvTime)?.text = mTimeFormat.format(Date(time))
            }

            override fun visitorsApplyForQRCode(qr: Bitmap?) {}

            override fun networkStatusChange(connect: Boolean) {
                // The connect flag is not read; the icon comes from NetworkUtils' own current
                // state.
                view?.findViewById<AppCompatImageView>(ViewIds.ivNetwork)?.setImageResource(NetworkUtils.getNetworkStateIcon())
            }
        }
    }

    /**
     * The camera icon is always hidden, but the scan view is made visible here only on a restart;
     * on first start onRemoveSplash shows it.
     */
    override fun startIdentification() {
        requireView().findViewById<AppCompatImageView>(ViewIds.ivCamera).visibility = View.GONE
        if (restart) {
            requireView().findViewById<SurfaceView>(ViewIds.scanView)?.visibility = View.VISIBLE
        }
    }

    /**
     * On failure the preview gets the padded failure icon and the hint and name are shown as
     * given; success goes through showRecognitionResult.
     */
    override fun recognitionComplete(result: RecognitionResult) {
        if (result.isRecognitionSuccess) {
            showRecognitionResult(result)
        } else {
            requireView().findViewById<AppCompatImageView>(ViewIds.ivPreview).setPadding(mPreviewPadding, mPreviewPadding, mPreviewPadding, mPreviewPadding)
            requireView().findViewById<AppCompatImageView>(ViewIds.ivPreview)?.setImageDrawable(mIcIdentificationFailureDrawable)
            requireView().findViewById<AppCompatTextView>(ViewIds.tvStatus)?.text = result.hint
            requireView().findViewById<AppCompatTextView>(ViewIds.tvUsername)?.text = result.name
        }
    }

    /**
     * Resets the screen to its waiting state: face boxes cleared, padded wait icon, the given
     * status, a placeholder username, and all ID-card fields emptied.
     */
    override fun showWaitRecognition(str: String?) {
        clearDetectView()
        requireView().findViewById<AppCompatImageView>(ViewIds.ivPreview).setPadding(mPreviewPadding, mPreviewPadding, mPreviewPadding, mPreviewPadding)
        requireView().findViewById<AppCompatImageView>(ViewIds.ivPreview).setImageDrawable(mIcWaitIdentificationDrawable)
        requireView().findViewById<AppCompatTextView>(ViewIds.tvStatus).text = str
        requireView().findViewById<AppCompatTextView>(ViewIds.tvUsername).text = getString(R.string.jd)
        clearIdCardInfo()
    }

    /**
     * Blanks every field that idCardInfo fills, including the photo; requireView() throws if
     * called without a view.
     */
    fun clearIdCardInfo() {
        requireView().findViewById<AppCompatTextView>(ViewIds.tvIdCardName).text = ""
        requireView().findViewById<AppCompatTextView>(ViewIds.tvGender).text = ""
        requireView().findViewById<AppCompatTextView>(ViewIds.tvEthnic).text = ""
        requireView().findViewById<AppCompatTextView>(ViewIds.tvBirthday).text = ""
        requireView().findViewById<AppCompatTextView>(ViewIds.tvAuthority).text = ""
        requireView().findViewById<AppCompatTextView>(ViewIds.tvValidityPeriod).text = ""
        requireView().findViewById<AppCompatTextView>(ViewIds.tvAddress).text = ""
        requireView().findViewById<AppCompatTextView>(ViewIds.tvIdCardNumber).text = ""
        requireView().findViewById<AppCompatImageView>(ViewIds.ivPhoto).setImageDrawable(null)
    }

    override fun getVLSurfaceView(): UVCCameraTextureView? {
        return requireView().findViewById(ViewIds.surfaceView)
    }

    /**
     * A non-null list replaces the drawn boxes; a null list clears them and requests a redraw only
     * when clearData returns true. postInvalidate schedules the redraw and may be called from any
     * thread.
     */
    override fun faceCoordinate(coods: ArrayList<Rect>?) {
        if (coods != null) {
            requireView().findViewById<RectangleView>(ViewIds.rectangleView).refreshData(coods)
            requireView().findViewById<RectangleView>(ViewIds.rectangleView).postInvalidate()
        } else {
            if (requireView().findViewById<RectangleView>(ViewIds.rectangleView).clearData()) {
                requireView().findViewById<RectangleView>(ViewIds.rectangleView).postInvalidate()
            }
        }
    }

    override fun showTopStrongHint(rightCode: String?, isWarn: Boolean) {
        val remind = if (OPTION_UNKNOWN == rightCode) getString(R.string.ov) else rightCode
        mTopHintPopupWindow.showBodyTemperaturePopup(remind, isWarn, context, requireView())
    }

    override fun hideTopStrongHint() {
        mTopHintPopupWindow.hideBodyTemperaturePopup()
    }

    /**
     * Card details are cleared when a card name is already shown and differs from the recognized
     * name, so one person's card data is not left beside another's result.
     */
    private fun showRecognitionResult(result: RecognitionResult) {
        requireView().findViewById<AppCompatTextView>(ViewIds.tvStatus).text = result.hint
        requireView().findViewById<AppCompatTextView>(ViewIds.tvUsername).text = result.name

        val idCardNameLabel = requireView().findViewById<AppCompatTextView>(ViewIds.tvIdCardName).text.toString()
        if (!idCardNameLabel.isBlank() && result.name != idCardNameLabel) {
            clearIdCardInfo()
        }

        // Preview source is chosen in order: a supplied bitmap, then the ID000001 user id, which
        // leaves the preview untouched, then an empty file path, then the file path.
        if (result.avatarBitmap != null) {
            // The bitmap is rotated by the visible-light camera orientation; a null result leaves
            // the preview as it was.
            val avatarBitmap = BitmapUtils.rotateBitmap(result.avatarBitmap, CameraConfig.getInstance().vlOrientation, 0.23f, 0.23f)
            if (avatarBitmap != null) {
                requireView().findViewById<AppCompatImageView>(ViewIds.ivPreview).setPadding(0, 0, 0, 0)
                ImageLoaderHolder.getInstance().loadImageByBitmap(
                    this,
                    requireView().findViewById(ViewIds.ivPreview),
                    avatarBitmap
                )
            }
        } else if ("ID000001" == result.userId) {
        } else if (result.avatarFilePath.isNullOrEmpty()) {
            if (result.isInvalidUserId) {
                requireView().findViewById<AppCompatImageView>(ViewIds.ivPreview).setPadding(mPreviewPadding, mPreviewPadding, mPreviewPadding, mPreviewPadding)
                requireView().findViewById<AppCompatImageView>(ViewIds.ivPreview).setImageDrawable(mIcWaitIdentificationDrawable)
            } else {
                // Launched in the view lifecycle scope, so the coroutine is cancelled when this
                // view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    identifyCoroutine(result, this@IdentifyFragment)
                }
            }
        } else {
            // Non-null here because the previous branch handled null and empty paths.
            loadPreviewImage(result.avatarFilePath!!)
        }
    }

    /**
     * A blank path returns without changing padding or image; otherwise the file is shown
     * circle-cropped with no padding.
     */
    private fun loadPreviewImage(path: String) {
        if (path.isBlank()) {
            return
        }
        requireView().findViewById<AppCompatImageView>(ViewIds.ivPreview).setPadding(0, 0, 0, 0)
        ImageLoaderHolder.getInstance().loadImageByFile(
            this,
            requireView().findViewById(ViewIds.ivPreview),
            File(path),
            circleCrop = true
        )
    }

    /**
     * Showing the scan view here is what makes it visible on first start, since
     * startIdentification does so only on restart.
     */
    override fun onRemoveSplash() {
        super.onRemoveSplash()
        view?.findViewById<SurfaceView>(ViewIds.scanView)?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
