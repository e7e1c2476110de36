package com.dratalin

import android.graphics.Bitmap
import android.os.Looper
import mcv.facepass.auth.FacePassAuth
import mcv.facepass.types.FacePassImage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * ID card plus face: IdCardHelper reads the card from the reader (the stand-in's folder), the
 * recogniser enrols the card photo in idCardGroup, and the live face is compared with it, on the
 * licensed face engine stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [IdCardTest.LicensedAuth::class])
class IdCardTest {

    /** This test alone gets past the licence check. */
    @Implements(FacePassAuth::class)
    class LicensedAuth {
        companion object {
            @JvmStatic
            @Implementation
            fun getAuthStatus(): Boolean = true
        }
    }

    @get:Rule
    val folder = TemporaryFolder()

    private val helper = IdCardHelper()
    private val cards = LinkedBlockingQueue<IdCardInfo>()
    private val events = LinkedBlockingQueue<String>()

    @Before
    fun setUp() {
        val reader = folder.newFolder("reader")
        File(reader, "card.properties").writeText(
            "peopleName=Anna\nsex=F\npeople=Han\naddr=1 Gate Road\nidCard=110101199001011234\n" +
                "department=City Office\nstrartDate=20200101\nendDate=20400101\nbirthDay=19900101\n"
        )
        File(reader, "photo").outputStream().use { bitmap(ANNA).compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("idcard.dir", reader.path)
    }

    @After
    fun tearDown() {
        helper.unInit()
        System.clearProperty("idcard.dir")
    }

    @Test
    fun cardHolderFaceMatchesTheCard() {
        // the reader reports the card again while it lies on it
        helper.mIDCardInfoCallback = { cards.put(it) }
        helper.init(App.instance())
        shadowOf(Looper.getMainLooper()).idle()
        val card = cards.poll(10, TimeUnit.SECONDS)!!
        assertEquals("Anna", card.username)
        assertEquals("110101199001011234", card.idNumber)
        assertTrue(File(card.avatarPath!!).isFile)

        val manager = FacePassManager.getInstance()
        assertTrue(kotlinx.coroutines.runBlocking { manager.init() })
        val recognizer = SessionStateProvider()
        recognizer.setIDCardCallback(object : IdCardEnrollRecognizer.IdCardCallback {
            override fun recognizeSuccess(bytes: ByteArray?, pageNo: IdCardData?, arrayList: Float) {
                events.put("match ${pageNo?.idNumber}")
            }

            override fun recognizeFailure(bytes: ByteArray?, pageNo: IdCardData?, arrayList: Float, errorCode: Int, msg: String) {
                events.put("failure $errorCode")
            }

            override fun enrollFailure(pageNo: Throwable?) {
                events.put("enroll failure")
            }

            override fun enrollSuccess(pageNo: IdCardData) {
                events.put("enrolled")
            }
        })
        recognizer.enrollIDCardData(card, 0f, 0, 0, 0)
        assertEquals("enrolled", events.poll(10, TimeUnit.SECONDS))
        // enrolment clears the card it compares against; the screen hands it over once enrolled
        recognizer.recognizeIDCard(card, 0)

        // the live face, as the recognition thread searches idCardGroup for it
        val handler = manager.mFacePassHandler!!
        val detected = handler.feedFrame(FacePassImage(nv21(ANNA), W, H, 0, 0))
        val token = handler.recognize("idCardGroup", detected.message)[0].faceToken
        recognizer.verificationSuccess(token)
        assertEquals("match 110101199001011234", events.poll(10, TimeUnit.SECONDS))
    }

    private fun bitmap(grey: IntArray): Bitmap =
        Bitmap.createBitmap(grey.map { 0xff shl 24 or (it shl 16) or (it shl 8) or it }.toIntArray(), W, H, Bitmap.Config.ARGB_8888)

    private fun nv21(grey: IntArray): ByteArray =
        ByteArray(W * H * 3 / 2) { i -> if (i < W * H) grey[i].toByte() else 128.toByte() }

    companion object {
        private const val W = 320
        private const val H = 240

        /** A drawn face: an oval with eyes, nose and mouth on a plain background. */
        private val ANNA = IntArray(W * H) { i ->
            val x = i % W
            val y = i / W
            val dx = (x - 160) / 60.0
            val dy = (y - 120) / 80.0
            when {
                dx * dx + dy * dy > 1 -> 120
                (x - 138) * (x - 138) + (y - 100) * (y - 100) < 64 || (x - 182) * (x - 182) + (y - 100) * (y - 100) < 64 -> 40
                x in 157..163 && y in 110..140 -> 140
                x in 140..180 && y in 155..163 -> 60
                else -> 180 - (y - 40) / 4
            }
        }
    }
}
