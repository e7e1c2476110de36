/*
 * Obtains a license over HTTP, reports success through a callback, and checks locally whether a
 * license is in force. getAuth initializes the license manager on the caller's thread. A new
 * thread then builds an auth message, posts it with the API key and secret, and installs the
 * returned license. getAuthStatus accepts either chip authorization or an expiry time that has not
 * yet passed.
 */
package mcv.facepass.auth;

import java.net.URLEncoder;

import mcv.facepass.FacePassHttpConnection;
import mcv.facepass.FacePassLicenseManagerNative;

public class FacePassAuth {
    public static final String DEBUG_TAG = "FacePassAuth";

    public static final int FacePassAuth_DURATION_30DAYS = 30;

    public static final int FacePassAuth_DURATION_36500DAYS = 36500;

    public static final int MG_RETCODE_OK = 0;
    static {
        System.loadLibrary("McvLicenseManager-0.3.1");
    }

    public static String url = "/sdk/v3/auth";

    public static String version = "MegviiFacePass 2.0.0A";

    /**
     * 获取授权结果的回调 onGetAuthResult(boolean result)
     */
    public interface GetAuthResultCallback {
        void onGetAuthResult(boolean result);
    }

    /**
     * The callback runs on the background thread, never on the caller's thread. If getContext
     * returns null, the thread ends without calling the callback at all.
     */
    public static void getAuth(final String requestIp, final String requestApiKey, final String requestApiSecret,
            final GetAuthResultCallback resultCallback, boolean group) {
        int duration = FacePassAuth_DURATION_36500DAYS;

        FacePassLicenseManagerNative.Init(group);

        String durationStr = String.valueOf(duration);
        new Thread() {
            @Override
            public void run() {

                String context = FacePassLicenseManagerNative.getContext(FacePassAuth.version, FacePassAuth_DURATION_36500DAYS);

                if (context == null) {
                    return;
                }
                String params = "";
                try {
                    // Each value is URL-encoded as UTF-8. The duration is the 36500-day constant,
                    // used both for the auth message and for the auth_duration field.
                    params = "auth_msg=" + URLEncoder.encode(context, "UTF-8") + "&auth_duration="
                            + URLEncoder.encode(durationStr, "UTF-8") + "&api_key="
                            + URLEncoder.encode(requestApiKey, "UTF-8") + "&api_secret="
                            + URLEncoder.encode(requestApiSecret, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String IP;
                if (requestIp.matches("(https:|http:)//.*")) {
                    IP = requestIp + url;
                } else {
                    IP = "http://" + requestIp + url;
                }
                String results = FacePassHttpConnection.httpConnection(IP, params, "POST");
                // A non-200 status, an I/O failure or a malformed URL all arrive as this literal.
                // Otherwise the body goes to setLicense, where 0 means accepted.
                if (!"error".equals(results)) {
                    int ret = FacePassLicenseManagerNative.setLicense(results);
                    if (ret == 0) {

                        resultCallback.onGetAuthResult(true);
                    } else {
                        String e_msg = "auth fail " + ret;
                        resultCallback.onGetAuthResult(false);
                    }
                } else {
                    resultCallback.onGetAuthResult(false);
                }

            }
        }.start();
    }

    /**
     * 检查本地是否已经获取授权
     */
    public static boolean getAuthStatus() {

        // A chip authorization result of 0 is enough on its own; otherwise the stored expiry,
        // given in seconds, decides.
        int chipAuth = FacePassLicenseManagerNative.CheckChipAuth();
        if (chipAuth == 0) {
            return true;
        } else {
            long remoteExpire = FacePassLicenseManagerNative.getExpireTime(FacePassAuth.version);

            remoteExpire *= 1000;

            // Adding one second requires at least that much time left. With an expiry of 100 s
            // (100000 ms), now = 98999 ms passes and now = 99001 ms fails. An expiry of 0 always
            // fails.
            long nowDate = System.currentTimeMillis() + (1000);
            return (remoteExpire != 0 && nowDate <= remoteExpire);
        }
    }
}
