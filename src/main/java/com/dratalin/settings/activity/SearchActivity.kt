/*
 * A search screen that lists records matching a text query and a data type picked in a spinner.
 * Typing restarts a 500 ms delayed runnable on a shared handler, while picking a spinner item
 * searches at once; both paths read the current query and end in performSearch. That method
 * empties the list when the query is blank. Otherwise it asks the view model for results of that
 * type and hands them to the record binder, along with a callback that scrolls the list back to
 * the top.
 */
package com.dratalin.settings.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.SearchView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SearchView.SearchAutoComplete
import androidx.appcompat.widget.Toolbar
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.AppHandlerHolder
import com.dratalin.BaseActivity
import com.dratalin.ColorHelper
import com.dratalin.DeviceUtils
import androidx.recyclerview.widget.ListAdapter
import com.dratalin.R
import com.dratalin.RecordListBinder
import com.dratalin.TimeUtils
import com.dratalin.VisitorSearchViewModel
import com.dratalin.ViewIds

class SearchActivity : BaseActivity() {

    private val mViewModel: VisitorSearchViewModel by viewModels()

    /**
     * Lazy, so the RecyclerView is looked up only after setContentView has inflated the layout;
     * the binder is built on the first non-blank search.
     */
    private val mRecordListHelper: RecordListBinder by lazy {
        RecordListBinder(findViewById(ViewIds.rvList), this, this)
    }

    /**
     * The paged list argument is ignored; the scroll to the first row is posted 50 ms later
     * instead of being run directly.
     */
    private val scrollToTopCallback: (PagedList<*>?) -> Unit = {
        findViewById<RecyclerView>(ViewIds.rvList)?.postDelayed({
            findViewById<RecyclerView>(ViewIds.rvList)?.scrollToPosition(0)
        }, 50)
    }

    /**
     * Reads the query and spinner position when it runs, not when it is posted, so a debounced
     * search always uses the latest text. runOnUiThread keeps the view access on the main thread.
     */
    private val mSearchRunnable: Runnable by lazy {
        Runnable {
            runOnUiThread {
                val query = findViewById<SearchView>(ViewIds.searchView).query.toString()
                val dataType = findViewById<AppCompatSpinner>(ViewIds.spinnerDataType).selectedItemPosition
                performSearch(query, dataType)
            }
        }
    }

    companion object IntentFactory {
        /**
         * The type is stored under "key_data_type" and read back in setupViews as the spinner's
         * starting position. That position then selects a branch in performSearch.
         */
        fun prepareIntent(context: Context, type: Int): Intent {
            return Intent(context, SearchActivity::class.java).apply {
                putExtra("key_data_type", type)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a6)

        setupViews()
    }

    private fun setupViews() {
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(ViewIds.toolbar)?.setNavigationOnClickListener { finish() }

        val searchView = findViewById<SearchView>(ViewIds.searchView)
        val showText: AutoCompleteTextView? = searchView?.findViewById<SearchAutoComplete>(R.id.iu)
        showText?.setHintTextColor(ColorHelper.getColor(this, R.color.d4))
        showText?.setTextColor(ColorHelper.getColor(this, R.color.dp))
        showText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.d4))

        // Expands the search view so the text field is open as soon as the screen appears.
        findViewById<SearchView>(ViewIds.searchView).onActionViewExpanded()
        // Collapse the built-in magnifier icon of the search field
        val searchIconId = resources.getIdentifier("android:id/search_mag_icon", null, null)
        val searchIcon = findViewById<SearchView>(ViewIds.searchView).findViewById<View>(searchIconId)
        searchIcon?.layoutParams = LinearLayout.LayoutParams(0, 0)
        searchIcon?.visibility = View.GONE

        findViewById<RecyclerView>(ViewIds.rvList).layoutManager = LinearLayoutManager(this)
        // Every scroll state change, including the start of a drag, hides the soft keyboard.
        findViewById<RecyclerView>(ViewIds.rvList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                DeviceUtils.hideSoftKeyboard(this@SearchActivity)
            }
        })

        // Falls back to 0, the first type, when the extra is absent.
        val initialType = intent.getIntExtra("key_data_type", 0)
        findViewById<AppCompatSpinner>(ViewIds.spinnerDataType).setSelection(initialType)
        findViewById<AppCompatSpinner>(ViewIds.spinnerDataType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Picking a type is not debounced; it searches immediately with whatever text is
                // in the field.
                performSearch(findViewById<SearchView>(ViewIds.searchView).query.toString(), position)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        findViewById<SearchView>(ViewIds.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submit does nothing extra, because searches are driven only by text changes.
            override fun onQueryTextSubmit(query: String?): Boolean = false
            override fun onQueryTextChange(newText: String?): Boolean {
                // Debounce: restart the delayed search on every change
                AppHandlerHolder.Singleton.instance.run {
                    // Removing before posting keeps at most one pending run. For example,
                    // keystrokes 200 ms apart keep pushing the search back, and it runs once 500
                    // ms pass with no change.
                    removeCallback(mSearchRunnable)
                    postDelayed(500, mSearchRunnable)
                }
                return false
            }
        })
    }

    private fun performSearch(query: String?, dataType: Int) {
        // Null, empty and whitespace-only queries all land here; submitting a null list empties
        // the current adapter.
        if (query.isNullOrBlank()) {
            findViewById<RecyclerView>(ViewIds.rvList).adapter?.let { 
                (TimeUtils.cast(it) as ListAdapter<*, *>?)?.submitList(null)
            }
            return
        }

        // Types 4 and 5 share the ID card binder, and any other value does nothing.
        when (dataType) {
            0 -> mRecordListHelper.observerPersonnelData(mViewModel.search(dataType, query), false, scrollToTopCallback)
            1 -> mRecordListHelper.observerPassRecord(mViewModel.search(dataType, query), false, scrollToTopCallback)
            2 -> mRecordListHelper.observerStrangerRecord(mViewModel.search(dataType, query), false, scrollToTopCallback)
            3 -> mRecordListHelper.observerQRCodeRecord(mViewModel.search(dataType, query), false, scrollToTopCallback)
            4, 5 -> mRecordListHelper.observerIDCardRecord(mViewModel.search(dataType, query), false, scrollToTopCallback)
        }
    }
}
