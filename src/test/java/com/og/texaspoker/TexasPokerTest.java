/*
 * Robolectric tests of the poker activity and OGUtilities. The first looks for OGMainLayout as the
 * first child of the content view, lays it out at 480 by 800, and expects a "game" log line from
 * the keyboard position callback. The second sends a Chinese phrase from GBK to UTF-8 bytes and
 * back, then checks that the current process was killed.
 */
package com.og.texaspoker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.og.common.OGUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class TexasPokerTest {

    /** The game starts with OGMainLayout as content, and each layout pass reaches the engine. */
    @Test
    public void startShowsMainLayoutAndTellsEngineOfLayout() {
        TexasPoker activity = Robolectric.setupActivity(TexasPoker.class);
        View content = activity.findViewById(android.R.id.content);
        View layout = ((android.view.ViewGroup) content).getChildAt(0);
        assertEquals("com.og.common.OGMainLayout", layout.getClass().getName());
        // Cleared so that only log lines written by the layout call below are counted.
        ShadowLog.clear();
        layout.layout(0, 0, 480, 800);
        assertTrue(ShadowLog.getLogsForTag("game").stream()
                .anyMatch(l -> l.msg.equals("onKeyboardPositionChanged()")));
    }

    /** GBK and UTF-8 convert into each other, and shutDown ends the process. */
    @Test
    public void convertsTextAndShutsDown() throws Exception {
        byte[] gbk = "德州扑克".getBytes("GBK");
        byte[] utf8 = OGUtilities.convertGBKToUTF8(gbk);
        assertArrayEquals("德州扑克".getBytes("UTF-8"), utf8);
        assertArrayEquals(gbk, OGUtilities.convertUTF8ToGBK(utf8));
        OGUtilities.shutDown();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
