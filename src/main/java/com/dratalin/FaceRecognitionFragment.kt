/*
 * Drives the recognition kiosk screen by filling in the header text (app version, optional SIM
 * serial, device serial) and starting a scan-line animation. It also registers a display callback
 * that keeps the company label, slogan marquee, clock, visitor QR code and network icon current.
 * Recognition results reach it through overridden hooks: showWaitRecognition shows a placeholder,
 * and recognitionComplete either shows a failure icon or passes to showRecognizedPerson. That
 * method picks the avatar from a bitmap, then a file path, then a database lookup. Views are
 * looked up by id on every call rather than cached.
 */
package com.dratalin

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dratalin.widget.MarqueeView
import com.dratalin.widget.scan.DrawScanLineHelper
import com.dratalin.repo.db.AppDatabase
import com.serenegiant.widget.UVCCameraTextureView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.launch

class FaceRecognitionFragment : BaseVerificationFragment(R.layout.b6) {

    /**
     * The pattern has two spaces between date and time, and it is built lazily on the first
     * updateTime call using the locale from LocaleHolder2.
     */
    private val mTimeFormat by lazy { SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", LocaleHolder2.getLocale()) }
    /**
     * Lazy, so resources are only touched once the fragment is attached; if there is no activity
     * at that moment, the drawable is created with a null theme.
     */
    private val mIcIdentificationFailure by lazy {
        VectorDrawableCompat.create(
            resources,
            R.drawable.g2,
            activity?.theme
        )
    }
    private val mIcWaitIdentification by lazy {
        VectorDrawableCompat.create(
            resources,
            R.drawable.ga,
            activity?.theme
        )
    }

    /**
     * Inset used whenever ivPreview shows an icon; it is reset to 0 whenever a photo is loaded, so
     * icons sit smaller inside the frame than photos.
     */
    private val previewPadding = DimenUtils.getDp(25)

    private val mTopHintPopupWindow: TopHintPopupWindow by lazy { TopHintPopupWindow() }

    /**
     * Runs after onViewCreated, so requireView() already has a view here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set serial number text
        requireView().findViewById<AppCompatTextView>(R.id.tvDeviceNo).text =
            DeviceUtils.getSerialNumber()
    }

    override fun getVLSurfaceView(): UVCCameraTextureView? = view?.findViewById(R.id.surfaceView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ---- Header & scanner ----
        val versionName = DeviceUtils.getPackageInfo(context)?.versionName.orEmpty()
        // For example, a version name of 2.1 is formatted into R.string.sm; a non-empty SIM serial
        // is then appended after two spaces, using R.string.rr.
        var version = getString(R.string.sm, versionName)
        val sim = AlgorithmSettings.getSimSerialNumber(context)
        if (sim.isNotEmpty()) {
            version += "  " + getString(R.string.rr, sim)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvVersionInfo).text = version

        requireView().findViewById<AppCompatImageView>(R.id.ivSetting).setOnClickListener {
            jumpToSetting()
        }
        val settingIcon = VectorDrawableCompat.create(
            resources,
            R.drawable.b8,
            requireActivity().theme
        )
        // If VectorDrawableCompat.create returns null, the safe call skips tinting and the image
        // is cleared instead.
        settingIcon?.setTint(ColorHelper.getColor(requireContext(), R.color.a3))
        requireView().findViewById<AppCompatImageView>(R.id.ivSetting).setImageDrawable(settingIcon)

        // The scan area is a 430 by 500 dp rectangle converted to pixels, and the helper is tied
        // to viewLifecycleOwner rather than the fragment.
        val scanLineConfig = ScanLineConfig()
        scanLineConfig.setRect(
            Rect(
                0,
                0,
                DimenUtils.getDp(430),
                DimenUtils.getDp(500)
            )
        )
        DrawScanLineHelper(
            viewLifecycleOwner,
            scanLineConfig.mScanVelocity,
            requireView().findViewById(R.id.scanView),
            scanLineConfig
        )

        observeBottomLabel()
        // ---- Device callbacks ----
        setView(object : DisplayCallback {
            // The logoUrl string itself is shown as the label text; only when it is null does the
            // configured company name appear.
            override fun refreshLogo(orientation: Int, logoUrl: String?) {
                getView()?.findViewById<AppCompatTextView>(R.id.tvNameLabel)?.text =
                    logoUrl ?: SettingsHolder.companyName
            }

            override fun updateAdvertisingSlogan(slogan: String?) {
                // The tips view is visible only while there is no slogan; the marquee receives the
                // slogan in either case, including a blank or null one.
                if (StringUtils.isBlank(slogan)) {
                    getView()?.findViewById<AppCompatTextView>(R.id.tvTips)?.visibility = View.VISIBLE
                } else {
                    getView()?.findViewById<AppCompatTextView>(R.id.tvTips)?.visibility = View.GONE
                }
                getView()?.findViewById<MarqueeView>(R.id.advertisingView)?.setContent(slogan)
            }

            override fun updateTime(time: Long) {
                getView()?.findViewById<AppCompatTextView>(R.id.tvTime)?.text =
                    mTimeFormat.format(Date(time))
            }

            // A null bitmap both clears and hides the QR view, so no stale code stays on screen.
            override fun visitorsApplyForQRCode(qrBitmap: Bitmap?) {
                getView()?.findViewById<AppCompatImageView>(R.id.ivQrContent)?.apply {
                    if (qrBitmap == null) {
                        setImageDrawable(null)
                        setVisibility(View.GONE)
                    } else {
                        setImageBitmap(qrBitmap)
                        setVisibility(View.VISIBLE)
                    }
                }
            }

            // The flag is not read; the icon always comes from NetworkUtils' current state.
            override fun networkStatusChange(b: Boolean) {
                getView()?.findViewById<AppCompatImageView>(R.id.ivNetwork)?.setImageResource(
                    NetworkUtils.getNetworkStateIcon()
                )
            }
        })
    }

    /**
     * The scan line is re-shown only when a restart is pending, while onRemoveSplash shows it
     * unconditionally.
     */
    override fun startIdentification() {
        // Hide the camera image
        requireView().findViewById<AppCompatImageView>(R.id.ivCamera).visibility = View.GONE
        // Show the scan-line SurfaceView
        if (isRestartPending()) requireView().findViewById<SurfaceView>(R.id.scanView)?.visibility =
            View.VISIBLE
        // ---- Marquee ----
        requireView().findViewById<MarqueeView>(R.id.advertisingView).continueRoll()
    }

    override fun onRemoveSplash() {
        super.onRemoveSplash()
        view?.findViewById<SurfaceView>(R.id.scanView)?.visibility = View.VISIBLE
    }

    /**
     * Applies the padded waiting icon, the given tip and a fixed placeholder name from
     * R.string.jd.
     */
    override fun showWaitRecognition(tip: String?) {
        val iv = requireView().findViewById<AppCompatImageView>(R.id.ivPreview)
        iv.setPadding(previewPadding, previewPadding, previewPadding, previewPadding)
        iv.setImageDrawable(mIcWaitIdentification)
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = tip
        requireView().findViewById<AppCompatTextView>(R.id.tvUsername).text = getString(R.string.jd)
    }

    /**
     * On failure the preview gets the padded failure icon while the status and name still come
     * from the result.
     */
    override fun recognitionComplete(result: RecognitionResult) {
        if (result.isRecognitionSuccess) {
            showRecognizedPerson(result)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivPreview).setPadding(previewPadding, previewPadding, previewPadding, previewPadding)
            requireView().findViewById<AppCompatImageView>(R.id.ivPreview)?.setImageDrawable(mIcIdentificationFailure)
            requireView().findViewById<AppCompatTextView>(R.id.tvStatus)?.text = result.hint
            requireView().findViewById<AppCompatTextView>(R.id.tvUsername)?.text = result.name
        }
    }

