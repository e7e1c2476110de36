/*
 * Shows a UVC camera preview and lets the user pick visible or infrared light with two radio
 * buttons that act as one group, each pick calling switchCamera. The camera controller is created
 * lazily and forced at the end of onViewCreated, once the view exists. The infrared choice is
 * hidden when no IR camera is found, and the quit button asks the host activity to remove this
 * fragment.
 */
package com.dratalin

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import com.google.android.material.button.MaterialButton
import com.dratalin.settings.activity.SettingActivity
import com.serenegiant.widget.UVCCameraTextureView

class CameraFragment : BaseFragment(R.layout.ck), CompoundButton.OnCheckedChangeListener {

    /**
     * Lazy because requireView and viewLifecycleOwner only work after the view is created; it is
     * first touched at the end of onViewCreated.
     */
    val mCameraHelper by lazy {
        CameraController.bindToLifecycle(
            viewLifecycleOwner, activity!!, requireView().findViewById<UVCCameraTextureView>(ViewIds.textureView),
            object : CameraListener {

                override fun onCameraOpenSuccess() {
                    // Hides the waiting image on the UI thread, since views may only be changed
                    // there.
                    activity?.runOnUiThread { requireView().findViewById<AppCompatImageView>(ViewIds.ivWaitCamera).visibility = View.GONE }
                }

                override fun onCameraError() {
                    Logger.logError("相机打开异常 ---------- ")

                }

            })
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecking the other button fires this listener again with isChecked false, and this
        // guard skips that call, so switchCamera runs once per pick.
        if (isChecked) {
            when (buttonView?.id) {
                ViewIds.rbVisibleLight -> {
                    requireView().findViewById<AppCompatRadioButton>(ViewIds.rbInfraredLight).isChecked = false
                    mCameraHelper.switchCamera()
                }

                ViewIds.rbInfraredLight -> {
                    requireView().findViewById<AppCompatRadioButton>(ViewIds.rbVisibleLight).isChecked = false
                    mCameraHelper.switchCamera()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatRadioButton>(ViewIds.rbVisibleLight).setOnCheckedChangeListener(this)
        requireView().findViewById<AppCompatRadioButton>(ViewIds.rbInfraredLight).setOnCheckedChangeListener(this)

        requireView().findViewById<MaterialButton>(ViewIds.btQuit).setOnClickListener {
            activity?.cast<SettingActivity>()?.removeFragment(this)
        }

        // Without an IR camera, both the infrared button and its background are hidden, leaving
        // only visible light.
        if (!DeviceUtils2.isExistIRCamera()) {
            requireView().findViewById<View>(ViewIds.viewBgInfraredLight).visibility = View.GONE
            requireView().findViewById<AppCompatRadioButton>(ViewIds.rbInfraredLight).visibility = View.GONE
        }

        // Forces the lazy controller to be created now.
        mCameraHelper
    }
}
