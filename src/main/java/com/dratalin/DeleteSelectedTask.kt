/*
 * Deletes records through the fragment's view model and returns the count the view model reports.
 * The spinner's selected position gives the data type, and the fragment's start and end times
 * bound the range for whole-range deletes. Afterwards, on the UI thread, it clears the adapter's
 * selection and reports zero selected to the fragment's callback.
 */
package com.dratalin

import androidx.appcompat.widget.AppCompatSpinner

class DeleteSelectedTask(
    private val count: Int,
    private val fragment: DataManagerFragment,
    private val adapter: BaseRecordAdapter<Any, *>
) : Function0<Int> {
    override fun invoke(): Int {
        val deletedCount = when {
            // This branch is checked first. When the selection equals the count given at
            // construction, the range delete also gets the adapter's current list.
            adapter.selectedCount == count -> fragment.mViewModel.deleteAllData(
                type = (fragment.`_$_findCachedViewById`(ViewIds.spinnerDataType) as AppCompatSpinner).selectedItemPosition,
                minTime = fragment.startTime,
                maxTime = fragment.endTime,
                data = adapter.currentList
            )

            // Nothing selected: delete the whole range, leaving the record list at its default
            adapter.selectedCount == 0 -> fragment.mViewModel.deleteAllData(
                type = (fragment.`_$_findCachedViewById`(ViewIds.spinnerDataType) as AppCompatSpinner).selectedItemPosition,
                minTime = fragment.startTime,
                maxTime = fragment.endTime
            )

            else -> fragment.mViewModel.deleteSelectedData(
                type = (fragment.`_$_findCachedViewById`(ViewIds.spinnerDataType) as AppCompatSpinner).selectedItemPosition,
                dataList = adapter.currentList,
                selectedCount = adapter.selectedCount
            )
        }
        // If the fragment has no activity, the selection is not reset, but the count is still
        // returned.
        fragment.activity?.runOnUiThread {
            adapter.selectedCount = 0
            fragment.selectCallback.invoke(0)
        }
        return deletedCount
    }
}
