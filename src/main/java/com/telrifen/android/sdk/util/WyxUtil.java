/*
 * Adds preference stores to the statistics WyxUtil, each in its own file: a message flag and the
 * cached recommendation JSON. It also adds a helper that cuts text to fit a pixel width. Each save
 * clears its whole file before writing its one key, so after a save the file holds only that key.
 */
package com.telrifen.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;

public class WyxUtil extends com.telrifen.android.statistics.WyxUtil {

    private static final String CUSTOM_SERVER_CONFIG = "custom_server_config";
    
    private static final String CUSTOM_SERVIER_IS_HAS_MESSAGE = "is_has_message";
    
    public static void saveIsHasMessage(Context mContext, boolean isHasMessage) {
        SharedPreferences.Editor editor = getSharedPreferencesByFileName(mContext, CUSTOM_SERVER_CONFIG).edit();
        editor.clear();
        editor.putBoolean(CUSTOM_SERVIER_IS_HAS_MESSAGE,isHasMessage);
        editor.commit();
    }
    
    /**
     * Returns false until a flag has been saved.
     */
    public static boolean getIsHasMessage(Context mContext) {
        return getSharedPreferencesByFileName(mContext, CUSTOM_SERVER_CONFIG)
                .getBoolean(CUSTOM_SERVIER_IS_HAS_MESSAGE, false);
    }
    
    /**
     * Shortens text from the end, one character at a time, until the text plus the optional "..."
     * fits width as measured by the given Paint. Text that already fits comes back unchanged, and
     * null gives "". If even one character plus the dots is too wide, the result is that first
     * character with the dots.
     */
    public static String controlTextWidth(Paint paintOfText, String text, int width, boolean endWithDot) {
        if (text == null) {
            return "";
        }
        String note = endWithDot ? "..." : "";
        float textWidth = paintOfText.measureText(text);
        if (textWidth > width) {
            int length = text.length();
            for (int i = length ; i > 0; i--) {
                text = text.substring(0, i) + note;
                float temWidth = paintOfText.measureText(text);
                if (temWidth <= width) {
                    break;
                }
            }
        }         
        return text;
    }
    
    private final static String WYX_RECOMMEND_JSON = "wyx_recommend_json";
    
    public static void saveRecommandJson(Context mContext,String json) {
        SharedPreferences.Editor editor = getSharedPreferencesByFileName(mContext, WYX_RECOMMEND_JSON).edit();
        editor.clear();
        editor.putString(WYX_RECOMMEND_JSON,json);
        editor.commit();
    }
    
    /**
     * Returns the default when nothing has been saved; RecommendAct parses this value when it is
     * offline.
     */
    public static String getRecommandJson(Context mContext) {
        return getSharedPreferencesByFileName(mContext, WYX_RECOMMEND_JSON).getString(WYX_RECOMMEND_JSON, "");
    }
}
