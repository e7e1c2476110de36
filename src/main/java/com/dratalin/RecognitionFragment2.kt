/*
 * Drives a recognition screen on top of BaseVerificationFragment: the base class calls the
 * overridden hooks (recognitionComplete, showWaitRecognition, startIdentification, top hints,
 * splash removal), and this fragment writes their results into the status, name, number and
 * preview views. onViewCreated first fills static text and starts the scan-line drawing, then
 * registers a DisplayCallback for network, company name, clock and visitor QR updates, then
 * observes the personnel count. The QR callback moves tvVersionInfo between two ConstraintSet
 * placements. Views are looked up by id on every call; code using view?. skips work once the view
 * is gone, while requireView() throws then.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dratalin.dialog.TopHintPopupWindow
import com.dratalin.repo.db.AppDatabase
import com.dratalin.widget.CircularMaskView
import com.dratalin.widget.scan.DrawScanLineHelper
import com.serenegiant.widget.UVCCameraTextureView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.launch

/**
 * 识别结果界面
 */
class RecognitionFragment2 : BaseVerificationFragment(R.layout.b2) {

    //显示识别失败信息
    val mFailureStatus: VectorDrawableCompat? by lazy {
        // Created on first access, so it needs an attached fragment for resources and the activity
        // theme. It uses the same vector as mWaitIdentificationStatus, tinted with R.color.d6, and
        // recognitionComplete shows it when recognition fails. If create returns null,
        // setImageDrawable(null) clears the preview instead.
        VectorDrawableCompat.create(
            resources,
            R.drawable.ba,
            requireActivity().theme
        )?.apply {
            setTint(
                ColorHelper.getColor(
                    requireContext(),
                    R.color.d6
                )
            )
        }
    }

    /**
     * Uses the same vector as mFailureStatus, tinted with R.color.a3. It is shown by
     * showWaitRecognition and by showRecognizedPerson when the user id is invalid.
     */
    val mWaitIdentificationStatus: VectorDrawableCompat? by lazy {
        VectorDrawableCompat.create(
            resources,
            R.drawable.ba,
            requireActivity().theme
        )?.apply {
            setTint(
                ColorHelper.getColor(
                    requireContext(),
                    R.color.a3
                )
            )
        }
    }


    //时间格式化
    @delegate:SuppressLint("SimpleDateFormat")
    val mTimeFormat: SimpleDateFormat by lazy {
        // Only updateTime uses this formatter. The pattern puts two spaces between date and time.
        // SimpleDateFormat keeps mutable state, so this single shared instance relies on
        // updateTime calls not overlapping.
        SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", LocaleHolder2.getLocale())
    }


    /**
     * Each emitted count becomes the tvPersonnelCount text, wrapped in R.string.je. When
     * getSimSerialNumber returns a non-empty value, it is appended after two spaces through
     * R.string.rr. For example, a count of 12 with a value V gives je("12  " + rr(V)); with an
     * empty value it gives je("12").
     */
    private fun bindPersonnelCount() {
        observePersonnelCount(object : Observer<Int> {
            override fun onChanged(count: Int) {
                var countText = count.toString()

                val offlineActivationCode =
                    AlgorithmSettings.getSimSerialNumber(context)

                if (offlineActivationCode.isNotEmpty()) {
                    countText += "  " + getString(R.string.rr, offlineActivationCode)
                }

                // view?. makes an emission that arrives after the view is destroyed do nothing.
                view?.findViewById<AppCompatTextView>(R.id.tvPersonnelCount)?.let {
                    it.text = getString(R.string.je, countText)
                }
            }
        })
    }

