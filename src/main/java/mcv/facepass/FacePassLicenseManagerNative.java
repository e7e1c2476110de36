/*
 * Declares the JNI entry points of the license manager; its libraries load once, when the class is
 * first initialized, before any of these static natives can run. The auth flow calls Init,
 * getContext and setLicense in that order, while CheckChipAuth and getExpireTime answer status
 * checks.
 */
package mcv.facepass;

public class FacePassLicenseManagerNative {
    static {
        System.loadLibrary("facepassandroid");
        System.loadLibrary("McvLicenseManager-0.3.1");
    }

    public static native String Init(boolean group);

    /**
     * @param model model description
     * @param expire expire time
     * @return String auth message
     */
    public static native String getContext(String model, int expire);

    /**
     * @param license license returned by the auth server
     * @return int result of license set
     */
    public static native int setLicense(String license);

    /**
     * @return int 0 when the chip is authorized
     */
    public static native int CheckChipAuth();

    /**
     * @param model model description
     * @return long seconds-since-epoch expire time
     */
    public static native long getExpireTime(String model);
}
