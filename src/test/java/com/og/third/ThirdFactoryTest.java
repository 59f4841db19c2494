/*
 * Drives ThirdFactory's login and pay objects inside a Robolectric-built TexasPoker activity and
 * checks what they report. Each test starts from freshly cleared singletons and an empty log, and
 * reads engine calls back as the messages logged under the "game" tag. The login tests reach into
 * the dialog's WebView and hand redirect addresses straight to its WebViewClient. The pay tests
 * fake an installed package and MobileSecurePayer's paid flag, then run the main looper so queued
 * results turn into alert dialogs.
 */
package com.og.third;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.alipay.android.MobileSecurePayer;
import com.og.texaspoker.R;
import com.og.texaspoker.TexasPoker;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.WyxConfig;
import com.telrifen.android.sdk.util.WyxDialog;
import com.weibo.net.DialogError;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThirdFactoryTest {
    /**
     * Order string with its sign left open: tests append a sign value, or nothing, to the trailing
     * "sign=". Its out_trade_no, T100, is what the engine later receives.
     */
    private static final String ORDER = "partner=\"2088\"&out_trade_no=\"T100\"&subject=\"chips\"&body=\"b\""
            + "&total_fee=\"1.00\"&sign_type=\"RSA\"&sign=";
    private TexasPoker activity;

    @Before
    public void setUp() {
        // Clearing the cached singletons makes each test build new instances, so sessions and
        // listeners from an earlier test cannot leak in.
        ReflectionHelpers.setStaticField(Wyx.class, "instance", null);
        ReflectionHelpers.setStaticField(SinaThird.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RenrenThird.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AliPayThird.class, "mAliPay", null);
        activity = Robolectric.setupActivity(TexasPoker.class);
        // The log is cleared after the activity is set up, so engine() sees only calls made by the
        // test itself.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // The paid flag is static on MobileSecurePayer; it is put back here or a paying test would
        // leave later tests paid.
        MobileSecurePayer.setPaid(false);
    }

    /**
     * Engine calls come back as the message text of every log entry tagged "game", in logging
     * order.
     */
    private static List<String> engine() {
        return ShadowLog.getLogsForTag("game").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Opens the login for type 104 with app key "321". It returns the dialog's WebView after
     * checking that the dialog is a showing WyxDialog that has loaded the landing URL.
     */
    private WebView openSinaLogin() {
        ThirdFactory.getThirdInstance(activity, 104).addLoginView("321", "http://r.example", "sec");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WyxDialog);
        assertTrue(dialog.isShowing());
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals(WyxConfig.getLandingUrl(), shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /**
     * Depth-first search of a view tree: the view itself is checked before its children, the first
     * match is returned, and null comes back when nothing matches.
     */
    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T w = find(g.getChildAt(i), type);
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The sign-in page's success redirect keeps the session, tells the engine and closes. */
    @Test
    public void sinaLoginSucceeds() {
        WebView web = openSinaLogin();
        // The "wyx321" scheme carries the app key given in openSinaLogin; true means the client
        // handled the address itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient()
                .shouldOverrideUrlLoading(web, "wyx321://success?session_key=K&uid=U"));
        assertEquals(List.of("onSinaLogin(U, K)"), engine());
        assertEquals("K", Wyx.getInstance().getSessionKey());
        assertEquals("U", Wyx.getInstance().getUserId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The cleanCookie address reloads the landing page; cancle closes without a login. */
    @Test
    public void sinaCleanCookieReloadsAndCancelCloses() {
        WebView web = openSinaLogin();
        // Loading the address first makes it the current page, so the check below can show the
        // client loading the landing URL over it while returning false.
        web.loadUrl("http://login.example/cleanCookie");
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://login.example/cleanCookie"));
        assertEquals(WyxConfig.getLandingUrl(), shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The cancle address is handled by the client and closes the dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wyx321://cancle"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(engine().isEmpty());
        assertNull(Wyx.getInstance().getSessionKey());
    }

    /** The page's cancle address and the close button each tell the listener. */
    @Test
    public void wyxDialogCancelTellsListener() {
        // An array cell lets the anonymous listener count while the variable stays effectively
        // final.
        int[] cancels = {0};
        Wyx.getInstance().init(activity, "321", "sec", "http://r.example");
        // Pass 0 cancels through the page address and pass 1 through the dialog's button, so the
        // count must reach 1 and then 2.
        for (int i = 0; i < 2; i++) {
            Wyx.getInstance().authorize(activity, new WeiboDialogListener() {
                public void onComplete(Bundle values) {}
                public void onError(DialogError e) {}
                public void onCancel() { cancels[0]++; }
                public void onWeiboException(WeiboException e) {}
            });
            android.view.View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            WebView web = find(root, WebView.class);
            if (i == 0) shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wyx321://cancle");
            else find(root, android.widget.Button.class).performClick();
            // Running the main looper lets any posted dismissal and listener call finish before
            // the asserts.
            ShadowLooper.idleMainLooper();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(i + 1, cancels[0]);
        }
    }

    /** Each Renren login tells the engine a new session. */
    @Test
    public void renrenLoginMakesNewSessionEachCall() {
        ThirdAbstract renren = ThirdFactory.getThirdInstance(activity, 105);
        renren.addLoginView("app", "api", "sec");
        renren.addLoginView("app", "api", "sec");
        List<String> log = engine();
        assertEquals(2, log.size());
        for (String l : log) assertTrue(l, l.matches("onRenRenLogin\\(\\d+, \\w{2,}\\)"));
        // Stripping everything up to the last ", " keeps the second argument; two different values
        // show a new session for each call.
        assertNotEquals(log.get(0).replaceAll(".*, ", ""), log.get(1).replaceAll(".*, ", ""));
    }

    /**
     * Registers a package named com.alipay.android.app with the shadow package manager; the first
     * pay attempt in the unpaid test runs without it and shows nothing.
     */
    private void installSecurePay() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.alipay.android.app";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** A paid order is re-signed, checked, shown as paid and reported to the engine. */
    @Test
    public void aliPayPaidShowsSuccessAndTellsEngine() {
        installSecurePay();
        MobileSecurePayer.setPaid(true);
        ThirdFactory.getThirdInstance(activity, 10001).payWithStatement(ORDER + "abc/+=");
        // The result is read from the head of the main queue by reflection before the looper runs,
        // because dispatching the message would consume it.
        Message queued = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        // Expected result: sign and sign_type move to the end, and the sign "abc/+=" comes back
        // URL-encoded as "abc%2F%2B%3D" (/ as %2F, + as %2B, = as %3D). success="true" is appended
        // after them.
        assertEquals("resultStatus={9000};memo={};result={" + ORDER.replace("&sign_type=\"RSA\"&sign=", "")
                + "&sign=\"abc%2F%2B%3D\"&sign_type=\"RSA\"&success=\"true\"}", queued.obj);
        ShadowLooper.idleMainLooper();
        assertEquals("支付宝付款成功，金币稍后到账！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(List.of("onAliPaySucceeded(T100)"), engine());
    }

    /** No secure-pay app or unpaid does nothing; a failed check alerts; unknown types are null. */
    @Test
    public void aliPayUnpaidBadSignAndNoApp() {
        ThirdAbstract pay = ThirdFactory.getThirdInstance(activity, 10001);
        MobileSecurePayer.setPaid(true);
        // The package is not installed yet, so even a paid order shows no alert.
        pay.payWithStatement(ORDER + "abc");
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        installSecurePay();
        MobileSecurePayer.setPaid(false);
        // The package is installed but the order is unpaid: still no alert.
        pay.payWithStatement(ORDER + "abc");
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MobileSecurePayer.setPaid(true);
        // Bare ORDER leaves the sign empty, which fails the check and shows check_sign_failed.
        pay.payWithStatement(ORDER);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.check_sign_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(engine().isEmpty());
        // Types 200, 256 and 260 each give no instance.
        for (int type : new int[] {200, 256, 260}) assertNull(ThirdFactory.getThirdInstance(activity, type));
    }
}