    /**
     * Centers tvVersionInfo over tvDeviceNo by tying both horizontal edges to it, and lines its
     * top up with tvPersonnelCount's top. It returns early if the parent or version view is
     * missing. connect replaces any earlier anchor on the same side, so this undoes the placement
     * set by layoutVersionBesideTime.
     */
    fun layoutVersionAboveDevice() {
        if (view?.findViewById<ConstraintLayout>(R.id.clParent) == null ||
            view?.findViewById<AppCompatTextView>(R.id.tvVersionInfo) == null
        ) {
            return
        }

        // clone copies the current constraints of every child, so applyTo changes only the
        // connections made here and leaves the other views where they were.
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.clParent))

        constraintSet.connect(
            requireView().findViewById<AppCompatTextView>(R.id.tvVersionInfo).id,
            ConstraintSet.END,
            requireView().findViewById<AppCompatTextView>(R.id.tvDeviceNo).id,
            ConstraintSet.END,
            0
        )

        constraintSet.connect(
            requireView().findViewById<AppCompatTextView>(R.id.tvVersionInfo).id,
            ConstraintSet.START,
            requireView().findViewById<AppCompatTextView>(R.id.tvDeviceNo).id,
            ConstraintSet.START,
            0
        )

        constraintSet.connect(
            requireView().findViewById<AppCompatTextView>(R.id.tvVersionInfo).id,
            ConstraintSet.TOP,
            requireView().findViewById<AppCompatTextView>(R.id.tvPersonnelCount).id,
            ConstraintSet.TOP,
        )

        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.clParent))
        requireView().findViewById<AppCompatTextView>(R.id.tvVersionInfo).visibility = View.VISIBLE
    }

    /**
     * Pins tvVersionInfo's start to the parent's start and its top to tvTime's top. Its end goes
     * to tvTime's start with a 140 dp margin, keeping it left of the clock. This is used when no
     * QR image is shown.
     */
    fun layoutVersionBesideTime() {
        if (view?.findViewById<ConstraintLayout>(R.id.clParent) == null ||
            view?.findViewById<AppCompatTextView>(R.id.tvVersionInfo) == null
        ) {
            return
        }

        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.clParent))

        constraintSet.connect(
            requireView().findViewById<AppCompatTextView>(R.id.tvVersionInfo).id,
            ConstraintSet.START,
            ConstraintSet.PARENT_ID,
            ConstraintSet.START
        )

        constraintSet.connect(
            requireView().findViewById<AppCompatTextView>(R.id.tvVersionInfo).id,
            ConstraintSet.TOP,
            requireView().findViewById<AppCompatTextView>(R.id.tvTime).id,
            ConstraintSet.TOP,
        )

        constraintSet.connect(
            requireView().findViewById<AppCompatTextView>(R.id.tvVersionInfo).id,
            ConstraintSet.END,
            requireView().findViewById<AppCompatTextView>(R.id.tvTime).id,
            ConstraintSet.START,
            DimenUtils.getDp(140)
        )

        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.clParent))
        requireView().findViewById<AppCompatTextView>(R.id.tvVersionInfo).visibility = View.VISIBLE
    }

    /**
     * Needs the inflated view because it uses requireView(). The version text falls back to an
     * empty name when getPackageInfo returns null. For English, centerGuideLine moves to 60% of
     * the parent.
     */
    @SuppressLint("SetTextI18n")
    fun initViews() {
        requireView().findViewById<AppCompatTextView>(R.id.tvVersionInfo).text = getString(
            R.string.sm,
            DeviceUtils.getPackageInfo(context)?.versionName ?: ""
        )

        requireView().findViewById<AppCompatTextView>(R.id.tvDeviceNo).text =
            DeviceUtils.getSerialNumber()

        if (LocaleHolder2.isEnglishLanguage()) {
            requireView().findViewById<Guideline>(R.id.centerGuideLine)
                .setGuidelinePercent(0.60f)
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivSetting).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                jumpToSetting()
            }
        })

        // The loader is initialized with the arc rectangle of the circular mask.
        // DrawScanLineHelper then receives it together with the view lifecycle owner, the number
        // 30 and the scan SurfaceView.
        val sweepRingLoader = SweepRingLoader()
        sweepRingLoader.init(requireView().findViewById<CircularMaskView>(R.id.circularMaskView).mArcRect)
        DrawScanLineHelper(
            this.viewLifecycleOwner, 30,
            requireView().findViewById<SurfaceView>(R.id.scanSurfaceView),
            sweepRingLoader
        )
    }

    /**
     * networkStatusChange ignores its flag and asks NetworkUtils for the current icon. refreshLogo
     * ignores id and falls back to SettingsHolder.companyName when companyName is null.
     */
    fun registerStatusListener() {
        setView(object : DisplayCallback {

            override fun networkStatusChange(networkConnected: Boolean) {
                view?.findViewById<AppCompatImageView>(R.id.ivNetwork)
                    ?.setImageResource(NetworkUtils.getNetworkStateIcon())
            }

            override fun refreshLogo(id: Int, companyName: String?) {
                view?.findViewById<AppCompatTextView>(R.id.tvCompanyName)?.let {
                    it.text = companyName ?: SettingsHolder.companyName
                }
            }

            override fun updateTime(date: Long) {
                view?.findViewById<AppCompatTextView>(R.id.tvTime)?.let {
                    it.text = mTimeFormat.format(Date(date))
                }
            }

            // The parameter holds a Bitmap, not a path. A null value clears and hides ivQrContent
            // and places the version text beside the clock. A bitmap first moves the version text
            // over the device number, then shows the image.
            override fun visitorsApplyForQRCode(filepath: Bitmap?) {
                if (filepath == null) {
                    view?.findViewById<AppCompatImageView>(R.id.ivQrContent)?.let {
                        it.setImageDrawable(null)
                    }

                    view?.findViewById<ImageView>(R.id.ivQrContent)?.let {
                        it.visibility = View.GONE
                    }

                    layoutVersionBesideTime()

                } else {
                    layoutVersionAboveDevice()

                    view?.findViewById<AppCompatImageView>(R.id.ivQrContent)?.let {
                        it.setImageBitmap(filepath)
                    }

                    view?.findViewById<ImageView>(R.id.ivQrContent)?.let {
                        it.visibility = View.VISIBLE
                    }
                }
            }
        })
    }


    /**
     * Empty or whitespace-only paths are ignored. Otherwise the file is loaded into ivPreview
     * through ImageLoader, which is given this fragment and the fixed arguments shown.
     */
    fun showPreviewFromFile(avatarFilePath: String) {
        if (avatarFilePath.isBlank()) {
            return
        }
        ImageLoader.loadImageByFile(
            ImageLoaderHolder.getInstance(),
            this,
            requireView().findViewById<AppCompatImageView>(R.id.ivPreview),
            File(avatarFilePath),
            0,
            null,
            true,
            false
        )
    }

    override fun getVLSurfaceView(): UVCCameraTextureView? {
        return view?.findViewById<UVCCameraTextureView>(R.id.surfaceView)
    }

    /**
     * On success, everything goes to showRecognizedPerson. On failure, the result's hint, name and
     * userId are written and the preview shows the failure icon. tvNumber and ivPreview go through
     * requireView(), so this must run while the view exists.
     */
    override fun recognitionComplete(result: RecognitionResult) {
        if (result.isRecognitionSuccess) {
            showRecognizedPerson(result)
        } else {
            view?.findViewById<AppCompatTextView>(R.id.tvStatus)?.let {
                it.text = result.hint
            }
            view?.findViewById<AppCompatTextView>(R.id.tvName)?.let {
                it.text = result.name
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvNumber).text = result.userId
            requireView().findViewById<AppCompatImageView>(R.id.ivPreview)
                .setImageDrawable(mFailureStatus)
        }
    }

    /**
     * One lazily created popup is shared, so hideTopStrongHint closes the same window that
     * showTopStrongHint opened.
     */
    val mTopHintPopupWindow by lazy { TopHintPopupWindow() }
    override fun showTopStrongHint(content: String, checkSuccess: Boolean) {
        // The literal "-" is replaced by the R.string.ov text. Any other content is shown as
        // given, anchored to the fragment's root view.
        val text = if ("-" == content) getString(R.string.ov) else content
        mTopHintPopupWindow.showBodyTemperaturePopup(text, checkSuccess, context, requireView())
    }

    override fun hideTopStrongHint() {
        mTopHintPopupWindow.hideBodyTemperaturePopup()
    }

    /**
     * Text is set first. The preview then follows the first case that applies: a non-null
     * avatarBitmap, then userId "ID000001" (preview left as is), then a non-blank avatarFilePath,
     * then an invalid user id (waiting icon), and finally a database lookup. For example, no
     * bitmap, a blank path and a valid id "A1" reach the lookup.
     */
    fun showRecognizedPerson(result: RecognitionResult) {
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = result.hint
        requireView().findViewById<AppCompatTextView>(R.id.tvName).text = result.name
        requireView().findViewById<AppCompatTextView>(R.id.tvNumber).text = result.userId

        if (result.avatarBitmap != null) {
            // The bitmap is passed through rotateBitmap with the camera's vlOrientation and 0.23f
            // for both remaining arguments. If that returns null, nothing is loaded but the method
            // still returns, so the previous preview stays.
            val avatarBitmap = BitmapUtils.rotateBitmap(
                result.avatarBitmap,
                CameraConfig.getInstance().vlOrientation, 0.23f, 0.23f
            )
            if (avatarBitmap != null) {
                ImageLoader.loadImageByBitmap(
                    ImageLoaderHolder.getInstance(),
                    this,
                    requireView().findViewById<AppCompatImageView>(R.id.ivPreview),
                    avatarBitmap,
                    0,
                    null,
                    true,
                    false
                )
            }

            return
        }

        if ("ID000001" == result.userId) {
            return
        }

        val avatarFilePath = result.avatarFilePath

        if (!avatarFilePath.isNullOrBlank()) {
            showPreviewFromFile(avatarFilePath)
            return
        }

        if (result.isInvalidUserId) {
            requireView().findViewById<AppCompatImageView>(R.id.ivPreview)
                .setImageDrawable(mWaitIdentificationStatus)
            return
        }
        // No bitmap or file path on the result: look up the stored face picture
        viewLifecycleOwner.lifecycleScope.launch {
            // This coroutine runs in the view lifecycle scope and is cancelled when the view is
            // destroyed. If there is no record or no face picture path, it returns from launch and
            // leaves the preview unchanged.
            val personnelInfo = AppDatabase.getInstance(requireContext()).personnelInfoDao()
                .getPersonnelInfo(result.userId)
            showPreviewFromFile(personnelInfo?.facePicturePath ?: return@launch)
        }
    }

    /**
     * ivCamera is hidden on every start, but the scan surface is made visible only when the base
     * class reports isRestartPending.
     */
    override fun startIdentification() {
        requireView().findViewById<AppCompatImageView>(R.id.ivCamera).visibility = View.GONE

        if (isRestartPending) {
            view?.findViewById<SurfaceView>(R.id.scanSurfaceView)?.visibility =
                View.VISIBLE
        }
    }

    /**
     * The base splash handling runs first, and then the scan surface is shown if the view still
     * exists.
     */
    override fun onRemoveSplash() {
        super.onRemoveSplash()
        view?.findViewById<SurfaceView>(R.id.scanSurfaceView)?.let {
            it.visibility = View.VISIBLE
        }
    }

    /**
     * clearDetectView runs first. Then the status shows content, the name and number show the
     * R.string.kc placeholder, and the preview shows the waiting icon.
     */
    override fun showWaitRecognition(content: String) {
        clearDetectView()
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = content
        requireView().findViewById<AppCompatTextView>(R.id.tvName).text =
            getString(R.string.kc)
        requireView().findViewById<AppCompatTextView>(R.id.tvNumber).text =
            getString(R.string.kc)
        requireView().findViewById<AppCompatImageView>(R.id.ivPreview)
            .setImageDrawable(mWaitIdentificationStatus)
    }

    /**
     * All three calls use the inflated view, which exists from this point. initViews runs first so
     * the static texts and scan drawing are ready before callbacks and count updates start writing
     * to the views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        registerStatusListener()
        bindPersonnelCount()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
