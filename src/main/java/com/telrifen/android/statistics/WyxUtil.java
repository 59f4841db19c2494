package com.telrifen.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the SDK: preferences, manifest meta-data, JSON, network state and URLs.
 */
public class WyxUtil {

    public static SharedPreferences getSharedPreferencesByFileName(Context context, String fileName) {
        // MODE_PRIVATE: only this app can read the file.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /** The manifest meta-data value under key, or "" when there is none. */
    public static String getApplicationMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // Uses toString, so a number or boolean meta-data value comes back as its text.
                return info.metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Also "" when the package is not found, so callers cannot tell that case from a missing
        // key.
        return "";
    }

    /** The text as a JSON object; an empty object when it is not one. */
    public static JSONObject parseToJSON(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        } catch (NullPointerException e) {
            return new JSONObject();
        }
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The pairs as k=v&k=v, names and values URL-encoded, in the list's order. */
    public static String encodeUrl(List<BasicNameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (BasicNameValuePair pair : params) {
                // "&" goes only between pairs, so there is no leading or trailing separator.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                // A null value is sent as name=. For example, ("text","a b") and ("type","1") give
                // text=a+b&type=1.
                sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The query values of a URL, decoded, as a Bundle. */
    public static Bundle getBrowseUrl(String url) {
        Bundle values = new Bundle();
        Uri uri = Uri.parse(url);
        // getQueryParameterNames needs a hierarchical URI; for a repeated name, only its first
        // value is kept.
        for (String name : uri.getQueryParameterNames()) {
            values.putString(name, uri.getQueryParameter(name));
        }
        return values;
    }
}
