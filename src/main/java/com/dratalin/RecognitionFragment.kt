/*
 * Renders the recognition screen. In onCreate it registers a DisplayCallback through setView for
 * network icon, logo text, clock and visitor QR code updates. Once the view exists it wires the
 * settings button and the personnel/version footer. It then fills the preview, name and hint views
 * as the base class reports waiting, success, failure or temperature hints. A successful result
 * picks its avatar source in a fixed order: in-memory bitmap, then file path, then a database
 * lookup by user id. Callbacks that can fire without a view use view?. so they do nothing.
 */
package com.dratalin

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dratalin.dialog.TopHintPopupWindow
import com.dratalin.repo.db.AppDatabase
import com.serenegiant.widget.UVCCameraTextureView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.launch

class RecognitionFragment : BaseVerificationFragment(R.layout.b1) {
    
    /**
     * Two spaces separate date and time in the clock text, so a tick renders as date, gap, then
     * HH:mm:ss.
     */
    val mTimeFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", LocaleHolder.getLocale()) }
    /**
     * Built on first use. activity?.theme is null if the fragment is detached at that moment.
     */
    val mIcIdentificationFailure: VectorDrawableCompat? by lazy {
        VectorDrawableCompat.create(resources, R.drawable.g2, activity?.theme)
    }

    val mIcWaitIdentification: VectorDrawableCompat? by lazy {
        VectorDrawableCompat.create(resources, R.drawable.ga, activity?.theme)
    }
    val mTopHintPopupWindow: TopHintPopupWindow by lazy { TopHintPopupWindow() }
    private fun loadVersionInfo() {
        // Runs again on each personnel-count change and rebuilds the whole footer string from the
        // count and the current version name.
        observePersonnelCount(object : Observer<Int?> {
            override fun onChanged(count: Int?) {
                var versionName = DeviceUtils.getPackageInfo(requireContext())?.versionName
                // The SIM serial is appended only when a version name exists. For example, version
                // 1.2 with a non-empty serial s gives "1.2  s", while a blank version stays as it
                // is.
                if (!versionName.isNullOrBlank()) {
                    val network = getSimSerialNumber(context)
                    versionName += if (network.isNotEmpty()) "  $network" else ""
                }
                view?.findViewById<AppCompatTextView>(R.id.tvPersonnelInfo)?.text = getString(
                        R.string.jg, count, versionName)
            }
        })

    }

