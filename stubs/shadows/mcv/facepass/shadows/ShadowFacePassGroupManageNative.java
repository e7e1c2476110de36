// Stands in for the FacePass native library behind mcv.facepass.FacePassGroupManageNative (libfacepass, a
// vendor .so file no registry serves): the face library and its groups, kept by FaceEngine.
package mcv.facepass.shadows;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import mcv.facepass.FacePassGroupManageNative;
import mcv.facepass.types.FacePassAddFaceResult;
import mcv.facepass.types.FacePassConfig;
import mcv.facepass.types.FacePassRect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method looks up the engine of its handle with FaceEngine.of and hands the call to it,
 * turning face ids between UTF-8 bytes and String tokens. addFace uses the add-face config when
 * one is set, else the main config, and stores the feature of the face box it finds. An unknown
 * group gives -1 from getLocalGroupFaceNum and null from getLocalGroupInfo.
 */
@Implements(value = FacePassGroupManageNative.class, isInAndroidSdk = false)
public class ShadowFacePassGroupManageNative {

    @Implementation
    protected static boolean createLocalGroup(long handle, String groupName) {
        return FaceEngine.of(handle).createGroup(groupName);
    }

    @Implementation
    protected static boolean deleteLocalGroup(long handle, String groupName) {
        return FaceEngine.of(handle).deleteGroup(groupName);
    }

    @Implementation
    protected static boolean bindGroup(long handle, String groupName, byte[] bytesFaceId) {
        return FaceEngine.of(handle).bind(groupName, new String(bytesFaceId, StandardCharsets.UTF_8), true);
    }

    @Implementation
    protected static boolean unBindGroup(long handle, String groupName, byte[] bytesFaceId) {
        return FaceEngine.of(handle).bind(groupName, new String(bytesFaceId, StandardCharsets.UTF_8), false);
    }

    /** Result 0 with the face's token and rect, or 1 when the image holds no face. */
    @Implementation
    protected static FacePassAddFaceResult addFace(long handle, int[] nv21Image, int width, int height) {
        FaceEngine engine = FaceEngine.of(handle);
        FacePassConfig config = engine.addFaceConfig != null ? engine.addFaceConfig : engine.config;
        int[] grey = FaceEngine.greyOfPixels(nv21Image);
        int[] box = FaceEngine.findFace(grey, width, height, config.faceMinThreshold);
        if (box == null) {
            return new FacePassAddFaceResult(null, 1, null);
        }
        String token = engine.addFace(FaceEngine.feature(grey, width, box));
        return new FacePassAddFaceResult(token.getBytes(StandardCharsets.UTF_8), 0,
                new FacePassRect(box[1], box[0], box[2], box[3]));
    }

    @Implementation
    protected static boolean deleteFace(long handle, byte[] bytesFaceId) {
        return FaceEngine.of(handle).deleteFace(new String(bytesFaceId, StandardCharsets.UTF_8));
    }

    @Implementation
    protected static String[] getLocalGroups(long handle) {
        return FaceEngine.of(handle).groupNames();
    }

    @Implementation
    protected static int getLocalGroupFaceNum(long handle, String groupName) {
        Set<String> tokens = FaceEngine.of(handle).group(groupName);
        return tokens == null ? -1 : tokens.size();
    }

    @Implementation
    protected static byte[][] getLocalGroupInfo(long handle, String groupName) {
        Set<String> tokens = FaceEngine.of(handle).group(groupName);
        if (tokens == null) {
            return null;
        }
        byte[][] info = new byte[tokens.size()][];
        int i = 0;
        for (String token : tokens) {
            info[i++] = token.getBytes(StandardCharsets.UTF_8);
        }
        return info;
    }

    @Implementation
    protected static boolean clearAllGroupsAndFaces(long handle) {
        return FaceEngine.of(handle).clear();
    }
}
