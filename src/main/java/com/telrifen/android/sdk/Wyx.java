/*
 * Holds one shared instance that keeps the app key, secret and redirect URL from init, and the
 * session key and user id from a completed sign-in. authorize opens a dialog on the landing URL,
 * which is built from the init values, so init must be called first. sendFeed and
 * sendCustomService both start from sessionParams, add their own fields, encode them and post them
 * through WyxAsyncRunner. WyxAsyncRunner sends its requests through the HttpClient held here.
 */
package com.telrifen.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.telrifen.android.http.HttpClient;
import com.telrifen.android.sdk.util.WyxAsyncRunner;
import com.telrifen.android.sdk.util.WyxDialog;
import com.weibo.net.DialogError;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The game SDK's entry point: keeps the app's keys and the signed-in session, and sends to the
 * game server.
 */
public class Wyx {

    /**
     * Created on the first getInstance call; that method is synchronized, so two first calls still
     * share one instance.
     */
    private static Wyx instance;

    private final HttpClient httpClient = new HttpClient();
    private String appKey;
    private String appSecret;
    private String redirectUrl;
    private String sessionKey;
    private String userId;

    public static synchronized Wyx getInstance() {
        if (instance == null) {
            instance = new Wyx();
        }
        return instance;
    }

    /**
     * Each call replaces the three stored values and leaves the current session as it is.
     */
    public void init(Context context, String appKey, String appSecret, String redirectUrl) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.redirectUrl = redirectUrl;
    }

    /**
     * After this, sends carry an empty session_key until authorize completes again, because
     * encodeUrl writes null values as empty text.
     */
    public void clearSessionKey() {
        sessionKey = null;
        userId = null;
    }

    /**
     * Shows the sign-in page; on success the session key and user id are kept from the redirect's
     * values before the listener is told.
     */
    public void authorize(Activity activity, final WeiboDialogListener listener) {
        new WyxDialog(activity, WyxConfig.getLandingUrl(), new WeiboDialogListener() {
            @Override
            public void onComplete(Bundle values) {
                // Stored before the outer listener runs, so getSessionKey already answers inside
                // its onComplete; a key missing from the redirect leaves null.
                sessionKey = values.getString("session_key");
                userId = values.getString("uid");
                listener.onComplete(values);
            }

            @Override
            public void onError(DialogError error) {
                // Errors and cancels are passed through unchanged and leave any earlier session in
                // place.
                listener.onError(error);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onWeiboException(WeiboException exception) {
                listener.onWeiboException(exception);
            }
        }).show();
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppScrect() {
        return appSecret;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /** Posts a feed with a PNG image, sent base64-encoded in the "pic" field. */
    public void sendFeed(String text, byte[] png, int type, WyxAsyncRunner.ResponseListener listener) {
        ArrayList<BasicNameValuePair> params = sessionParams();
        params.add(new BasicNameValuePair("text", text));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        // NO_WRAP keeps the base64 on one line; encodeUrl then percent-encodes its '+', '/' and
        // '=' characters.
        params.add(new BasicNameValuePair("pic", Base64.encodeToString(png, Base64.NO_WRAP)));
        // The body's fields go in the order source, session_key, text, type, pic.
        WyxAsyncRunner.request(WyxConfig.FEED_URL, HttpClient.createParams(params), "POST", listener);
    }

    public void sendCustomService(Context context, String content,
            WyxAsyncRunner.ResponseListener listener) {
        ArrayList<BasicNameValuePair> params = sessionParams();
        params.add(new BasicNameValuePair("content", content));
        WyxAsyncRunner.request(WyxConfig.CUSTOM_SERVICE_URL, HttpClient.createParams(params), "POST",
                listener);
    }

    /**
     * A new list on each call, so fields one request adds never appear in another.
     */
    private ArrayList<BasicNameValuePair> sessionParams() {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("source", appKey));
        params.add(new BasicNameValuePair("session_key", sessionKey));
        return params;
    }
}
