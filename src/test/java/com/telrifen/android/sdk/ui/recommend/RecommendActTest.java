/*
 * Checks RecommendAct, which loads a big game and six listed games from a local GameServer and
 * shows their names and images. It caches the reply through WyxUtil and falls back on that cache
 * when offline. Each test initialises Wyx with the server's secret and points HttpClient at the
 * server; the saved ConnectivityManager and its starting network let tests go offline and come
 * back. Loading is asynchronous, so awaitGames waits for names and images, while
 * server.listedGames and server.bigGame shape the reply to provoke the error toasts.
 */
package com.telrifen.android.sdk.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.og.stub.GameServer;
import com.og.test.Await;
import com.renren.api.connect.android.R;
import com.telrifen.android.http.HttpClient;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.util.WyxUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendActTest {

    /**
     * The six listed games' image views and name views, in display order.
     */
    private static final int[] IMAGES = {R.id.recommand1, R.id.recommand2, R.id.recommand3,
            R.id.recommand4, R.id.recommand5, R.id.recommand6};
    private static final int[] NAMES = {R.id.recommand1_p_name, R.id.recommand2_p_name,
            R.id.recommand3_p_name, R.id.recommand4_p_name, R.id.recommand5_p_name,
            R.id.recommand6_p_name};
    private GameServer server;
    private ConnectivityManager cm;
    /**
     * The network present at setUp, restored when a test goes back online.
     */
    private NetworkInfo online;

    @Before
    public void setUp() throws Exception {
        Wyx.getInstance().init(RuntimeEnvironment.getApplication(), "key", "secret", "wyxkey://");
        server = new GameServer("secret");
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
        cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        online = cm.getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        server.stop();
    }

    private static RecommendAct start() {
        return Robolectric.buildActivity(RecommendAct.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        ImageView v = a.findViewById(id);
        // An ImageButton carries its picture as the drawable and other image views as the
        // background; either counts only when it is a BitmapDrawable.
        return (v instanceof ImageButton ? v.getDrawable() : v.getBackground()) instanceof BitmapDrawable;
    }

    /**
     * Waits until the last name and every image, including the big one given by id, are in, then
     * checks games 1 to 6 by name in order.
     */
    private static void awaitGames(Activity a, int big) {
        Await.until(() -> text(a, R.id.recommand6_p_name).equals("游戏6") && shown(a, big)
                && java.util.Arrays.stream(IMAGES).allMatch(id -> shown(a, id)));
        for (int i = 0; i < 6; i++) {
            assertEquals("游戏" + (i + 1), text(a, NAMES[i]));
        }
    }

    /** Portrait: games fetched, shown with images and cached; a tap opens the page only with an SD card; offline the cache is shown. */
    @Test
    public void showsCachesAndOpensGames() {
        RecommendAct a = start();
        awaitGames(a, R.id.recommand01);
        // The cached JSON holds the whole reply: big game 0 and all six listed games.
        RecommendJson cached = JSON.parseObject(WyxUtil.getRecommandJson(a), RecommendJson.class);
        assertEquals("游戏0", cached.getData().getBig().get(0).getName());
        assertEquals(6, cached.getData().getList().size());

        // Opening a game needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.recommand3).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The third image opens the server's /game/3 page through a view intent.
        assertEquals(server.url() + "/game/3", intent.getDataString());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, a tap only toasts and starts nothing.
        a.findViewById(R.id.recommand01).performClick();
        assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A five-game list is refused in the error test, so seeing all six names offline shows
        // that the cache, not the server, filled this screen.
        server.listedGames = 5;
        shadowOf(cm).setActiveNetworkInfo(null);
        awaitGames(start(), R.id.recommand01);
    }

    /** Landscape: the big game's name and logo are shown beside the six. */
    @Test
    @Config(qualifiers = "land")
    public void showsBigGameNameInLandscape() {
        RecommendAct a = start();
        // In landscape the big game's image uses a different view id.
        awaitGames(a, R.id.recommand0);
        assertEquals("游戏0", text(a, R.id.recommand0_p_name));
    }

    /** Errors: offline without cache (a tap opens nothing), wrong number or no big game on refresh; back closes. */
    @Test
    public void showsErrorToasts() {
        server.listedGames = 5;
        shadowOf(cm).setActiveNetworkInfo(null);
        RecommendAct a = start();
        // With no cache and no network, the first open shows recommend_error_message.
        assertEquals(a.getString(R.string.recommend_error_message), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.recommand3).performClick();
        // With nothing loaded, a tap opens nothing even when storage is mounted.
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.refresh_btn).performClick();
        // Back online, a reply with only five listed games gives recommend_server_error.
        Await.until(() -> a.getString(R.string.recommend_server_error).equals(ShadowToast.getTextOfLatestToast()));
        // Reset so that the next identical toast has to be a new one.
        ShadowToast.reset();
        server.listedGames = 6;
        // Six games but no big game is refused the same way.
        server.bigGame = false;
        a.findViewById(R.id.refresh_btn).performClick();
        Await.until(() -> a.getString(R.string.recommend_server_error).equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
