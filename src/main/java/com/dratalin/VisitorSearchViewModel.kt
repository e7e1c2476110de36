/*
 * Supports a search screen by turning a type code and a keyword into paged LiveData from the app
 * database. Types 0 to 5 select personnel, pass records, stranger records, QR visit records, and
 * visitor records with flag 1 or 0; any other code gives null. The last type, keyword and result
 * are cached, so repeating the same query reuses the existing LiveData instead of building a new
 * one.
 */
package com.dratalin

import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.dratalin.repo.bean.PassRecord
import com.dratalin.repo.db.AppDatabase

class VisitorSearchViewModel : BaseViewModel() {
    /**
     * Paging config shared by every query: pages of 15 rows, an initial load of 15, and no
     * placeholders, so the list holds only loaded items.
     */
    private val mPagedListConfig by lazy {
        PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(15)
            .setInitialLoadSizeHint(15)
            .build()
    }
    private var lastType = 0
    private var lastKeyword: String? = ""
    /**
     * Star-typed so one field can hold any of the six element types; it is returned to callers
     * through TimeUtils.cast.
     */
    private var cachedResult: LiveData<*>? = null
    
    fun <T : Any?> search(type: Int, keyword: String): LiveData<PagedList<T>?>? {
        // A cache hit needs both type and keyword to match. For example, calling search(1, "ab")
        // twice returns the first LiveData. On the first call cachedResult is null, so the initial
        // keys 0 and "" never match by mistake.
        cachedResult?.run {
            if (lastType == type && keyword == lastKeyword) {
                return TimeUtils.cast(this)
            }
        }
        // The keys are recorded before the query runs. An unknown type therefore stores its keys
        // but leaves cachedResult null, so the same call is rebuilt next time.
        lastType = type
        lastKeyword = keyword
        val instance = AppDatabase.getInstance(App.instance())
        val result = when (type) {
            0 -> {
                LivePagedListBuilder<Int, PersonnelInfo>(
                    instance
                        .personnelInfoDao()
                        .search(keyword),
                    mPagedListConfig
                ).build()
            }
            1 -> {
                LivePagedListBuilder<Int, PassRecord>(
                    instance
                        .getVerificationRecordDao()
                        .searchPassRecord(keyword),
                    mPagedListConfig
                ).build()
            }
            2 -> {
                LivePagedListBuilder<Int, VerificationRecord>(
                    instance
                        .getVerificationRecordDao()
                        .searchStrangerRecord(keyword),
                    mPagedListConfig
                ).build()
            }
            3 -> {
                LivePagedListBuilder<Int, QrVisitRecord>(
                    instance
                        .qrVisitRecordDao()
                        .search(keyword),
                    mPagedListConfig
                ).build()
            }
            4 -> {
                LivePagedListBuilder<Int, VisitorRecord>(
                    instance
                        .getVisitorRecordDao()
                        .search(keyword, 1),
                    mPagedListConfig
                ).build()
            }
            5 -> {
                LivePagedListBuilder<Int, VisitorRecord>(
                    instance
                        .getVisitorRecordDao()
                        .search(keyword, 0),
                    mPagedListConfig
                ).build()
            }
            else -> null
        }
        this.cachedResult = result?.let { TimeUtils.cast(it) }
        return result?.let { TimeUtils.cast(it) }
    }

}
