package app.ang;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON text to the HR server and returns the reply body. Callers run it off the main thread
 * (AsyncTask) and parse the result with new JSONObject(result).
 */
public class HttpManager {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * POSTs body as application/json and returns the reply text. An error status still returns
     * the server's body. On an I/O failure it returns "", which the callers' JSON parsing rejects
     * with the JSONException they already catch.
     */
    public String makeHttpRequest(String url, String body, Context context) {
        return post(url, body);
    }

    /**
     * The same POST with no body.
     */
    public String makeHttpRequest(String url) {
        return post(url, null);
    }

    private String post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            byte[] data = body == null ? new byte[0] : body.getBytes("UTF-8");
            if (body != null) {
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }

            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            return readAll(in);
        } catch (IOException e) {
            Log.e("HttpManager", "" + url + ": " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
