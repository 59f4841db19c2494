package com.og.third;

import android.app.Activity;

/**
 * 
 * com.og.third
 * ThirdAbstract.java 文件描述： 第三方接口说明类
 */
public abstract class ThirdAbstract
{
    /**
     * The activity argument is not stored; subclasses keep their own copy.
     */
    public ThirdAbstract(Activity activity) {}
    
    /**
     * 
     * addLoginView: 添加登录Activity()
     *
     * @param strAppId
     * @param strApiKey
     * @param strSecretKey 
     */
    public void addLoginView(String strAppId, String strApiKey,
                             String strSecretKey) {}
    
    /**
     * 
     * payWithStatement: 支付操作
     *
     * @param strOrder 
     */
    public void payWithStatement(String strOrder) {}
    
    /**
     * 
     * isLogin: 是否登录
     *
     * @return boolean
     */
    public boolean isLogin(Activity activity) {
        // Always false unless a subclass overrides it.
        return false;
    }
    
    /**
     * 
     * setOrderState: 发送订单给第三方服务器
     *
     * @param orderID	订单id
     * @param name	物品名称
     * @param unitCount	购买数量
     * @param itemPrice	物品价格
     */
    public void setOrderState(String orderID, String name, long unitCount,
                              int itemPrice) {}
}