    /**
     * The count may be null, and it is passed to getString as is.
     */
    private fun observeBottomLabel() {
        observePersonnelCount(object : Observer<Int?> {
            override fun onChanged(integer: Int?) {
                val bottomLabel: TextView? =
                    view?.findViewById(R.id.tvBottomLabel)
                bottomLabel?.text =
                    getString(
                        R.string.jh,
                        integer
                    )
            }
        })
    }

    override fun showTopStrongHint(hint: String?, status: Boolean) {
        // A lone "-" is replaced with the text of R.string.ov; any other hint, including null, is
        // passed through.
        val realHint = if (hint == "-") getString(R.string.ov) else hint
        mTopHintPopupWindow.showBodyTemperaturePopup(realHint, status, context, requireView())
    }

    override fun hideTopStrongHint() {
        mTopHintPopupWindow.hideBodyTemperaturePopup()
    }

    /**
     * Pairs with continueRoll in startIdentification, which resumes the marquee.
     */
    override fun onStop() {
        super.onStop()
        requireView().findViewById<MarqueeView>(R.id.advertisingView).stopRoll()
    }

    /**
     * The avatar source is tried in order: in-memory bitmap, non-empty file path, then a database
     * lookup by userId, unless the user id is marked invalid.
     */
    fun showRecognizedPerson(result: RecognitionResult) {
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = result.hint
        requireView().findViewById<AppCompatTextView>(R.id.tvUsername).text = result.name
        result.avatarBitmap?.let {
            // The bitmap is rotated by the visible-light camera orientation with the fixed factors
            // shown.
            val targetBitmap = BitmapUtils.rotateBitmap(
                it,
                CameraConfig.getInstance().vlOrientation,
                0.23f,
                0.23f
            )
            // When rotation yields null, nothing is loaded and the previous preview stays.
            targetBitmap?.let { bitmap ->
                requireView().findViewById<AppCompatImageView>(R.id.ivPreview).setPadding(0, 0, 0, 0)
                ImageLoader.loadImageByBitmap(
                    ImageLoaderHolder.getInstance(),
                    this,
                    requireView().findViewById(R.id.ivPreview),
                    bitmap,
                    0, null, true
                )
            }
            // Returns even when rotation failed, so a bitmap always stops the later fallbacks.
            return
        }

        // An empty path falls through to the id-based branches instead of returning.
        result.avatarFilePath?.let {
            if (it.isNotEmpty()) {
                loadPreviewFile(it)
                return
            }
        }
        if (result.isInvalidUserId) {
            requireView().findViewById<AppCompatImageView>(R.id.ivPreview).setPadding(previewPadding, previewPadding, previewPadding, previewPadding)
            requireView().findViewById<AppCompatImageView>(R.id.ivPreview).setImageDrawable(mIcWaitIdentification)
        } else {
            // The query runs in the view's lifecycle scope, so it is tied to the view rather than
            // the fragment. A missing record or a null picture path ends the coroutine and leaves
            // the preview unchanged.
            viewLifecycleOwner.lifecycleScope.launch {
                val personnelInfo = AppDatabase.getInstance(requireContext())
                    .personnelInfoDao()
                    .getPersonnelInfo(result.userId)
                loadPreviewFile(personnelInfo?.facePicturePath ?: return@launch)
            }
        }
    }

    fun loadPreviewFile(path: String) {
        // Blank paths are ignored, which keeps the current preview and padding.
        if (StringUtils.isBlank(path)) return
        // Padding is cleared so the photo fills the frame, undoing the icon inset.
        requireView().findViewById<AppCompatImageView>(R.id.ivPreview).setPadding(0, 0, 0, 0)
        ImageLoader.loadImageByFile(
            ImageLoaderHolder.getInstance(),
            this, requireView().findViewById(R.id.ivPreview), File(path),
            0, null, true
        )
    }
}
