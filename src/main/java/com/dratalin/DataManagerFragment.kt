/*
 * Shows one data type at a time in a paged list, filtered by time, with multi-select delete,
 * search, adding people and USB import or export. The spinner position is the single source of the
 * type. Every change of type or time leaves select mode and calls loadData, which takes LiveData
 * from RecordListViewModel and hands it to RecordListBinder. The binder reports each new adapter
 * through onAdapterSet, where the selection callback and the current mode are reapplied. View
 * lookups go through a cache that onDestroyView empties, so a recreated view never gets views of
 * the old one.
 */
package com.dratalin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.repo.bean.PassRecord
import com.dratalin.settings.activity.ActivityEnrollFace
import com.dratalin.settings.activity.SearchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 设置第 4 页：数据管理。按类型（人员、通行记录、陌生人记录、二维码记录、参观者、访客）和时间分页列出数据，
 * 可多选删除、搜索、添加人员。
 */
class DataManagerFragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to the fragment, so it survives view recreation, while mAdapter and the binder do
     * not.
     */
    val mViewModel: RecordListViewModel by viewModels()

    // 时间筛选，-1 表示不限
    var startTime: Long = -1L
    var endTime: Long = -1L

    /**
     * Filled lazily by `_$_findCachedViewById` and valid only for the current view.
     */
    private val mFindViewCache = HashMap<Int, View>()

    /**
     * Created in onViewCreated and dropped in onDestroyView; loadData does nothing while it is
     * null.
     */
    private var mRecordListBinder: RecordListBinder? = null

    private var mAdapter: BaseRecordAdapter<*, *>? = null

    /**
     * Kept across reloads and applied to each new adapter in onAdapterSet.
     */
    private var mIsSelectMode = false

    /**
     * Shows a chosen bound to the minute in the start and end fields.
     */
    private val mDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }

    private val mSelectDateUtils by lazy { SelectDateUtils() }

    /**
     * 选中数量变化：删除按钮显示选中数，全选框跟随是否全部选中
     */
    val selectCallback: (Int) -> Unit = { count ->
        (`_$_findCachedViewById`(ViewIds.btDelete) as? TextView)?.text =
            if (count > 0) getString(R.string.data_delete_selected, count) else getString(R.string.b_)
        (`_$_findCachedViewById`(ViewIds.checkBox) as? CheckBox)?.let { checkBox ->
            val total = mAdapter?.currentList?.size ?: 0
            // The listener is detached while the box is updated, so setting it doesn't call
            // selectAll and rewrite every row. For example, 10 of 10 rows selected checks the box,
            // and an empty list never checks it.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = total > 0 && count == total
            checkBox.setOnCheckedChangeListener { _, isChecked -> selectAll(isChecked) }
        }
    }

    fun `_$_findCachedViewById`(id: Int): View? {
        // A miss looks the view up and caches it. A null result isn't cached, so the same id is
        // looked up again next time.
        return mFindViewCache[id] ?: view?.findViewById<View>(id)?.also { mFindViewCache[id] = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_data_manager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rvList = `_$_findCachedViewById`(ViewIds.rvList) as RecyclerView
        rvList.layoutManager = LinearLayoutManager(requireContext())
        // The binder is given viewLifecycleOwner, which ends at onDestroyView rather than with the
        // fragment.
        mRecordListBinder = RecordListBinder(rvList, viewLifecycleOwner, requireActivity())

        (`_$_findCachedViewById`(ViewIds.spinnerDataType) as AppCompatSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Leaving select mode first clears the selection, so it never carries from one
                    // type to the next.
                    exitSelectMode()
                    loadData(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        // These views all share onClick, which dispatches on the view id.
        for (id in intArrayOf(ViewIds.etStartTime, ViewIds.etEndTime, ViewIds.btSearch, ViewIds.btAdd,
            ViewIds.btSelected, ViewIds.btDelete, ViewIds.btImportOrExport)) {
            `_$_findCachedViewById`(id)?.setOnClickListener(this)
        }
        // 长按清除时间条件
        `_$_findCachedViewById`(ViewIds.etStartTime)?.setOnLongClickListener { changeTime(true, -1L); true }
        `_$_findCachedViewById`(ViewIds.etEndTime)?.setOnLongClickListener { changeTime(false, -1L); true }
        (`_$_findCachedViewById`(ViewIds.checkBox) as CheckBox).setOnCheckedChangeListener { _, isChecked -> selectAll(isChecked) }
        // Initial load of whichever type the spinner currently holds, with both bounds unset.
        loadData(dataType())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache and dropping the binder and adapter means nothing keeps the destroyed
        // view's RecyclerView.
        mFindViewCache.clear()
        mRecordListBinder = null
        mAdapter = null
    }

    /**
     * The spinner position is the type number for loadData, importOrExport and SearchActivity: 0
     * personnel, 1 pass records, 2 stranger records, 3 QR records, and 4 and 5 the two visitor
     * kinds.
     */
    private fun dataType() = (`_$_findCachedViewById`(ViewIds.spinnerDataType) as AppCompatSpinner).selectedItemPosition

    private fun loadData(type: Int) {
        val binder = mRecordListBinder ?: return
        // The ViewModel data is first cast to an untyped paged list, then narrowed to each type's
        // element class in the when below.
        val data: LiveData<PagedListAny>? = TimeUtils.cast(mViewModel.getData<Any>(type, startTime, endTime))
        // Shows the list size each time the list changes; a null list shows 0.
        val onDataChanged: (PagedList<*>?) -> Unit = { list ->
            (`_$_findCachedViewById`(ViewIds.tvTotalPersonnel) as? TextView)?.text =
                getString(R.string.data_total, list?.size ?: 0)
        }
        // Called when the binder installs an adapter. The new adapter gets the selection callback
        // and shows or hides its boxes to match mIsSelectMode.
        val onAdapterSet: (BaseRecordAdapter<*, *>) -> Unit = { adapter ->
            mAdapter = adapter
            adapter.selectCallback = selectCallback
            if (mIsSelectMode) adapter.showSelected() else adapter.hideSelected()
        }
        when (type) {
            0 -> binder.observerPersonnelData(TimeUtils.cast<LiveData<PagedList<PersonnelInfo>?>>(data), mIsSelectMode, onDataChanged, onAdapterSet)
            1 -> binder.observerPassRecord(TimeUtils.cast<LiveData<PagedList<PassRecord>?>>(data), mIsSelectMode, onDataChanged, onAdapterSet)
            2 -> binder.observerStrangerRecord(TimeUtils.cast<LiveData<PagedList<VerificationInfo>?>>(data), mIsSelectMode, onDataChanged, onAdapterSet)
            3 -> binder.observerQRCodeRecord(TimeUtils.cast<LiveData<PagedList<QrVisitRecord>?>>(data), mIsSelectMode, onDataChanged, onAdapterSet)
            // Positions 4 and 5 share one record class and one binder call.
            4, 5 -> binder.observerIDCardRecord(TimeUtils.cast<LiveData<PagedList<VisitorRecord>?>>(data), mIsSelectMode, onDataChanged, onAdapterSet)
        }
    }

    private fun changeTime(isStart: Boolean, time: Long) {
        // A value of -1 removes that bound from the query.
        if (isStart) startTime = time else endTime = time
        val textView = `_$_findCachedViewById`(if (isStart) ViewIds.etStartTime else ViewIds.etEndTime) as? TextView
        // For example, -1 from a long press empties the field, and any other value shows the
        // formatted minute.
        textView?.text = if (time == -1L) "" else mDateFormat.format(time)
        exitSelectMode()
        loadData(dataType())
    }

    private fun selectAll(isChecked: Boolean) {
        val adapter = mAdapter ?: return
        var count = 0
        for (item in adapter.currentList) {
            when (item) {
                is PersonnelInfo -> item.isSelected = isChecked
                is PassRecord -> item.isSelected = isChecked
                is VerificationInfo -> item.isSelected = isChecked
                is QrVisitRecord -> item.isSelected = isChecked
                is VisitorRecord -> item.isSelected = isChecked
            }
            // Every loaded row counts when checking, so checking 25 rows gives 25, and unchecking
            // always gives 0.
            if (isChecked) count++
        }
        adapter.selectedCount = count
        // showSelected runs even when unchecking, which is why exitSelectMode calls hideSelected
        // right after selectAll(false).
        adapter.showSelected()
        selectCallback(count)
    }

    private fun exitSelectMode() {
        // Guarded, so leaving when not in select mode does nothing and leaves selections
        // untouched.
        if (mIsSelectMode) {
            mIsSelectMode = false
            `_$_findCachedViewById`(ViewIds.checkBox)?.visibility = View.GONE
            // Selections are cleared before the boxes are hidden, so no hidden row stays marked
            // for deletion.
            selectAll(false)
            mAdapter?.hideSelected()
        }
    }

    private fun deleteData() {
        // DeleteSelectedTask needs an element type of Any; without an adapter the dialog isn't
        // shown at all.
        val adapter = TimeUtils.cast<BaseRecordAdapter<Any, *>>(mAdapter) ?: return
        AlertDialog.Builder(requireActivity())
            .setMessage(if (adapter.selectedCount == 0) R.string.m3 else R.string.co)
            .setNegativeButton(R.string.b9) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.b_) { _, _ ->
                val task = DeleteSelectedTask(adapter.currentList.size, this, adapter)
                // Runs in the fragment's lifecycle scope. The toast is posted back on Main, where
                // result 0 picks one message and any other value the other.
                lifecycleScope.launch(Dispatchers.IO) {
                    val result = task.invoke()
                    withContext(Dispatchers.Main) {
                        toast(if (result == 0) R.string.j0 else R.string.dp)
                    }
                }
            }
            .show()
    }

    /**
     * U 盘导入人员，或把当前类型的数据导出到 U 盘（记录可选是否带照片），文件夹和表格以数据类型命名
     */
    private fun importOrExport(itemId: Int) {
        // Import exists only in the personnel menu and needs no type or columns.
        if (itemId == ViewIds.menu_import_personnel) {
            UsbFaceImporter(requireActivity() as BaseActivity).importFaceFromUsb()
            return
        }
        val type = dataType()
        // Every menu item except records-only exports photos as well.
        val photos = itemId != ViewIds.menu_export_records_only
        // Each type picks its exporter, its column-name array, and how many trailing columns hold
        // photos.
        val (exporter, columns, photoColumns) = when (type) {
            0 -> Triple(FaceDataExporter(), R.array.usb_columns_personnel, 0)
            // Types 1 and 2 share one exporter, with the flag true only for type 2.
            1, 2 -> Triple(ExportVerificationRecordHelper(type == 2, photos), R.array.usb_columns_records, 1)
            3 -> Triple(QrRecordExporter(photos), R.array.usb_columns_qr, 1)
            else -> Triple(VisitorExportExporter(5 - type, photos), R.array.usb_columns_visitor, 2)
        }
        val name = resources.getStringArray(R.array.data_types)[type]
        // Without photos the trailing photo columns are dropped: visitor columns lose their last 2
        // names, records their last 1, and personnel none.
        val colName = resources.getStringArray(columns).dropLast(if (photos) 0 else photoColumns).toTypedArray()
        // Sheet, file, folder and title all derive from the type's name, so a type named X writes
        // X.xls.
        exporter.exportFaceToUDisk(requireContext(), ExportDataHelper.ExportInfo(name, "$name.xls", "PIC", colName, name))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.etStartTime, ViewIds.etEndTime -> {
                // Captured before the dialog opens, so the callback knows which bound to set.
                val isStart = v?.id == ViewIds.etStartTime
                mSelectDateUtils.showSelectDateDialog(requireContext()) { year, month, day, hour, minute ->
                    val calendar = Calendar.getInstance().apply {
                        set(year, month, day, hour, minute, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    // Seconds and milliseconds are zeroed, so a bound falls exactly on the chosen
                    // minute.
                    changeTime(isStart, calendar.timeInMillis)
                }
            }
            // Search opens on the type currently shown.
            ViewIds.btSearch -> startActivity(SearchActivity.prepareIntent(requireContext(), dataType()))
            // 默认编号由录入界面从数据库中最后一个 "DL" 编号往后排
            ViewIds.btAdd -> startActivity(ActivityEnrollFace.prepareIntent(requireContext(), ""))
            // Entering select mode only shows the boxes; leaving it also clears every selection.
            ViewIds.btSelected -> {
                if (mIsSelectMode) {
                    exitSelectMode()
                } else {
                    mIsSelectMode = true
                    `_$_findCachedViewById`(ViewIds.checkBox)?.visibility = View.VISIBLE
                    mAdapter?.showSelected()
                }
            }
            ViewIds.btDelete -> deleteData()
            // Personnel gets its own menu, the only one with the import item.
            ViewIds.btImportOrExport -> DialogUtil.showPopupMenu(requireContext(), v!!,
                if (dataType() == 0) R.menu.data_usb_personnel else R.menu.data_usb_records) { importOrExport(it.itemId); true }
        }
    }
}

/**
 * The untyped form loadData first casts the ViewModel data to.
 */
private typealias PagedListAny = PagedList<Any>?
