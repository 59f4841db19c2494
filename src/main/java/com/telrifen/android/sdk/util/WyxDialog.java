/*
 * Shows a web page in a full-screen dialog and reports how the page flow ends to a
 * WeiboDialogListener. onCreate builds a blue backdrop, places the web view below a 33dp band with
 * a close button, then loads the given address. WyxWebViewClient checks each navigation for the
 * app's success and cancel addresses and for a payment success flag. A completion calls onComplete
 * and then dismisses the dialog.
 */
package com.telrifen.android.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weibo.net.WeiboDialogListener;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.WyxConfig;

public class WyxDialog extends Dialog {
    
    public static interface DialogListener {
        public void onComplete(Bundle values);
        public void onCancel();
    }

    private final WeiboDialogListener mListener;
    private final String mUrl;
    private final Context context;
    private WebView mWebView;
    private RelativeLayout mContent;
    private WyxWebViewClient wyxWebViewClient;

    public WyxDialog(Context context, String url,
            WeiboDialogListener listener) {

        // The full-screen theme with no title bar makes the dialog cover the whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        this.context = context;
        mUrl = url;
        mListener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // The close button, the back key and the page's cancle address all end here.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onCancel();
            }
        });
        // The backdrop is as large as the display and filled with a fixed blue, which shows
        // through the band above the web view.
        mContent = new RelativeLayout(getContext());
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        ImageView backImageView = new ImageView(getContext());
        LinearLayout.LayoutParams image_params =  new LinearLayout.LayoutParams(
                display.getWidth(),
                display.getHeight());
        backImageView.setLayoutParams(image_params);
        backImageView.setBackgroundColor(Color.rgb(0x13, 0x91, 0xc5));
        mContent.addView(backImageView);
        setUpWebView();
        setContentView(mContent);

    }
    
    @SuppressWarnings("deprecation")
    private void setUpWebView() {

        mWebView = new WebView(getContext());
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        // The 33dp top margin leaves a band for the close button; dip2px converts it to pixels for
        // this screen.
        lp1.setMargins(0, dip2px(getContext(), 33), 0, 0); 
        mContent.addView(mWebView, lp1);
      
        Button button = new Button(getContext());
        Drawable drawable = getContext().getResources().getDrawable(
                android.R.drawable.ic_delete);
        
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);       
        button.setBackgroundDrawable(drawable);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP);
        // Because the button is added after the web view, it draws on top of it.
        mContent.addView(button, lp);
        
        button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
        });
        
        wyxWebViewClient = new WyxWebViewClient();
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setWebViewClient(wyxWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.loadUrl(mUrl);

    }
    
    /**
     * Rounds to the nearest pixel: 33dp at density 1.5 is 49.5, plus 0.5, which gives 50.
     */
    public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }
    

    private class WyxWebViewClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isBlocked = false;
            
            // The success address is built from "wyx", the app key and "://success". The values
            // that WyxUtil.getBrowseUrl takes from the URL go to onComplete before the dialog
            // closes.
            if (url.contains("wyx"+Wyx.getInstance().getAppKey()+"://success")) {
                Bundle values = WyxUtil.getBrowseUrl(url);
                isBlocked = true;
                mListener.onComplete(values);
                dismiss();
            } else if (url.contains("wyx"+Wyx.getInstance().getAppKey()+"://cancle")) {
                isBlocked = true;
                cancel();
            } else if (url.contains("cleanCookie")) {
                isBlocked = false;
                view.clearCache(true);
                view.loadUrl(WyxConfig.getLandingUrl());
            } else if (url.contains("paymentsuccess=1")) {
                Bundle values = new Bundle();
                values.putInt("paymentStatus", 1);
                isBlocked = true;
                mListener.onComplete(values);
                dismiss();
            }
            return isBlocked;
        }
        
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    
    /**
     * Centers the window at 9/10 of the display width and 8/10 of its height, with an x offset of
     * width/10/16. For example, a 480 × 800 display gives 432 × 640 with an offset of 3 pixels,
     * then mContent is added with these parameters.
     */
    protected void setDialogSize(){
        int width_ = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        final int margin_x_ = width_/10/16;
        WindowManager.LayoutParams layoutParams_ = getWindow().getAttributes();
        layoutParams_.gravity = Gravity.CENTER;
        layoutParams_.x = margin_x_;
        layoutParams_.width = width_*9/10;
        layoutParams_.height = getWindow().getWindowManager().getDefaultDisplay().getHeight()*8/10;
        getWindow().setAttributes(layoutParams_);
        addContentView(mContent, layoutParams_);
    }

}
