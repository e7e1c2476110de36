/*
 * Declares QrInfo storage operations: lookup by id, insert, delete and clearing all rows.
 */
package com.dratalin

interface QrInfoDao {

    fun getQrInfoById(id: Int): QrInfo?

    fun insert(qrInfo: QrInfo):Long

    fun delete(qrInfo: QrInfo):Int

    fun clearTable()
}
