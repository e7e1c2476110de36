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

    /** No chip context to send to an auth server: FacePassAuth.getAuth stops there. */
    @Implementation
    protected static String getContext(String model, int expire) {
        return null;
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
