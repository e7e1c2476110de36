/*
 * Fragment properties that all go through SyntheticViews.find. They read null whenever the
 * fragment has no view, which means before onCreateView returns and after onDestroyView. Nothing
 * is cached, so each access searches the tree again. Callers that touch them from callbacks that
 * can outlive the view need a safe call.
 */
package kotlinx.android.synthetic.main.b3

import android.view.SurfaceView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dratalin.R
import com.serenegiant.widget.UVCCameraTextureView
import kotlinx.android.synthetic.main.SyntheticViews

// Views of layout b3, as the Kotlin Android Extensions plugin exposed them (written by hand).
val Fragment.btBigSetting get() = SyntheticViews.find<Button>(this, R.id.btBigSetting)
/**
 * btName and btNumber are fetched as TextView, unlike btBigSetting's Button. Any TextView subclass
 * in the layout, Button included, satisfies that type.
 */
val Fragment.btName get() = SyntheticViews.find<TextView>(this, R.id.btName)
val Fragment.btNumber get() = SyntheticViews.find<TextView>(this, R.id.btNumber)
val Fragment.ivCamera get() = SyntheticViews.find<ImageView>(this, R.id.ivCamera)
val Fragment.ivNetwork get() = SyntheticViews.find<ImageView>(this, R.id.ivNetwork)
val Fragment.ivPreview get() = SyntheticViews.find<ImageView>(this, R.id.ivPreview)
val Fragment.ivQrContent get() = SyntheticViews.find<ImageView>(this, R.id.ivQrContent)
val Fragment.ivSetting get() = SyntheticViews.find<ImageView>(this, R.id.ivSetting)
val Fragment.scanSurfaceView get() = SyntheticViews.find<SurfaceView>(this, R.id.scanSurfaceView)
/**
 * An id bound to a different class than the one named here fails only when the caller uses the
 * result.
 */
val Fragment.surfaceView get() = SyntheticViews.find<UVCCameraTextureView>(this, R.id.surfaceView)
val Fragment.tvCompanyName get() = SyntheticViews.find<TextView>(this, R.id.tvCompanyName)
val Fragment.tvDeviceNo get() = SyntheticViews.find<TextView>(this, R.id.tvDeviceNo)
val Fragment.tvHint get() = SyntheticViews.find<TextView>(this, R.id.tvHint)
val Fragment.tvPersonnelInfo get() = SyntheticViews.find<TextView>(this, R.id.tvPersonnelInfo)
val Fragment.tvTime get() = SyntheticViews.find<TextView>(this, R.id.tvTime)
val Fragment.tvVersionInfo get() = SyntheticViews.find<TextView>(this, R.id.tvVersionInfo)
