/*
 * Each property searches the activity's current view tree on every access. A read before
 * setContentView, or on an activity showing a different layout, yields null. The generic argument
 * is only asserted, so an id bound to another widget class fails with ClassCastException at the
 * caller. Activity.tvTopHint is also declared in the activity_enroll_face package, so only one of
 * the two can be imported under that name.
 */
package kotlinx.android.synthetic.main.a8

import android.app.Activity
import android.view.SurfaceView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.dratalin.R
import com.serenegiant.widget.UVCCameraTextureView

// Views of layout a8, as the Kotlin Android Extensions plugin exposed them (written by hand).
val Activity.btExit get() = findViewById<Button>(R.id.btExit)
val Activity.btStartEnroll get() = findViewById<Button>(R.id.btStartEnroll)
val Activity.clParent get() = findViewById<ConstraintLayout>(R.id.clParent)
val Activity.etName get() = findViewById<EditText>(R.id.etName)
val Activity.etNumber get() = findViewById<EditText>(R.id.etNumber)
val Activity.ivAvatar get() = findViewById<ImageView>(R.id.ivAvatar)
val Activity.ivBigPreview get() = findViewById<ImageView>(R.id.ivBigPreview)
val Activity.previewBigPictureSwitch get() = findViewById<SwitchCompat>(R.id.previewBigPictureSwitch)
val Activity.rbCustom get() = findViewById<RadioButton>(R.id.rbCustom)
val Activity.rbDefault get() = findViewById<RadioButton>(R.id.rbDefault)
val Activity.rgNumber get() = findViewById<RadioGroup>(R.id.rgNumber)
val Activity.scanSurfaceView get() = findViewById<SurfaceView>(R.id.scanSurfaceView)
/**
 * surfaceView is the UVCCameraTextureView, while scanSurfaceView is the platform SurfaceView.
 */
val Activity.surfaceView get() = findViewById<UVCCameraTextureView>(R.id.surfaceView)
val Activity.tvTopHint get() = findViewById<TextView>(R.id.tvTopHint)
val Activity.tvValidityPeriod get() = findViewById<TextView>(R.id.tvValidityPeriod)
