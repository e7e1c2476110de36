/*
 * Runs a recognition screen that shows the camera preview, an animated scan line, device and
 * version details, a clock, network state, a company name, an optional QR code and the outcome of
 * each recognition attempt. onCreate registers a DisplayCallback before any view exists, so its
 * handlers update views through null-safe calls. onViewCreated then runs initViews to set up text,
 * layout, listeners and the scan line. The overridden hooks write recognition state into the same
 * hint, name, number and preview views. A successful result takes its preview from an avatar
 * bitmap, then a file path, then a placeholder, then a stored face picture, in that order.
 */
package com.dratalin

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dratalin.repo.db.AppDatabase
import com.dratalin.widget.scan.DrawScanLineHelper
import com.serenegiant.widget.UVCCameraTextureView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.b3.*
import kotlinx.coroutines.launch

/**
 * Recognition screen with camera preview, scan line and the last recognition result.
 */
class MainScreenFragment : BaseVerificationFragment(R.layout.b3) {

    /**
     * Created on first use by updateTime; the pattern puts two spaces between date and time.
     */
    val mTimeFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", LanguageUtils.getLocale()) }

    private fun bindPersonnelCount() {
        // The count is turned into a string before formatting into R.string.je; the safe call
        // skips the update when the view is absent.
        observePersonnelCount { tvPersonnelInfo?.text = getString(R.string.je, it.toString()) }
    }

