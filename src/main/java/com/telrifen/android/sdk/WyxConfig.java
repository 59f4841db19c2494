package com.telrifen.android.sdk;

import android.net.Uri;

/**
 * Addresses and protocol names of the game server.
 */
public class WyxConfig {

    /**
     * Key whose presence in an object body marks an error answer.
     */
    public static final String ERRORCODE = "error_code";

    public static final String LANDING_URL = "https://api.weibo.com/game/1/oauth/landing";
    public static final String FEED_URL = "https://api.weibo.com/game/1/feed/upload.json";
    public static final String CUSTOM_SERVICE_URL = "https://api.weibo.com/game/1/customservice/send.json";

    /** The sign-in page for the app key and redirect URL given to {@link Wyx#init}. */
    public static String getLandingUrl() {
        Wyx wyx = Wyx.getInstance();
        // Built on each call, so it uses the values from the latest init.
        return Uri.parse(LANDING_URL).buildUpon()
                .appendQueryParameter("source", wyx.getAppKey())
                .appendQueryParameter("redirect_uri", wyx.getRedirectUrl())
                .build().toString();
    }
}
