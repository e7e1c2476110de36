/*
 * IC card reader contract with no-op read and write defaults, plus a factory mapping an integer
 * type to an implementation, or null for unknown types.
 */
package com.dratalin

/**
 * IC读卡接口
 */
interface CardReaderImpl {

    fun getICCard(): String?

    fun verificationICCard(cardNumber: String): Boolean

    fun read(callback: ((cardNumber: String) -> Unit)) {}
    fun read(cardNumber: String = "", timeout: Int = 1, callback: ((cardNumber: String) -> Unit)) {}

    suspend fun queryPersonnelByICCard(cardNumber: String): PersonnelInfo?

    fun delayClearICCard(delay: Long, callback: (() -> Unit)? = null)

    fun unInit()

    /**
     * Returns false by default, reporting that writing is unsupported.
     */
    fun write(cardNumber: String): Boolean {
        return false
    }

    fun writeByteArray(bytes: ByteArray): Boolean {
        return false
    }

    companion object ICCardReaderFactory {
        fun getReadCardImpl(type: Int): CardReaderImpl? {
            return when (type) {
                1 -> WiegandReader(type)
                2 -> CardReader()
                else -> null
            }
        }

        /**
         * Write types differ from read types: 2 yields WiegandReader here but CardReader for
         * reading, and 3 yields CardReader.
         */
        fun getWriteCardImpl(type: Int): CardReaderImpl? {
            return when (type) {
                1, 2 -> WiegandReader(type)
                3 -> CardReader()
                else -> null
            }
        }
    }
}