    fun initViews() {
        val sn = AlgorithmSettings.getSimSerialNumber(context)
        val version = DeviceUtils.getPackageInfo(context)?.versionName
        // With a non-empty SIM serial, serial and version are joined by three spaces; otherwise
        // only the version shows, and missing package info gives an empty version.
        tvVersionInfo.text = if (sn.isNotEmpty()) {
            getString(R.string.rr, sn) + "   " + getString(R.string.sm, version ?: "")
        } else {
            getString(R.string.sr, version ?: "")
        }
        val widthPixels: Int = resources.displayMetrics.widthPixels
        // Below 800dp of width, the hint gets a 230dp left margin, but only when its layout params
        // support margins.
        if (widthPixels < DimenUtils.getDp(800)) {
            val layoutParams = tvHint.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.leftMargin = DimenUtils.getDp(230)
                tvHint.requestLayout()
            }
        }
        // Both controls open settings; visitorsApplyForQRCode decides which of them is visible.
        btBigSetting.setOnClickListener { jumpToSetting() }
        ivSetting.setOnClickListener { jumpToSetting() }
        // If the vector can't be created, the tint is skipped and the icon is set to null.
        val drawable = VectorDrawableCompat.create(resources, R.drawable.b8, requireActivity().theme)
        drawable?.setTint(ColorHelper.getColor(requireContext(), R.color.di))
        ivSetting.setImageDrawable(drawable)
        val scanLineConfig = ScanLineConfig()
        scanLineConfig.scanSpeed = 8
        // The scan area is a fixed 500 by 600 dp rectangle at the origin, whatever the screen
        // size.
        scanLineConfig.rect = Rect(0, 0, DimenUtils.getDp(500), DimenUtils.getDp(600))
        // The helper isn't kept in a field; it receives the view lifecycle owner.
        DrawScanLineHelper(viewLifecycleOwner, scanLineConfig.mScanVelocity, scanSurfaceView, scanLineConfig)
        bindPersonnelCount()
    }

    val mTopHintPopupWindow: TopHintPopupWindow by lazy { TopHintPopupWindow() }

    override fun getVLSurfaceView(): UVCCameraTextureView? = surfaceView

    override fun hideTopStrongHint() {
        mTopHintPopupWindow.hideBodyTemperaturePopup()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tvDeviceNo.text = DeviceUtils.getSerialNumber()
    }

    override fun onRemoveSplash() {
        super<BaseVerificationFragment>.onRemoveSplash()
        scanSurfaceView?.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun recognitionComplete(result: RecognitionResult) {
        // A failed attempt still shows the name and id from the result, with the placeholder image
        // instead of a face.
        if (result.isRecognitionSuccess) {
            showRecognitionResult(result)
        } else {
            ivPreview.setImageResource(R.drawable.e_)
            tvHint.text = result.hint
            btName.text = resources.getString(R.string.fb, result.name)
            btNumber.text = resources.getString(R.string.fr, result.userId)
        }
    }

    override fun showTopStrongHint(hint: String, isRedColor: Boolean) {
        // A hint of "-" is replaced by the R.string.ov text.
        val text = if (hint == "-") getString(R.string.ov) else hint
        mTopHintPopupWindow.showBodyTemperaturePopup(text, isRedColor, context, requireView())
    }

    override fun showWaitRecognition(hint: String) {
        ivPreview.setImageResource(R.drawable.e_)
        tvHint.text = hint
        // Both name and number show the R.string.kc placeholder while waiting.
        btName.text = resources.getString(R.string.fb, resources.getString(R.string.kc))
        btNumber.text = resources.getString(R.string.fr, resources.getString(R.string.kc))
    }

    override fun startIdentification() {
        ivCamera.visibility = View.GONE
        // The scan view is shown again only when isRestartPending is set.
        if (isRestartPending) {
            scanSurfaceView?.visibility = View.VISIBLE
        }
    }

    fun showRecognitionResult(result: RecognitionResult) {
        tvHint.text = result.hint
        btName.text = resources.getString(R.string.fb, result.name)
        btNumber.text = resources.getString(R.string.fr, result.userId)
        if (result.avatarBitmap != null) {
            // The bitmap is rotated by the camera's vlOrientation before display.
            ivPreview.setImageBitmap(BitmapUtils.rotateBitmap(result.avatarBitmap, CameraConfig.getInstance().vlOrientation))
        } else if (!result.avatarFilePath.isNullOrBlank()) {
            showFacePreview(result.avatarFilePath!!)
        } else if (result.isInvalidUserId) {
            ivPreview.setImageResource(R.drawable.e_)
        } else {
            // No avatar in the result: load the stored face picture of the person
            viewLifecycleOwner.lifecycleScope.launch {
                // Runs in the view lifecycle scope, so it is cancelled with the view; with no
                // record or no picture path, the preview stays unchanged.
                val personnelInfo = AppDatabase.getInstance(requireContext()).personnelInfoDao().getPersonnelInfo(result.userId)
                showFacePreview(personnelInfo?.facePicturePath ?: return@launch)
            }
        }
    }

    fun showFacePreview(path: String) {
        // Blank paths are ignored so no empty File is loaded.
        if (path.isBlank()) return
        ImageLoaderHolder.getInstance().loadImageByFile(this, ivPreview, File(path))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here, before views exist, which is why every handler uses safe calls.
        bindStatusListener()
    }

    fun bindStatusListener() {
        setView(object : DisplayCallback {
            override fun updateTime(time: Long) {
                tvTime?.text = mTimeFormat.format(Date(time))
            }

            override fun networkStatusChange(isConnected: Boolean) {
                ivNetwork?.setImageResource(NetworkUtils.getNetworkStateIcon())
            }

            override fun refreshLogo(type: Int, text: String?) {
                // A null text falls back to SettingsHolder.companyName; type is not used.
                tvCompanyName?.text = if (text != null) text else SettingsHolder.companyName
            }

            override fun visitorsApplyForQRCode(bitmap: Bitmap?) {
                // No bitmap hides the QR code and shows the large settings button; a bitmap shows
                // the QR code with the small settings icon.
                if (bitmap == null) {
                    ivQrContent?.setImageDrawable(null)
                    ivQrContent?.visibility = View.GONE
                    btBigSetting?.visibility = View.VISIBLE
                    ivSetting?.visibility = View.GONE
                } else {
                    btBigSetting?.visibility = View.GONE
                    ivSetting?.visibility = View.VISIBLE
                    ivQrContent?.setImageBitmap(bitmap)
                    ivQrContent?.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