    fun setupViews() {
        requireView().findViewById<AppCompatImageView>(R.id.ivSetting).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                jumpToSetting()
            }
        })
        loadVersionInfo()
    }

    /**
     * Called from onCreate, before any view exists, which is why every callback reaches views
     * through view?. and does nothing until the layout is created or after it is destroyed.
     */
    fun registerStatusCallbacks() {
        setView(object : DisplayCallback
        {
            override fun networkStatusChange(status: Boolean) {
                view?.findViewById<AppCompatImageView>(R.id.ivNetwork)?.setImageResource(NetworkUtils.getNetworkStateIcon())
            }

            // The type argument is ignored. The logoFilePath text is shown as the company name,
            // falling back to the stored company name when null.
            override fun refreshLogo(type: Int, logoFilePath: String?) {
                view?.findViewById<AppCompatTextView>(R.id.tvCompanyName)?.text =
                    logoFilePath ?: SettingsHolder.companyName
            }

            override fun updateTime(currentTime: Long) {
                view?.findViewById<AppCompatTextView>(R.id.tvTime)?.text =
                    mTimeFormat.format(Date(currentTime))
            }

            override fun visitorsApplyForQRCode(bitmap: Bitmap?) {
                // A null bitmap clears and hides the QR view. A non-null one shows it.
                if (bitmap == null) {
                    view?.findViewById<AppCompatImageView>(R.id.ivQrContent)?.setImageDrawable(null)
                    view?.findViewById<AppCompatImageView>(R.id.ivQrContent)?.visibility = View.GONE
                } else {
                    view?.findViewById<AppCompatImageView>(R.id.ivQrContent)?.setImageBitmap(bitmap)
                    view?.findViewById<AppCompatImageView>(R.id.ivQrContent)?.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onViewCreated, so requireView() has a view to return here.
        requireView().findViewById<AppCompatTextView>(R.id.tvDeviceNo).text = DeviceUtils.getSerialNumber()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerStatusCallbacks()
    }

    override fun showWaitRecognition(waitHint: String?) {
        requireView().findViewById<AppCompatImageView>(R.id.ivPreview).setImageDrawable(mIcWaitIdentification)
        requireView().findViewById<AppCompatTextView>(R.id.tvName).text = resources.getString(R.string.kc)
        requireView().findViewById<AppCompatTextView>(R.id.tvHint).text = waitHint
    }

    override fun recognitionComplete(result: RecognitionResult) {
        if(result.isRecognitionSuccess){
            showRecognitionResult(result)
        }else{
            requireView().findViewById<AppCompatImageView>(R.id.ivPreview).setImageDrawable(mIcIdentificationFailure)
            requireView().findViewById<AppCompatTextView>(R.id.tvHint).text = result.hint
            requireView().findViewById<AppCompatTextView>(R.id.tvName).text = result.name
        }
    }

    override fun startIdentification() {
        requireView().findViewById<AppCompatImageView>(R.id.ivCamera)!!.visibility = View.GONE
    }

    override fun getVLSurfaceView(): UVCCameraTextureView? {
        return view?.findViewById(R.id.surfaceView)
    }

    override fun hideTopStrongHint() {
        mTopHintPopupWindow.hideBodyTemperaturePopup()
    }

    override fun showTopStrongHint(hint: String?, isFever: Boolean) {
        // A hint of exactly "-" is replaced with a localized string. Any other value, null
        // included, is passed through.
        mTopHintPopupWindow.showBodyTemperaturePopup(
                if ("-" == hint) getString(R.string.ov) else hint,
                isFever,
                context,
                requireView()
        )
    }

    fun showRecognitionResult(result: RecognitionResult) {
        requireView().findViewById<AppCompatTextView>(R.id.tvHint).text = result.hint
        requireView().findViewById<AppCompatTextView>(R.id.tvName).text = result.name
        // The bitmap takes priority and ends the method. If rotation by the camera orientation
        // returns null, the preview is left unchanged.
        if (result.avatarBitmap != null) {
            BitmapUtils.rotateBitmap(
                    result.avatarBitmap, CameraConfig.getInstance()
                .vlOrientation
            )?.let {
                ImageLoaderHolder.getInstance().loadImageByBitmap(
                    this,
                    requireView().findViewById<AppCompatImageView>(R.id.ivPreview), it, circleCrop = true)
            }
            return
        }
        // This user id returns after name and hint are set, with no avatar loaded.
        if ("ID000001" == result.userId) {
            return
        }
        if (result.avatarFilePath.isNullOrEmpty()) {
            // 本地员工的 avatarFilePath 为空，直接查询数据库
            if (result.isInvalidUserId) {
                // invalid user, no pic
                requireView().findViewById<AppCompatImageView>(R.id.ivPreview)!!.setImageDrawable(mIcWaitIdentification)
                return
            }
            // The lookup is tied to the view lifecycle, so it is cancelled if the view is
            // destroyed first. A missing row loads nothing.
            viewLifecycleOwner.lifecycleScope.launch {
                run {
                    AppDatabase.getInstance(requireContext()).personnelInfoDao().getPersonnelInfo(result.userId)
                }
                    ?.let { loadPreviewImage(it.facePicturePath) }
            }
        }else{
            loadPreviewImage(result.avatarFilePath!!)
        }
    }


    fun loadPreviewImage(path: String) {
        // Blank paths are ignored so the current preview stays. Otherwise the file is loaded with
        // a circular crop.
        if (path.isBlank()) {
            return
        }
        val previewImage = File(path)
        val ivPreview = requireView().findViewById<AppCompatImageView>(R.id.ivPreview)
        ImageLoaderHolder.getInstance().loadImageByFile(
            this,
            ivPreview, previewImage, circleCrop = true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
