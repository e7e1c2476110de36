// Stands in for the licence library behind mcv.facepass.FacePassLicenseManagerNative (libMcvLicenseManager,
// a vendor .so file no registry serves). This host has no licensed chip and holds no licence: every check
// refuses, as on a device that was never activated.
package mcv.facepass.shadows;

import mcv.facepass.FacePassLicenseManagerNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FacePassLicenseManagerNative.class, isInAndroidSdk = false)
public class ShadowFacePassLicenseManagerNative {

    @Implementation
    protected static void __staticInitializer__() {
        // the native libraries are this shadow
    }

    @Implementation
    protected static String Init(boolean group) {
        return null;
    }

    /**
     * The authorisation request FacePassAuth.getAuth sends to the licence server: the SDK model, the
     * duration asked for and this host's name, Base64-encoded. Any licence that comes back is refused
     * by setLicense.
     */
    @Implementation
    protected static String getContext(String model, int expire) {
        String host = System.getenv("HOSTNAME") != null ? System.getenv("HOSTNAME") : "unknown";
        String request = "model=" + model + ";expire=" + expire + ";host=" + host;
        return java.util.Base64.getEncoder().encodeToString(request.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Implementation
    protected static int setLicense(String license) {
        return -1;
    }

    @Implementation
    protected static int CheckChipAuth() {
        return -1;
    }

    /** No licence, so no expiry time. */
    @Implementation
    protected static long getExpireTime(String model) {
        return 0;
    }
}
