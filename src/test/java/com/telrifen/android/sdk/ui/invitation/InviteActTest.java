/*
 * Exercises InviteAct, which fetches friends from a local GameServer and stores them in
 * InviteDBHelper's table. It shows them in a paged grid with a load-more cell, search, picks and a
 * send button. setUp resets the table's singleton, sets the page size to 9, initialises Wyx with
 * the secret the server checks and plants a session key by reflection. Fetches and sends run in
 * the background, so tests wait for the grid or for a toast. Refused signatures come from
 * re-initialising Wyx with a secret the server does not hold.
 */
package com.telrifen.android.sdk.ui.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.og.stub.GameServer;
import com.og.test.Await;
import com.renren.api.connect.android.R;
import com.telrifen.android.http.HttpClient;
import com.telrifen.android.sdk.Wyx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteActTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing the cached helper gives each test a fresh table, so rows from one test never
        // show up in the next.
        Field db = InviteDBHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        InviteAct.gameInvitepageSize = 9;
        secret("secret");
        Field key = Wyx.class.getDeclaredField("sessionKey");
        key.setAccessible(true);
        // A session key is set directly so requests carry one without a login.
        key.set(Wyx.getInstance(), "session");
        server = new GameServer("secret");
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        server.stop();
    }

    private static void secret(String s) {
        Wyx.getInstance().init(RuntimeEnvironment.getApplication(), "key", s, "wyxkey://");
    }

    private static InviteAct loaded() {
        InviteAct act = Robolectric.setupActivity(InviteAct.class);
        // gridView stays null until the fetch has come back, so this waits for the first page.
        Await.until(() -> act.gridView != null);
        return act;
    }

    /**
     * Builds a fresh view for position i from the adapter, not the view on screen.
     */
    private static View cell(InviteAct act, int i) {
        return act.gridView.getAdapter().getView(i, null, act.gridView);
    }

    private static List<String> shown(InviteAct act) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < act.gridView.getAdapter().getCount(); i++) {
            View v = cell(act, i);
            TextView name = v.findViewById(R.id.wyx_game_invite_item_tv);
            // Hidden cells read as "-"; cells without the name TextView, such as load-more and
            // blank fillers, are read as TextViews themselves.
            out.add(v.getVisibility() != View.VISIBLE ? "-" : (name != null ? name : (TextView) v).getText().toString());
        }
        return out;
    }

    /**
     * Waits until the latest toast shows the string with this resource id.
     */
    private static void toast(Context c, int id) {
        Await.until(() -> c.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private int rows(InviteAct act) {
        return InviteDBHelper.getInstance(act).getDataFromDB().getCount();
    }

    /** Friends fetched signed, stored, shown as a page of 9 and a load-more row; picks are sent. */
    @Test
    public void fetchShowPickAndSend() {
        InviteAct act = loaded();
        // All twelve friends are stored, even though the page shows only nine.
        assertEquals(12, rows(act));
        List<String> shown = shown(act);
        // With page size 9 and 3 portrait columns, nine friends, the load-more cell and two empty
        // fillers make 12 cells, four full rows.
        assertEquals(Arrays.asList("加载更多", "", ""), shown.subList(9, 12));
        assertEquals(9, new HashSet<>(shown.subList(0, 9)).size());
        assertTrue(server.friendNames.containsAll(shown.subList(0, 9)));
        // The first view is kept so its mark can be checked after the clicks; cell() would build a
        // new one.
        View first = cell(act, 0);
        // Positions 0 and 2 are picked, 1 is picked and then unpicked, and 9 is the load-more
        // cell, which adds no pick.
        for (int i : new int[] {0, 2, 1, 1, 9}) {
            act.gridView.performItemClick(i == 0 ? first : cell(act, i), i, i);
        }
        assertEquals(View.VISIBLE, first.findViewById(R.id.wyx_game_invite_item_over_iv).getVisibility());
        assertEquals(View.INVISIBLE, cell(act, 1).findViewById(R.id.wyx_game_invite_item_over_iv).getVisibility());
        act.findViewById(R.id.wyx_send_button).performClick();
        toast(act, 0x7f08000f);
        // Both picked ids arrive in one request, joined by a comma.
        assertEquals(Arrays.asList(act.invitData.get(0).getId() + "," + act.invitData.get(2).getId()), server.invited);
    }

    /** A pick made after a search, search by part of a name, clearing it, load more, and refresh. */
    @Test
    public void searchLoadMoreAndRefresh() {
        // Adds a thirteenth friend whose name shares a character with another friend's name.
        server.friendNames.add("王小芳");
        InviteAct act = loaded();
        EditText edit = act.findViewById(R.id.wyx_edit);
        act.gridView.performItemClick(cell(act, 0), 0, 0);
        // Filtering by cell 1's full name leaves that friend at position 0, so a second pick is
        // made in the filtered grid while the first pick is kept.
        edit.setText(shown(act).get(1));
        View other = cell(act, 0);
        act.gridView.performItemClick(other, 0, 0);
        assertEquals(View.VISIBLE, other.findViewById(R.id.wyx_game_invite_item_over_iv).getVisibility());
        edit.setText("芳");
        // Searching "芳" matches names containing it, giving exactly two cells with no fillers.
        assertEquals(new HashSet<>(Arrays.asList("王芳", "王小芳")), new HashSet<>(shown(act)));
        assertEquals(2, shown(act).size());
        edit.setText("");
        assertEquals(12, shown(act).size());
        assertEquals("加载更多", shown(act).get(9));
        // Clicking load-more shows all 13 friends, and no load-more cell is left.
        cell(act, 9).performClick();
        assertEquals(new HashSet<>(server.friendNames), new HashSet<>(shown(act)));
        assertEquals(13, shown(act).size());
        // Leaves only the first two friends on the server.
        server.friendNames.subList(2, 13).clear();
        // Text typed before the refresh must be cleared by it.
        edit.setText("x");
        act.findViewById(R.id.wyx_refresh_btn).performClick();
        Await.until(() -> act.invitData.size() == 2);
        assertEquals("", edit.getText().toString());
        assertEquals(new HashSet<>(server.friendNames), new HashSet<>(shown(act)));
        // The refresh replaces the stored rows rather than adding to them.
        assertEquals(2, rows(act));
    }

    /** Landscape pages by columns; a later portrait open reads the table offline, filling with hidden cells. */
    @Test
    @Config(qualifiers = "land")
    public void landscapePageAndOfflineReopen() {
        InviteAct act = loaded();
        // In landscape the load-more cell comes at index 8, not 9, followed by three fillers, and
        // the column count equals lineSize.
        assertEquals(Arrays.asList("加载更多", "", "", ""), shown(act).subList(8, 12));
        assertEquals(act.lineSize, act.gridView.getNumColumns());
        // With the server stopped, the next open relies on the stored table alone.
        server.stop();
        RuntimeEnvironment.setQualifiers("port");
        act = Robolectric.setupActivity(InviteAct.class);
        // Reopened offline in portrait with 3 columns, a hidden cell fills index 8 and load-more
        // moves to 9.
        assertEquals(Arrays.asList("-", "加载更多", "", ""), shown(act).subList(8, 12));
        assertEquals(3, act.gridView.getNumColumns());
    }

    /** Sending with nobody picked, and a send the server refuses, each show their toast. */
    @Test
    public void sendErrors() {
        InviteAct act = loaded();
        act.findViewById(R.id.wyx_send_button).performClick();
        // Sending with nothing picked shows this toast.
        toast(act, 0x7f08002f);
        act.gridView.performItemClick(cell(act, 0), 0, 0);
        // A different secret makes the server refuse the signed send, so no invitation is
        // recorded.
        secret("wrong");
        act.findViewById(R.id.wyx_send_button).performClick();
        toast(act, 0x7f080019);
        assertEquals(0, server.invited.size());
    }

    /** With an empty table, no network, a refused signature and a stopped server end in toasts. */
    @Test
    public void fetchErrors() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // The first open has no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        InviteAct act = Robolectric.setupActivity(InviteAct.class);
        toast(act, 0x7f080011);
        shadowOf(cm).setActiveNetworkInfo(net);
        secret("wrong");
        // The network is back but the signature is wrong.
        toast(Robolectric.setupActivity(InviteAct.class), 0x7f080010);
        secret("secret");
        server.stop();
        // The stopped-server case shows the same text as the case before it, so toasts are reset
        // or the wait would pass at once.
        ShadowToast.reset();
        act = Robolectric.setupActivity(InviteAct.class);
        toast(act, 0x7f080010);
        // After a failed fetch the grid is never built and nothing is stored.
        assertNull(act.gridView);
        assertEquals(0, rows(act));
    }
}
