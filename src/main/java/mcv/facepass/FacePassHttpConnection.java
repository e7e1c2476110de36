/*
 * Posts a form-encoded body to a URL and returns the response body as text. It returns the fixed
 * string "error" instead when the URL is malformed, the connection or a stream throws, or the
 * status is anything other than 200. httpConnection sends the request, picks the normal or error
 * stream, and hands it to changeInputStream, which drains it into a byte buffer and decodes it.
 */
package mcv.facepass;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FacePassHttpConnection {
    /**
     * Connect timeout in milliseconds. It applies only to opening the connection; no read timeout
     * is set here.
     */
    public static final int CONNECTIONTIMEOUT = 3000;
    public static final String DEBUG_TAG = "FacePassHttpConnection";
    /**
     * Sentinel returned on every failure path; callers test the result against this same literal.
     */
    public static final String errorRet = "error";

    /**
     * Reads the stream in 1024-byte chunks until read returns -1, then decodes all collected bytes
     * with the named charset. A null stream yields the sentinel, and so does any IOException,
     * including an unknown charset name.
     */
    public static String changeInputStream(InputStream inputStream, String encode) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len;
        String result = errorRet;
        if (inputStream != null) {
            try {
                while ((len = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, len);
                }

                result = new String(outputStream.toByteArray(), encode);

            } catch (IOException e) {
                e.printStackTrace();
                String e_msg = "change inputStream exception " + e.getMessage();
                return errorRet;
            }
        }
        return result;
    }

    /**
     * Returns the decoded body only for status 200. A 404 or a 201 both give the sentinel, after
     * the error stream has been read.
     */
    public static String httpConnection(String IP, String params, String requestMethod) {
        URL url;
        String responses = "";
        try {
            url = new URL(IP);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            String e_msg = "url changing exception " + e.getMessage();
            return errorRet;
        }
        try {

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECTIONTIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is the byte count of params in the platform default charset, the same
            // bytes that are written below.
            connection.setRequestProperty("Content-Length", String.valueOf(params.getBytes().length));
            connection.setRequestMethod(requestMethod);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.write(params.getBytes());
            // getResponseCode sends the request and waits for the status, so the body must be
            // fully written before this call.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream input = connection.getInputStream();
                responses = changeInputStream(input, "UTF-8");
            } else {
                String errorCode = String.valueOf(code);
                InputStream errorInput = connection.getErrorStream();
                responses = changeInputStream(errorInput, "UTF-8");
                String e_code = "error code: " + errorCode;
                String e_msg = "error message: " + responses;
                return errorRet;
            }
        } catch (IOException e) {
            e.printStackTrace();
            String e_msg = "http exception " + e.getMessage();
            return errorRet;

        }
        return responses;
    }

}
