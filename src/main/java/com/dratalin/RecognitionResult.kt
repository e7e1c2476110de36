package com.dratalin

import android.graphics.Bitmap

open class RecognitionResult(open var result: Int, open var hint: String) {

    /**
     * "-- --" is a placeholder until a user is matched, and isInvalidUserId treats it as no user.
     */
    var userId: String = "-- --"

    var name: String? = "-- --"

    var avatarBitmap: Bitmap? = null

    var avatarFilePath: String? = null

    /**
     * Result codes below 101 count as success; 101 and above count as failure.
     */
    val isRecognitionSuccess: Boolean
        get() = result < 101

    /**
     * A blank id, the "-- --" placeholder and the reserved id F1000001 are not valid user ids.
     */
    val isInvalidUserId: Boolean
        get() = userId.isBlank()
                || "-- --" == userId
                || "F1000001" == userId

}
