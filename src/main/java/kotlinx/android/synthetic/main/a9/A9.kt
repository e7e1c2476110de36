/*
 * Activity properties for six views, each resolved by findViewById at every read and null when the
 * current layout lacks the id.
 */
package kotlinx.android.synthetic.main.a9

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dratalin.R

// Views of layout a9, as the Kotlin Android Extensions plugin exposed them (written by hand).
val Activity.flParent get() = findViewById<FrameLayout>(R.id.flParent)
val Activity.ivFillet get() = findViewById<ImageView>(R.id.ivFillet)
val Activity.progressBar get() = findViewById<ProgressBar>(R.id.progressBar)
/**
 * splash is typed as plain View, so callers needing a subclass must cast it themselves.
 */
val Activity.splash get() = findViewById<View>(R.id.splash)
val Activity.tvBottomHint get() = findViewById<TextView>(R.id.tvBottomHint)
val Activity.tvLabel get() = findViewById<TextView>(R.id.tvLabel)
