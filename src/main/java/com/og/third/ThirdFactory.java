/*
 * Maps a platform type code to the shared instance of its handler class.
 */
package com.og.third;

import android.app.Activity;

/**
 * 
 * com.og.third
 * ThirdFactory.java 文件描述： 第三方接口工厂类
 */
public class ThirdFactory
{
    /** 支付宝 */
    public static final int THIRD_TYPE_ALIPAY = 10001;
    /** 91登录 */
    public static final int THIRD_TYPE_ND91 = 260;
    /** 百度登录 */
    public static final int THIRD_TYPE_BAIDU = 200;
    /** 新浪微游戏 */
    public static final int THIRD_TYPE_SINA = 104;
    /** 人人登录 */
    public static final int THIRD_TYPE_RENREN = 105;
    /** gfan登录 */
    public static final int THIRD_TYPE_GFAN = 256;
    /**
     * Only the SINA, RENREN and ALIPAY codes are handled; ND91, BAIDU, GFAN and any unknown code
     * return null, so callers must check the result. Each branch returns a cached singleton that
     * keeps the first activity it was given.
     */
    public static ThirdAbstract getThirdInstance(Activity activity, int iType) {
        ThirdAbstract third = null;
        switch (iType) {
            case THIRD_TYPE_SINA:
                third = SinaThird.getInstance(activity);
                break;
                
            case THIRD_TYPE_RENREN:
                third = RenrenThird.getInstance(activity);
                break;
                
            case THIRD_TYPE_ALIPAY:
                third = AliPayThird.getInstance(activity);
                break;
        }
        return third;
    }
}
