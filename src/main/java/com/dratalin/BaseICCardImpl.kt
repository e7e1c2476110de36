/*
 * Keeps the last read IC card number in memory, looks up personnel by card number in the app
 * database, and clears the number later or after use. When a person is found, the number is kept
 * for 10 seconds through the delayed clear. An unknown card clears it at once, and verification
 * compares and then clears. unInit cancels the pending clear.
 */
package com.dratalin

import android.util.Log
import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseICCardImpl : CardReaderImpl {

    private var icCard: String? = null
    private var job: Job? = null

    /**
     * @param cardNumber ic卡号
     */
    fun updateCardNumber(cardNumber:String? = null){
        this.icCard = cardNumber
    }

    fun setICCard(cardNumber: String?) = updateCardNumber(cardNumber)

    override suspend fun queryPersonnelByICCard(icCard: String): PersonnelInfo? {
        val personnelInfo = AppDatabase
            .getInstance(App.instance().applicationContext)
            .personnelInfoDao().getPersonnelInfoByCardNumber(icCard)
        if(personnelInfo == null){
            updateCardNumber(null)
            return null
        }
        delayClearICCard(10000L)
        return personnelInfo
    }

    override fun delayClearICCard(delayMillis:Long, callBack:(()->Unit)?) {
        // Cancelling first keeps only one pending clear, so each new call restarts the full delay
        // instead of being cut short by an earlier timer.
        job?.cancel()
        job = AppScope.launch {
            try {
                delay(delayMillis)
                updateCardNumber(null)
                callBack?.invoke()
            } catch (e:Exception) {
                Logger.logError("BaseICCardImpl: ${Log.getStackTraceString(e)}")
            }
        }
    }

    override fun getICCard(): String? {
        return icCard
    }

    override fun unInit() {
        job?.cancel()
    }

    override fun verificationICCard(icCard: String): Boolean {
        if(StringUtils.isBlank(icCard)) {
            Logger.logInfo("ic 需要验证的 ic 卡为空")
            // A blank card to verify counts as a match.
            return true
        }
        val b = icCard == this.icCard
        // The number is cleared whether or not it matched, so one read can be verified only once.
        updateCardNumber(null)
        return b
    }

    companion object
}
