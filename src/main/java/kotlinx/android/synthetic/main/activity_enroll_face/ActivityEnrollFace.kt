package kotlinx.android.synthetic.main.activity_enroll_face

import android.app.Activity
import android.widget.TextView
import com.dratalin.R

// Views of the enrolment layout read from outside the activity, as the Kotlin Android Extensions
// plugin exposed them (written by hand).
val Activity.tvTopHint get() = findViewById<TextView>(R.id.tvTopHint)
