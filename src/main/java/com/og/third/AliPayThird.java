/*
 * Sends a signed order to the mobile secure pay SDK and reports a verified payment to native code.
 * payWithStatement rewrites the order, checks that the pay service exists and calls
 * MobileSecurePayer with mHandler. The result comes back through that handler to handleMessage,
 * which checks its signature, shows a dialog and, on success, passes the order number to
 * onAliPaySucceeded.
 */
package com.og.third;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.android.BaseHelper;
import com.alipay.android.MobileSecurePayHelper;
import com.alipay.android.MobileSecurePayer;
import com.alipay.android.ResultChecker;
import com.og.texaspoker.R;

import java.net.URLEncoder;

public class AliPayThird extends ThirdAbstract
{
    private Handler mHandler;
    private Activity mActivity;
    private static AliPayThird mAliPay = null;
    
    public AliPayThird(Activity activity) {
        super(activity);
        mActivity = activity;
        // The no-argument Handler binds to the creating thread's Looper, so the instance must be
        // built on a thread that has one.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AliPayThird.this.handleMessage(msg);
            }
        };
    }
    
    /**
     * Only the first call's activity is kept; later calls return the cached instance.
     */
    public static AliPayThird getInstance(Activity activity) {
        if (mAliPay == null) {
            mAliPay = new AliPayThird(activity);
        }
        return mAliPay;
    }
    
    public static native void onAliPaySucceeded(String OutTradeNo);
    
    /**
     * 
     * getOutTradeNo: 从支付结果中取出订单号(注意：结果中要带有 out_trade_no=" 和 "&subject=" )
     *
     * @param str 支付结果
     * @return 订单号
     */
    public static String getOutTradeNo(String str) {
        String str1 = "out_trade_no=\"";
        String str2 = "\"&subject=\"";
        int iBegPos = str.indexOf(str1);
        int iEndPos = str.indexOf(str2);
        // Example: out_trade_no="123"&subject="Coins" yields 123. If a marker is absent, indexOf
        // gives -1 and substring either throws or cuts the wrong range.
        String strTmp = str.substring(iBegPos + str1.length(), iEndPos);
        Log.v("AliPay", "OutTradeNo = " + strTmp);
        return strTmp;
    }
    
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 支付结果
                String result = (String) msg.obj;
                try {
                    // 调用ResultChecker对象校验返回结果
                    ResultChecker checker = new ResultChecker(result);
                    int retVal = checker.checkSign();
                    
                    // A checkSign code of 2 means verified and 3 shows nothing; any other value
                    // shows the failure dialog.
                    if (retVal == 2) { // 验签成功
                        BaseHelper.showDialog(mActivity, "提示",
                                "支付宝付款成功，金币稍后到账！",
                                R.drawable.info);
                        onAliPaySucceeded(getOutTradeNo(result));
                    } else if (retVal != 3) { // 验签失败
                        BaseHelper.showDialog(mActivity, "提示",
                                mActivity.getResources().getString(R.string.check_sign_failed),
                                android.R.drawable.ic_dialog_alert);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseHelper.showDialog(mActivity, "提示", (String) msg.obj,
                                          R.drawable.info);
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void payWithStatement(String strOrder) {
        super.payWithStatement(strOrder);
        
        // 将签名做URL编码后重新拼接订单信息
        String strSign = strOrder.substring(0, strOrder.indexOf("&sign_type"));
        // Example: p=1&sign_type=RSA&sign=ab+c becomes p=1&sign="ab%2Bc"&sign_type="RSA".
        // Everything after &sign= is encoded, so the signature must be the last field, and a
        // missing &sign_type makes substring throw.
        strSign += "&sign=\"";
        strSign += URLEncoder.encode(strOrder.substring(strOrder.indexOf("&sign=") + "&sign=".length()));
        strSign += "\"&sign_type=\"RSA\"";
        strOrder = strSign;
        
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mActivity);
        boolean isMobile_spExist = mspHelper.detectMobile_sp();
        // Without the pay service the method returns silently and no result message is ever sent.
        if (!isMobile_spExist) { return; }
        
        // start pay for this order.
        MobileSecurePayer msp = new MobileSecurePayer();
        // The 1 passed here is the message code that handleMessage treats as a pay result.
        String strRet = msp.pay(strOrder, mHandler, 1, mActivity);
        Log.v("payWithStatement", "Result = " + strRet);
    }
}
