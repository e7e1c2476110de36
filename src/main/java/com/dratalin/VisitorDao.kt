/*
 * Data-access contract for visitor records: inserts, paged and counted reads, a lookup by id
 * number, deletes by user or validity period, and a full clear.
 */
package com.dratalin

import androidx.lifecycle.LiveData

interface VisitorDao {

    fun insert(visitorInfo: VisitorInfo?): Long

    fun getLiveDataCount(): LiveData<Int?>?

    fun getVisitor(offset: Int, limit: Int): List<VisitorInfo?>?

    val count: Long

    fun clearTable()

    fun getVisitorInfoByIdNumber(idNumber: String?): VisitorInfo?

    fun deleteByUserId(userId: String?): Int

    fun deleteByValidityPeriod(validityPeriod: String?): Int
}
