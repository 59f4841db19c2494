/*
 * Runs CaptureWeiboAct against a local GameServer to check how a screenshot share is shown,
 * counted, validated and sent. setUp points HttpClient at the server through a system property and
 * initialises Wyx with the same secret the server expects. It also hands the activity a 200×150
 * solid blue bitmap before the activity is built. A button click starts each send, which finishes
 * on another thread, so helpers wait for the matching toast; the server's feeds and feedImages
 * lists record what arrived.
 */
package com.telrifen.android.sdk.ui.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.*;
import com.og.stub.GameServer;
import com.og.test.Await;
import com.renren.api.connect.android.R;
import com.telrifen.android.http.HttpClient;
import com.telrifen.android.sdk.Wyx;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureWeiboActTest {
    private GameServer server;
    private CaptureWeiboAct act;
    private EditText text;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("s3cret");
        // Set before the activity is built so its requests reach the stub server; tearDown clears
        // it again.
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
        Wyx.getInstance().init(RuntimeEnvironment.getApplication(), "app1", "s3cret", "wyxapp1://");
        Bitmap shot = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        // The bitmap is set statically before the activity is built, so it is in place when the
        // activity is created.
        CaptureWeiboAct.setBitmap(shot);
        act = Robolectric.buildActivity(CaptureWeiboAct.class).setup().get();
        text = act.findViewById(R.id.renren_share_weibo_add_messageeditor);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HttpClient.SERVER_PROPERTY);
    }

    private void sendAndAwait(String toast) {
        act.findViewById(R.id.renren_share_weibo_add_btn).performClick();
        // Waits for this exact toast text, since the send result arrives asynchronously.
        Await.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String counter() {
        return ((TextView) act.findViewById(R.id.renren_share_weibo_charactor_remain)).getText().toString();
    }

    /** Watermarked shot and default text shown; send uploads text and PNG, toasts success, closes after 1500 ms. */
    @Test
    public void sharesWatermarkedScreenshotAndCloses() {
        ImageView shown = (ImageView) ((FrameLayout) act.findViewById(R.id.renren_share_weibo_addimage)).getChildAt(0);
        Bitmap image = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(200, image.getWidth());
        // The lower-left pixel has changed while the centre stays blue: a mark is drawn near the
        // bottom-left and the rest of the shot is kept.
        assertNotEquals(Color.BLUE, image.getPixel(10, 140));
        assertEquals(Color.BLUE, image.getPixel(100, 50));
        assertEquals("我正在玩《德州扑克》，快来和我一起玩吧！\n#微游戏#", text.getText().toString());
        // The default text is 20 two-byte characters, a newline and "#微游戏#" (1+6+1 bytes), 49
        // GB2312 bytes in all. Half rounded down is 24, and 80 - 24 = 56.
        assertEquals("56", counter());
        sendAndAwait("发送成功");
        assertEquals(List.of(text.getText().toString()), server.feeds);
        byte[] png = server.feedImages.get(0);
        // The first eight bytes are the standard PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, Arrays.copyOf(png, 8));
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).sameAs(image));
        assertFalse(act.isFinishing());
        // The screen closes 1500 ms after success, so advancing the clock by exactly that much is
        // enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(act.isFinishing());
    }

    /** Error 20019 toasts "repeated", a failed request toasts "fail"; the screen stays open. */
    @Test
    public void repeatedAndFailedSendsToastAndStay() {
        // Loading the same text in advance makes the server treat the send as a repeat.
        server.feeds.add(text.getText().toString());
        sendAndAwait("不能发送重复内容");
        // With the server stopped, the request fails outright.
        server.stop();
        sendAndAwait("发送失败");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(act.isFinishing());
    }

    /** Counter is 80 minus half the GB2312 bytes, red below zero; empty and over-80 texts are refused unsent. */
    @Test
    public void countsGb2312AndRefusesEmptyOrTooLongText() {
        text.setText("一二三四五六七八九十");
        // Ten two-byte characters are 20 bytes, half of which is 10, so 80 - 10 = 70.
        assertEquals("70", counter());
        text.setText("");
        assertEquals("80", counter());
        assertEquals("请输入分享内容", text.getHint().toString());
        sendAndAwait("请输入内容");
        text.setText("字".repeat(81));
        // 81 two-byte characters are 162 bytes, so 80 - 81 = -1, shown in red.
        assertEquals("-1", counter());
        assertEquals(Color.RED, ((TextView) act.findViewById(R.id.renren_share_weibo_charactor_remain)).getCurrentTextColor());
        sendAndAwait("字数超出限制，最多80");
        text.setText("a".repeat(161));
        // 161 one-byte letters: 161 / 2 rounds down to 80, so 0 remains and the text is still
        // within the limit.
        assertEquals("0", counter());
        assertTrue(server.feeds.isEmpty());
    }
}
