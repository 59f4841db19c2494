/*
 * Sends GET and POST requests over HttpURLConnection and returns the whole body, read as UTF-8, in
 * a Response. get puts the params after a "?" in the URL, while post sends them as a form-encoded
 * body. Both go through request, which may swap in the override server, sets timeouts, checks the
 * status and reads the stream to its end. Any IOException, and any status from 400 up, reaches the
 * caller as an HttpException.
 */
package com.telrifen.android.http;

import com.telrifen.android.statistics.WyxUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Plain HTTP client of the SDK. When the system property {@link #SERVER_PROPERTY} is set (for
 * example to http://127.0.0.1:8080), every request goes to that server instead, with its path and
 * query kept.
 */
public class HttpClient {

    public static final String SERVER_PROPERTY = "wyx.server";

    /**
     * Joins the pairs URL-encoded in list order, giving text that get or post accept as params.
     */
    public static String createParams(List<BasicNameValuePair> params) {
        return WyxUtil.encodeUrl(params);
    }

    public Response get(String url, String params) throws HttpException {
        // Null or empty params leave the URL unchanged, so no bare "?" is added.
        return request("GET", params == null || params.length() == 0 ? url : url + "?" + params, null);
    }

    public Response post(String url, String params) throws HttpException {
        // Null params become an empty body, so a POST still opens its output and sends the form
        // content type.
        return request("POST", url, params == null ? "" : params);
    }

    private Response request(String method, String url, String body) throws HttpException {
        try {
            URL target = new URL(url);
            String server = System.getProperty(SERVER_PROPERTY);
            if (server != null && server.length() > 0) {
                // getFile keeps the path and query, for example /game/feed.json?x=1, and puts them
                // on the override's scheme, host and port; because that path starts with "/", it
                // replaces any path the override has.
                target = new URL(new URL(server), target.getFile());
            }
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            // Allows 15 seconds to connect and 30 seconds to wait on each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Checked before getInputStream, which throws an IOException of its own for such a
            // status; the message names the method, the URL as the caller gave it, and the code.
            if (code >= 400) {
                throw new HttpException(method + " " + url + ": HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1;) {
                data.write(buffer, 0, n);
            }
            in.close();
            conn.disconnect();
            return new Response(data.toString("UTF-8"));
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }
}
