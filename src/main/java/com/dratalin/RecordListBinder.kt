/*
 * Binds one paged record source at a time to a shared RecyclerView and picks an adapter by record
 * kind. Each observer method first drops observers from the previously bound LiveData and then
 * observes the new one. The first emission lazily creates that kind's adapter and installs it
 * through replaceAdapter, and every emission submits the list and reports it. replaceAdapter
 * clears the cache field of the adapter it displaces, so going back to an earlier kind builds a
 * new adapter.
 */
package com.dratalin

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.repo.bean.PassRecord

class RecordListBinder(private var recyclerView: RecyclerView?, private val owner: LifecycleOwner, private val activity: Activity) {
    /**
     * One cached adapter per record kind; each stays null until its source first emits and goes
     * back to null once another adapter displaces it.
     */
    private var qrCodeAdapter: VisitRecordAdapter? = null
    private var passRecordAdapter: PassRecordAdapter? = null
    private var idCardAdapter: VisitorRecordAdapter? = null
    private var strangerAdapter: StrangerRecordAdapter? = null
    var mPersonnelInfoAdapter: PersonnelAdapter? = null
    /**
     * The LiveData now feeding the list; when a different source is bound, its observers for owner
     * are removed.
     */
    private var currentData: LiveData<*>? = null

    private fun replaceLiveData(data: LiveData<PagedList<*>?>?) {
        if (currentData != data) {
            currentData?.removeObservers(owner)
        }
        currentData = data
    }

    //绑定身份证记录数据
    fun observerIDCardRecord(
        data: LiveData<PagedList<VisitorRecord>?>?, selectable: Boolean = false,
        onDataChanged: ((PagedList<*>?) -> Unit)? = null,
        onAdapterSet: ((BaseRecordAdapter<*, *>) -> Unit)? = null
    ) {
        if (data != null) {
            // Runs before observe so the old source stops driving adapters once the new one is
            // attached.
            replaceLiveData(TimeUtils.cast(data))
            data.observe(owner) { state ->
                if (idCardAdapter == null) {
                    idCardAdapter = VisitorRecordAdapter(activity, selectable)
                    replaceAdapter(idCardAdapter!!, onAdapterSet)
                }
                idCardAdapter!!.submitList(TimeUtils.cast(state))
                onDataChanged?.invoke(state)
            }
        }
    }

    //绑定放行记录数据
    fun observerPassRecord(
        data: LiveData<PagedList<PassRecord>?>?, selectable: Boolean = false,
        onDataChanged: ((PagedList<*>?) -> Unit)? = null,
        onAdapterSet: ((BaseRecordAdapter<*, *>) -> Unit)? = null
    ) {
        if (data != null) {
            replaceLiveData(TimeUtils.cast(data))
            data.observe(owner) { state ->
                if (passRecordAdapter == null) {
                    passRecordAdapter = PassRecordAdapter(activity, selectable)
                    replaceAdapter(passRecordAdapter!!, onAdapterSet)
                }
                passRecordAdapter!!.submitList(TimeUtils.cast(state))
                onDataChanged?.invoke(state)
            }
        }
    }

    fun observerPersonnelData(
        data: LiveData<PagedList<PersonnelInfo>?>?,
        selectable: Boolean = false,
        onDataChanged: ((PagedList<*>?) -> Unit)? = null,
        onAdapterSet: ((BaseRecordAdapter<*, *>) -> Unit)? = null
    ) {
        // A null source returns at once and leaves the bound LiveData and adapter as they were.
        if (data == null) return
        replaceLiveData(TimeUtils.cast(data))
        data.observe(owner) { state ->
            if (mPersonnelInfoAdapter == null) {
                mPersonnelInfoAdapter = PersonnelAdapter(activity, selectable)
                replaceAdapter(mPersonnelInfoAdapter!!, onAdapterSet)
            }
            mPersonnelInfoAdapter!!.submitList(TimeUtils.cast(state))
            onDataChanged?.invoke(state)
        }
    }

    fun observerQRCodeRecord(
        data: LiveData<PagedList<QrVisitRecord>?>?, selectable: Boolean = false,
        onDataChanged: ((PagedList<*>?) -> Unit)? = null,
        onAdapterSet: ((BaseRecordAdapter<*, *>) -> Unit)? = null
    ) {
        if (data != null) {
            replaceLiveData(TimeUtils.cast(data))
            data.observe(owner) { state ->
                if (qrCodeAdapter == null) {
                    qrCodeAdapter = VisitRecordAdapter(activity, selectable)
                    replaceAdapter(qrCodeAdapter!!, onAdapterSet)
                }
                qrCodeAdapter!!.submitList(TimeUtils.cast(state))
                onDataChanged?.invoke(state)
            }
        }
    }

    fun observerStrangerRecord(
        data: LiveData<PagedList<VerificationInfo>?>?, selectable: Boolean = false,
        onDataChanged: ((PagedList<*>?) -> Unit)? = null,
        onAdapterSet: ((BaseRecordAdapter<*, *>) -> Unit)? = null
    ) {
        if (data != null) {
            replaceLiveData(TimeUtils.cast(data))
            data.observe(owner) { state ->
                if (strangerAdapter == null) {
                    strangerAdapter = StrangerRecordAdapter(activity, selectable)
                    replaceAdapter(strangerAdapter!!, onAdapterSet)
                }
                strangerAdapter!!.submitList(TimeUtils.cast(state))
                onDataChanged?.invoke(state)
            }
        }
    }

    // Adapters of the same kind (ID card / pass records vs. the rest) are swapped, otherwise replaced
    private fun replaceAdapter(rh: BaseRecordAdapter<*, *>, onAdapterSet: ((BaseRecordAdapter<*, *>) -> Unit)?) {
        // Pass and ID-card adapters form one group, and every other adapter forms the other.
        val nowId = rh is PassRecordAdapter || rh is VisitorRecordAdapter
        val recordId: Boolean
        // Matches the attached adapter against the cached ones by equality and clears that field.
        // With nothing attached, the adapter is null, so the first null field matches: with an
        // empty cache that is the personnel branch, which gives recordId false.
        when (recyclerView?.adapter) {
            mPersonnelInfoAdapter -> {
                mPersonnelInfoAdapter = null
                recordId = false
            }

            strangerAdapter -> {
                strangerAdapter = null
                recordId = false
            }

            qrCodeAdapter -> {
                qrCodeAdapter = null
                recordId = false
            }

            passRecordAdapter -> {
                passRecordAdapter = null
                recordId = true
            }

            idCardAdapter -> {
                idCardAdapter = null
                recordId = true
            }

            else -> {
                recordId = false
            }
        }
        // Within one group, swapAdapter with false keeps the existing views so they can be reused.
        if (recordId && nowId) {
            recyclerView?.swapAdapter(rh, false)
        } else if (!recordId && !nowId) {
            recyclerView?.swapAdapter(rh, false)
        } else {
            // Crossing groups, or binding a pass or ID-card adapter when nothing was attached,
            // uses plain assignment, which removes and recycles the previous views.
            recyclerView?.adapter = rh
        }
        onAdapterSet?.invoke(rh)
    }
}
