package kotlinx.android.synthetic.main.d4

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.R
import kotlinx.android.synthetic.main.SyntheticViews

// Views of layout d4, as the Kotlin Android Extensions plugin exposed them (written by hand).
val Fragment.rvList get() = SyntheticViews.find<RecyclerView>(this, R.id.rvList)
