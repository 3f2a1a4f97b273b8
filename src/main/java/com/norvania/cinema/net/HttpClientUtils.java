/*
 * Sends blocking GET and form-encoded POST requests through HttpURLConnection and returns the
 * response body as a UTF-8 string. Both paths set the same connect and read timeouts, then hand
 * the connection to read, which checks the status, drains the stream and disconnects in a finally
 * block.
 */
package com.norvania.cinema.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步http请求，须在子线程调用；非200返回null
 */
public class HttpClientUtils {

    /**
     * The timeout is in milliseconds and applies separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    public static String getRequest(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return read(conn);
    }

    public static String postRequest(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // An & goes only between pairs, so {a=1, b=2} becomes a=1&b=2, in the map's iteration
            // order.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    private static String read(HttpURLConnection conn) throws Exception {
        try {
            // Status codes such as 201 or 204 also return null, and an error body is never read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // The whole body is decoded at once, so multi-byte characters split across 4096-byte
            // reads stay intact.
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
