/*
 * Shows a beauty-filter settings card over a live camera preview and keeps three places in step:
 * the widgets, the shared `CameraParam` beauty values and `SettingsHolder.settings`.
 * `onViewCreated` first ties a camera helper to the view lifecycle, then fills the widgets from
 * the stored settings and only afterwards attaches the listeners. User edits from the sliders and
 * radio buttons write straight into both the camera parameters and the settings holder. On
 * completion, the compare state captured on entry is checked against the current one, and a change
 * is reported through the shared view model and a local broadcast before the fragment removes
 * itself.
 */
package com.dratalin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import com.cgfay.cameralibrary.engine.camera.CameraParam
import com.cgfay.cameralibrary.engine.render.PreviewRenderer
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.dratalin.camera.BeautyCameraHelper
import com.dratalin.settings.activity.SettingActivity
import com.serenegiant.widget.UVCCameraTextureView

class BeautySettingsFragment : BaseFragment(R.layout.co), SeekBar.OnSeekBarChangeListener,
    CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Lazily fetched singleton; the same instance is read for `showCompare` and written for beauty
     * intensities.
     */
    val mCameraParam by lazy { CameraParam.getInstance() }
    val mViewModel by activityViewModels<SettingViewModel>()
    /**
     * Cleared by the first preview frame, so the placeholder is hidden once, not on every frame.
     */
    var isWaitingForCamera = true
    /**
     * Snapshot taken in `setupViews`, compared in `onClick` to decide whether to notify.
     */
    var lastShowCompare = false

    fun animateCardIn() {
        requireView().findViewById<MaterialCardView>(ViewIds.cardViewEdit).animate()
            .translationY(0f)
            .setDuration(120)
            .setStartDelay(200)
            .setInterpolator(AccelerateInterpolator())
            .start()
    }

    fun setupViews() {
        // Remember the compare state on entry so a change can be reported on completion
        lastShowCompare = mCameraParam.showCompare

        // Runs before the listeners below are attached, so setting the radio buttons here does not
        // fire `onCheckedChanged`.
        syncUiWithBeautyState()
        animateCardIn()

        requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarBrighten).setOnSeekBarChangeListener(this@BeautySettingsFragment)
        requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarSmooth).setOnSeekBarChangeListener(this@BeautySettingsFragment)
        requireView().findViewById<AppCompatRadioButton>(ViewIds.rbBeautyOn).setOnCheckedChangeListener(this)
        requireView().findViewById<AppCompatRadioButton>(ViewIds.rbBeautyOff).setOnCheckedChangeListener(this)
        requireView().findViewById<MaterialButton>(ViewIds.btRestore).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(ViewIds.btComplete).setOnClickListener(this)
    }

    fun syncUiWithBeautyState() {
        requireView().findViewById<AppCompatRadioButton>(ViewIds.rbBeautyOn).isChecked = SettingsHolder.settings.isOpenBeauty
        // Off is derived from On, so exactly one of the two starts checked.
        requireView().findViewById<AppCompatRadioButton>(ViewIds.rbBeautyOff).isChecked = !requireView().findViewById<AppCompatRadioButton>(ViewIds.rbBeautyOn).isChecked
        val smooth = SettingsHolder.settings.smoothIntensity
        val brighten = SettingsHolder.settings.brightenIntensity
        // Settings hold 0 to 1 floats, the bars show 0 to 100; 0.355 becomes 35.5 and truncates to
        // 35.
        requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarSmooth).progress = (smooth * 100).toInt()
        requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarBrighten).progress = (brighten * 100).toInt()
        requireView().findViewById<AppCompatTextView>(ViewIds.tvBrighten).text = getString(R.string.li, requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarBrighten).progress.toString())
        requireView().findViewById<AppCompatTextView>(ViewIds.tvSmooth).text = getString(R.string.rt, requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarSmooth).progress.toString())
        // Compare mode follows the Off button, so with beauty off the renderer's compare is
        // enabled.
        PreviewRenderer.getInstance().enableCompare(requireView().findViewById<AppCompatRadioButton>(ViewIds.rbBeautyOff).isChecked)
        // Pushes the stored intensities into the camera parameters so the preview matches the
        // bars.
        mCameraParam.beauty.apply {
            beautyIntensity = smooth
            complexionIntensity = brighten
        }
    }

    fun setupCamera() {
        val helper = BeautyCameraHelper(requireActivity(), requireView().findViewById<UVCCameraTextureView>(ViewIds.textureView), object : CameraListener {
            override fun onVLCameraPreview(data: ByteArray?) {
                // Hide the waiting placeholder once the first preview frame arrives
                if (isWaitingForCamera) {
                    isWaitingForCamera = false
                    // The frame callback only flips the flag; the view change is posted to the UI
                    // thread. If `activity` is null the flag is still cleared and the placeholder
                    // stays visible.
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            requireView().findViewById<AppCompatImageView>(ViewIds.ivWaitCamera).visibility = View.GONE
                        }
                    })
                }
            }
        })
        // The helper receives the view lifecycle events, so it follows the view rather than the
        // fragment instance.
        viewLifecycleOwner.lifecycle.addObserver(helper)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The renderer is torn down only when compare is currently shown.
        if (mCameraParam.showCompare) PreviewRenderer.getInstance().destroyRenderer()
    }

    fun onBeautyProgressChanged(seekBar: SeekBar, progress: Int) {
        when (seekBar.id) {
            ViewIds.seekBarBrighten -> {
                // Progress 42 becomes 0.42, written to both the camera parameter and the settings.
                val intensity = progress / 100f
                mCameraParam.beauty.complexionIntensity = intensity
                SettingsHolder.settings.brightenIntensity = intensity
                requireView().findViewById<AppCompatTextView>(ViewIds.tvBrighten).text = getString(R.string.li, progress.toString())
            }
            ViewIds.seekBarSmooth -> {
                val intensity = progress / 100f
                mCameraParam.beauty.beautyIntensity = intensity
                SettingsHolder.settings.smoothIntensity = intensity
                requireView().findViewById<AppCompatTextView>(ViewIds.tvSmooth).text = getString(R.string.rt, progress.toString())
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
        // Only user-driven changes are applied, so progress set in `syncUiWithBeautyState` is not
        // written back.
        if (b && seekBar != null) onBeautyProgressChanged(seekBar, i)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The camera helper is created before the widgets are filled and wired.
        setupCamera()
        setupViews()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecking events are ignored; clearing the other button below fires this again with
        // false and does nothing.
        if (isChecked) {
            when (buttonView?.id) {
                ViewIds.rbBeautyOn -> {
                    requireView().findViewById<AppCompatRadioButton>(ViewIds.rbBeautyOff).isChecked = false
                    PreviewRenderer.getInstance().enableCompare(false)
                    SettingsHolder.settings.isOpenBeauty = true
                }
                ViewIds.rbBeautyOff -> {
                    requireView().findViewById<AppCompatRadioButton>(ViewIds.rbBeautyOn).isChecked = false
                    PreviewRenderer.getInstance().enableCompare(true)
                    SettingsHolder.settings.isOpenBeauty = false
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.btRestore -> {
                // Removes the three stored keys, then re-reads `SettingsHolder.settings` into the
                // widgets and camera. Listeners are attached by now, so the radio updates run
                // through `onCheckedChanged`.
                PreferenceStore.removeKey("key_b_is_open_beauty")
                PreferenceStore.removeKey("key_f_brighten_intensity")
                PreferenceStore.removeKey("key_f_smooth_intensity")
                syncUiWithBeautyState()
            }

            ViewIds.btComplete -> {
                // Notifies only if compare changed since entry; the posted value is the inverse of
                // `showCompare`, true when beauty is on.
                if (lastShowCompare != mCameraParam.showCompare) {
                    mViewModel.liveDataBeautyStatus.value = !mCameraParam.showCompare
                    LocalBroadcaster.getInstance(requireContext()).sendBroadcast(Intent("action_beauty_status"))
                }

                (activity as? SettingActivity)?.removeFragment(this)
            }
        }
    }
}
