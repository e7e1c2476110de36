// Stands in for the FacePass native library behind mcv.facepass.FacePassNative (libmcvface-new, libfacepass,
// libfacepassandroid: vendor .so files no registry serves). The engine itself is FaceEngine.
package mcv.facepass.shadows;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import mcv.facepass.FacePassNative;
import mcv.facepass.types.FacePassConfig;
import mcv.facepass.types.FacePassDetectionFeedback;
import mcv.facepass.types.FacePassDetectionResult;
import mcv.facepass.types.FacePassFace;
import mcv.facepass.types.FacePassImage;
import mcv.facepass.types.FacePassLivenessResult;
import mcv.facepass.types.FacePassMouthOccAttr;
import mcv.facepass.types.FacePassRecognitionResult;
import mcv.facepass.types.FacePassRecognitionResultDetail;
import mcv.facepass.types.FacePassRect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each handle from initHandle names an engine that keeps its own config until release. feedFrame
 * turns a frame to grey, finds at most one face box and calls engine.track even when none is
 * found. For a found face it packs one probe (track id, liveness score, feature) into the message
 * bytes. livenessClassify and recognize read those probes back with readMessage. With liveness
 * off, both report -1 as liveness and do not fail a face on it. recognize keeps the first token
 * among equal best scores.
 */
@Implements(value = FacePassNative.class, isInAndroidSdk = false)
public class ShadowFacePassNative {

    @Implementation
    protected static void __staticInitializer__() {
        // the native libraries are this shadow
    }

    @Implementation
    protected static boolean initSDK() {
        return true;
    }

    @Implementation
    protected static long initHandle(FacePassConfig config) {
        return FaceEngine.open(config);
    }

    @Implementation
    protected static FacePassConfig getConfig(long handle) {
        return FaceEngine.of(handle).config;
    }

    @Implementation
    protected static boolean setConfig(long handle, FacePassConfig config) {
        FaceEngine.of(handle).config = config;
        return true;
    }

    @Implementation
    protected static FacePassConfig getAddFaceConfig(long handle) {
        return FaceEngine.of(handle).addFaceConfig;
    }

    @Implementation
    protected static boolean setAddFaceConfig(long handle, FacePassConfig config) {
        FaceEngine.of(handle).addFaceConfig = config;
        return true;
    }

    /** At most one face a frame (the box around the frame's texture), as with maxFaceEnabled. */
    @Implementation
    protected static FacePassDetectionResult feedFrame(long handle, byte[] data, int rows, int cos, int direction, int format) {
        FaceEngine engine = FaceEngine.of(handle);
        FacePassConfig config = engine.config;
        int[] grey = FaceEngine.greyOfFrame(data, rows, cos, format);
        int[] box = FaceEngine.findFace(grey, rows, cos, config.faceMinThreshold);
        long trackId = engine.track(box);
        if (box == null) {
            return new FacePassDetectionResult(new byte[0], new FacePassFace[0], new FacePassImage[0],
                    new FacePassDetectionFeedback[0]);
        }
        FacePassMouthOccAttr mouth = config.mouthOccAttributeEnabled
                ? new FacePassMouthOccAttr(true, FaceEngine.mouthStatus(grey, rows, box))
                : new FacePassMouthOccAttr(false, 0);
        FacePassFace face = new FacePassFace(trackId, new FacePassRect(box[1], box[0], box[2], box[3]), mouth);
        FacePassImage image = new FacePassImage(data, rows, cos, direction, format);
        image.trackId = trackId;
        List<FaceEngine.Probe> probes = new ArrayList<>();
        probes.add(new FaceEngine.Probe(trackId, FaceEngine.liveness(grey, rows, box), FaceEngine.feature(grey, rows, box)));
        return new FacePassDetectionResult(FaceEngine.message(probes), new FacePassFace[]{face},
                new FacePassImage[]{image}, new FacePassDetectionFeedback[0]);
    }

    @Implementation
    protected static void reset(long handle) {
        FaceEngine.of(handle).resetTracking();
    }

    /**
     * The stand-in keeps no per-track message state (every message carries its whole feature), so there is
     * nothing to reset.
     */
    @Implementation
    protected static void resetMessage(long handle, long message) {
    }

    @Implementation
    protected static FacePassLivenessResult[] livenessClassify(long handle, byte[] data) {
        FacePassConfig config = FaceEngine.of(handle).config;
        List<FaceEngine.Probe> probes = FaceEngine.readMessage(data);
        FacePassLivenessResult[] results = new FacePassLivenessResult[probes.size()];
        for (int i = 0; i < results.length; i++) {
            FaceEngine.Probe probe = probes.get(i);
            boolean live = !config.livenessEnabled || probe.liveness >= config.livenessThreshold;
            results[i] = new FacePassLivenessResult(probe.trackId, config.livenessEnabled ? probe.liveness : -1f, live ? 0 : 1);
        }
        return results;
    }

    /**
     * For each face of the message, the face of the group whose feature is nearest: type 0 with its token when
     * the score reaches searchThreshold (and the face is live when liveness is on), else type 4 without a token.
     */
    @Implementation
    protected static FacePassRecognitionResult[] recognize(long handle, String groupId, byte[] data) {
        FaceEngine engine = FaceEngine.of(handle);
        FacePassConfig config = engine.config;
        List<FaceEngine.Probe> probes = FaceEngine.readMessage(data);
        FacePassRecognitionResult[] results = new FacePassRecognitionResult[probes.size()];
        for (int i = 0; i < results.length; i++) {
            FaceEngine.Probe probe = probes.get(i);
            String best = null;
            float bestScore = 0;
            if (engine.group(groupId) != null) {
                for (String token : engine.group(groupId)) {
                    float score = FaceEngine.score(probe.feature, engine.featureOf(token));
                    if (best == null || score > bestScore) {
                        best = token;
                        bestScore = score;
                    }
                }
            }
            float liveness = config.livenessEnabled ? probe.liveness : -1f;
            boolean pass = best != null && bestScore >= config.searchThreshold
                    && (!config.livenessEnabled || liveness >= config.livenessThreshold);
            results[i] = new FacePassRecognitionResult(probe.trackId, pass ? best.getBytes(StandardCharsets.UTF_8) : null, pass ? 0 : 4,
                    new FacePassRecognitionResultDetail(bestScore, liveness, config.livenessThreshold));
        }
        return results;
    }

    @Implementation
    protected static void release(long handle) {
        FaceEngine.close(handle);
    }
}
