/*
 * Each property calls findViewById on every read, with no caching, and yields null before
 * setContentView or when the layout lacks the id.
 */
package kotlinx.android.synthetic.main.a3

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.dratalin.R

// Views of layout a3, as the Kotlin Android Extensions plugin exposed them (written by hand).
val Activity.etValue get() = findViewById<EditText>(R.id.etValue)
val Activity.ivClear get() = findViewById<ImageView>(R.id.ivClear)
val Activity.toolbar get() = findViewById<Toolbar>(R.id.toolbar)
