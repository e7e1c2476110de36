/*
 * Builds the synthetic 200 x 200 grey face shared by the enrolment and recognition tests. It also
 * converts the face into the forms the app consumes: an opaque bitmap, an NV21 camera frame and a
 * URL-encoded PNG data URL. startPersonnelService and recognise drive the app's own start and
 * recognition paths, blocking the test thread until each finishes.
 */
package com.dratalin

import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import com.dratalin.repo.db.AppDatabase
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.URLEncoder

/** Face pictures of 200 x 200 grey levels, shared by the tests that enrol and recognise persons. */
internal const val FACE_SIZE = 200

/** Grey levels of a drawn face: an oval with eyes, nose and mouth on a plain background. */
internal fun drawnFace() = IntArray(FACE_SIZE * FACE_SIZE) { i ->
    val x = i % FACE_SIZE
    // Index i runs row by row. For example, i = 20100 gives x = 100, y = 100, the oval's centre,
    // which falls in the nose band and gets grey 140.
    val y = i / FACE_SIZE
    // The oval reaches 50 pixels either side horizontally and 65 vertically around (100, 100).
    // Outside it the level is 120, the same level FaceEngineTest uses for its faceless picture.
    val dx = (x - 100) / 50.0
    val dy = (y - 100) / 65.0
    // Cases are checked in order, so eyes, nose and mouth apply only inside the oval. The
    // remaining skin darkens downward, from 180 at y = 35 to 148 at y = 165.
    when {
        dx * dx + dy * dy > 1 -> 120
        (x - 80) * (x - 80) + (y - 85) * (y - 85) < 49 || (x - 120) * (x - 120) + (y - 85) * (y - 85) < 49 -> 40
        x in 98..102 && y in 95..120 -> 140
        x in 82..118 && y in 130..138 -> 60
        else -> 180 - (y - 35) / 4
    }
}

/**
 * Each grey level g is copied into red, green and blue under full alpha, so 120 becomes
 * 0xFF787878.
 */
internal fun greyBitmap(grey: IntArray): Bitmap =
    Bitmap.createBitmap(grey.map { 0xff shl 24 or (it shl 16) or (it shl 8) or it }.toIntArray(), FACE_SIZE, FACE_SIZE, Bitmap.Config.ARGB_8888)

/**
 * The NV21 frame holds 40000 luma bytes followed by 20000 chroma bytes, 60000 in all. Chroma at
 * 128 leaves the frame colourless. Levels above 127 become negative bytes but keep their unsigned
 * value.
 */
internal fun nv21(grey: IntArray) = ByteArray(FACE_SIZE * FACE_SIZE * 3 / 2) { i -> if (i < grey.size) grey[i].toByte() else 128.toByte() }

/** The face as the server sends it: a URL-encoded PNG data URL. */
internal fun base64Png(grey: IntArray): String {
    // URLEncoder percent-encodes the colon, semicolon and comma of the prefix, plus any +, / or =
    // in the Base64 text.
    val png = ByteArrayOutputStream().also { greyBitmap(grey).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    return URLEncoder.encode("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP), "UTF-8")
}

/** The start path: PersonnelService.init → PersonnelInitCoroutine → FacePassManager.init, result on the main thread. */
internal fun startPersonnelService() {
    // started stays null until a callback fires. After 30 s of polling, a null fails the
    // assertion, and so does a reported failure.
    var started: Boolean? = null
    PersonnelService.instance.init(App.instance(), null, object : PersonnelService.InitCallback {
        override fun onInitSuccess() {
            started = true
        }

        override fun onInitFailure() {
            started = false
        }
    })
    val until = System.currentTimeMillis() + 30_000
    while (started == null && System.currentTimeMillis() < until) {
        // The callback arrives on the main looper, so the looper must be idled for the result to
        // come in.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertEquals(true, started)
}

/** What FacePassDetector does with a camera frame: feedFrame, recognize, then the user of the token (off the main thread). */
internal fun recognise(grey: IntArray): String? {
    var userId: String? = null
    // The work runs on its own thread and join waits for it, which keeps the database lookup off
    // the main thread.
    Thread {
        val message = FacePassManager.instance.feedFrame(nv21(grey))?.message ?: return@Thread
        val result = FacePassManager.instance.recognize(message)?.getOrNull(0) ?: return@Thread
        // Only result type 0, a recognised face, goes on to the token lookup. Any other type
        // returns null, as do a frame without a message and an empty result.
        if (result.facePassRecognitionResultType != 0) return@Thread
        userId = AppDatabase.getInstance(App.instance()).faceTokenDao.getFaceTokenByToken(String(result.faceToken))?.userId
    }.apply { start() }.join()
    return userId
}
