/*
 * Runs CServiceAct against a local GameServer and checks that a typed message is counted, sent,
 * confirmed with a toast and followed by closing. The server address reaches HttpClient through a
 * system property set before the activity is built, and Wyx is initialised with the secret the
 * server was made with. Sends finish asynchronously, so send waits for the expected toast;
 * serviceMessages records what the server received.
 */
package com.telrifen.android.sdk.ui.customservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.og.stub.GameServer;
import com.og.test.Await;
import com.renren.api.connect.android.R;
import com.telrifen.android.http.HttpClient;
import com.telrifen.android.sdk.Wyx;
import java.time.Duration;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CServiceActTest {
    private GameServer server;
    private CServiceAct act;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("s3cret");
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
        Wyx.getInstance().init(RuntimeEnvironment.getApplication(), "app1", "s3cret", "wyxapp1://");
        act = Robolectric.buildActivity(CServiceAct.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HttpClient.SERVER_PROPERTY);
    }

    private void send(String message, String toast) {
        ((EditText) act.findViewById(R.id.renren_contact_messageeditor)).setText(message);
        // The send button uses the share screen's button id.
        act.findViewById(R.id.renren_share_weibo_add_btn).performClick();
        Await.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts empty at 80; the message reaches the server, toasts success and closes after 1500 ms. */
    @Test
    public void sendsMessageAndCloses() {
        TextView counter = act.findViewById(R.id.renren_contact_charactor_remain);
        assertEquals("", ((EditText) act.findViewById(R.id.renren_contact_messageeditor)).getText().toString());
        assertEquals("80", counter.getText().toString());
        send("牌桌卡住了", "发送成功");
        // Five characters take the counter from 80 to 75.
        assertEquals("75", counter.getText().toString());
        assertEquals(List.of("牌桌卡住了"), server.serviceMessages);
        assertFalse(act.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1500 ms of main-looper time, the success has closed the screen.
        assertTrue(act.isFinishing());
    }

    /** A failed request toasts "fail" and the screen stays open. */
    @Test
    public void failedSendToastsFail() {
        // Stopping the server first makes the request fail.
        server.stop();
        send("牌桌卡住了", "发送失败");
        // The same wait as in the success case shows that no close follows a failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(act.isFinishing());
    }
}
