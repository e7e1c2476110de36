package com.dratalin

import android.graphics.Bitmap
import java.io.File
import mcv.facepass.FacePassHandler
import mcv.facepass.auth.FacePassAuth
import mcv.facepass.types.FacePassConfig
import mcv.facepass.types.FacePassImage
import mcv.facepass.types.FacePassModel
import mcv.facepass.types.FacePassPose
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The FacePass SDK's Java layer on the stand-in engine (stubs/shadows).
 */
@RunWith(RobolectricTestRunner::class)
class FaceEngineTest {

    /** This test alone gets past the licence check. */
    @Implements(FacePassAuth::class)
    class LicensedAuth {
        companion object {
            @JvmStatic
            @Implementation
            fun getAuthStatus(): Boolean = true
        }
    }

    private val width = 200
    private val height = 200

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun addsBindsAndRecognisesAFace() {
        FacePassHandler.initSDK(RuntimeEnvironment.getApplication())
        val config = config()
        val handler = FacePassHandler(config)
        assertTrue(handler.createLocalGroup("facepass"))
        val face = face()
        val added = handler.addFace(bitmap(face))
        assertEquals(0, added.result)
        assertTrue(handler.bindGroup("facepass", added.faceToken))

        val detected = handler.feedFrame(FacePassImage(nv21(face), width, height, 0, 0))
        assertEquals(1, detected.faceList.size)
        val recognised = handler.recognize("facepass", detected.message)[0]
        assertEquals(0, recognised.facePassRecognitionResultType)
        assertArrayEquals(added.faceToken, recognised.faceToken)

        val uniform = IntArray(width * height) { 120 }
        assertEquals(0, handler.feedFrame(FacePassImage(nv21(uniform), width, height, 0, 0)).faceList.size)
        assertEquals(1, handler.addFace(bitmap(uniform)).result)

        // the face library stays in fileRootPath for the next handle
        handler.release()
        assertArrayEquals(added.faceToken, FacePassHandler(config).getLocalGroupInfo("facepass").single())
    }

    @Test
    fun licenceManagerRefuses() {
        FacePassHandler.initSDK(RuntimeEnvironment.getApplication())
        assertFalse(FacePassAuth.getAuthStatus())
        assertFalse(FacePassHandler.isAvailable())
    }

    /** The recognition settings of FacePassManager.buildConfig. */
    private fun config() = FacePassConfig().apply {
        poseBlurModel = model("attr.pose_blur.align.av200.190630.bin")
        livenessModel = model("liveness.3288CPU.rgb.int8.C.bin")
        searchModel = model("feat2.arm.F.v1.0.1core.bin")
        detectModel = model("detector.arm.C.bin")
        detectRectModel = model("detector_rect.arm.C.bin")
        landmarkModel = model("pf.lmk.float32.1015.bin")
        mouthOccAttributeModel = model("attribute.mouth.occ.gray.12M.190930.bin")
        searchThreshold = 72.45f
        livenessThreshold = 30.0f
        livenessEnabled = true
        faceMinThreshold = 25
        poseThreshold = FacePassPose(30F, 30F, 30F)
        lowBrightnessThreshold = 30.0f
        highBrightnessThreshold = 230.0f
        brightnessSTDThreshold = 150.0f
        mouthOccAttributeEnabled = true
        retryCount = 9999
        maxFaceEnabled = true
        fileRootPath = File(RuntimeEnvironment.getApplication().filesDir, "facepass").apply { mkdirs() }.absolutePath
    }

    private fun model(name: String) = FacePassModel(name, ByteArray(0))

    /** Grey levels of a drawn face: an oval with eyes, nose and mouth on a plain background. */
    private fun face() = IntArray(width * height) { i ->
        val x = i % width
        val y = i / width
        val dx = (x - 100) / 50.0
        val dy = (y - 100) / 65.0
        when {
            dx * dx + dy * dy > 1 -> 120
            (x - 80) * (x - 80) + (y - 85) * (y - 85) < 49 || (x - 120) * (x - 120) + (y - 85) * (y - 85) < 49 -> 40
            x in 98..102 && y in 95..120 -> 140
            x in 82..118 && y in 130..138 -> 60
            else -> 180 - (y - 35) / 4
        }
    }

    private fun bitmap(grey: IntArray): Bitmap =
        Bitmap.createBitmap(grey.map { 0xff shl 24 or (it shl 16) or (it shl 8) or it }.toIntArray(), width, height, Bitmap.Config.ARGB_8888)

    private fun nv21(grey: IntArray) = ByteArray(width * height * 3 / 2) { i -> if (i < grey.size) grey[i].toByte() else 128.toByte() }
}
