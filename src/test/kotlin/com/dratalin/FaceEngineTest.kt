/*
 * Exercises the FacePass handler directly. With the licence shadow, it adds a face, binds it to a
 * group, detects and recognises it in a camera frame, and rejects a faceless picture. It then
 * finds the group again from a new handler built on the same root path. Without the shadow,
 * licenceManagerRefuses shows that the SDK stays unavailable. initSDK is called before any handler
 * is built.
 */
package com.dratalin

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
        /**
         * Robolectric calls this static in place of FacePassAuth.getAuthStatus, but only in tests
         * whose Config lists this shadow.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun getAuthStatus(): Boolean = true
        }
    }

    /**
     * Frames are built at the drawn face's 200 x 200 size.
     */
    private val width = FACE_SIZE
    private val height = FACE_SIZE

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun addsBindsAndRecognisesAFace() {
        FacePassHandler.initSDK(RuntimeEnvironment.getApplication())
        val config = config()
        val handler = FacePassHandler(config)
        // The group must exist before any token is bound to it.
        assertTrue(handler.createLocalGroup("facepass"))
        val face = drawnFace()
        val added = handler.addFace(greyBitmap(face))
        // Result 0 means the face was added and a token issued.
        assertEquals(0, added.result)
        assertTrue(handler.bindGroup("facepass", added.faceToken))

        val detected = handler.feedFrame(FacePassImage(nv21(face), width, height, 0, 0))
        assertEquals(1, detected.faceList.size)
        // recognize searches the group using the detection message that feedFrame returned.
        val recognised = handler.recognize("facepass", detected.message)[0]
        assertEquals(0, recognised.facePassRecognitionResultType)
        // The recognised face carries the same token that was bound to the group.
        assertArrayEquals(added.faceToken, recognised.faceToken)

        // A picture entirely at grey 120, the drawn face's background level, contains no face.
        // Detection finds none, and addFace returns result 1.
        val uniform = IntArray(width * height) { 120 }
        assertEquals(0, handler.feedFrame(FacePassImage(nv21(uniform), width, height, 0, 0)).faceList.size)
        assertEquals(1, handler.addFace(greyBitmap(uniform)).result)

        // the face library stays in fileRootPath for the next handle
        handler.release()
        // A new handler with the same config reads the group back from fileRootPath and finds
        // exactly the one token.
        assertArrayEquals(added.faceToken, FacePassHandler(config).getLocalGroupInfo("facepass").single())
    }

    @Test
    fun licenceManagerRefuses() {
        FacePassHandler.initSDK(RuntimeEnvironment.getApplication())
        // Without the shadow, the licence check answers false and the handler reports itself
        // unavailable.
        assertFalse(FacePassAuth.getAuthStatus())
        assertFalse(FacePassHandler.isAvailable())
    }

    /** The recognition settings of FacePassManager.buildConfig. */
    private fun config() = FacePassConfig().apply {
        // Each model carries only a name, with empty data.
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
        // mkdirs ensures the root folder exists before the handler stores its face library there.
        fileRootPath = File(RuntimeEnvironment.getApplication().filesDir, "facepass").apply { mkdirs() }.absolutePath
    }

    private fun model(name: String) = FacePassModel(name, ByteArray(0))
}
