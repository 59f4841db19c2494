/*
 * Checks three parts of the SDK's helper layer without any server. Response turns a body into a
 * TaskResult, GenericTask calls its listener around its background work, and WyxUtil keeps stored
 * flags and cuts text to a width. GenericTask runs off the main thread, so that test waits with
 * Await for both listener calls.
 */
package com.telrifen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;

import com.og.test.Await;
import com.telrifen.android.http.Response;
import com.telrifen.android.sdk.ui.invitation.InviteJson;
import com.telrifen.android.sdk.util.WyxUtil;
import com.telrifen.android.task.GenericTask;
import com.telrifen.android.task.TaskAdapter;
import com.telrifen.android.task.TaskParams;
import com.telrifen.android.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /** Response: an empty body, an error_code body and an array body. */
    @Test
    public void responseReadsBodiesIntoTaskResults() {
        // A body of only whitespace counts as no response and fails with a fixed message.
        TaskResult empty = new Response(" ").asTaskResult(InviteJson.class);
        assertEquals(TaskResult.FAILED, empty.resultCode);
        assertEquals("无响应数据", empty.errorMsg);
        // A body with error_code fails, and its "error" text becomes errorMsg.
        TaskResult error = new Response("{\"error_code\":\"10006\",\"error\":\"bad\"}").asTaskResult(InviteJson.class);
        assertEquals(TaskResult.FAILED, error.resultCode);
        assertEquals("bad", error.errorMsg);
        // A top-level array is wrapped: its elements come back in InviteJson's data list.
        TaskResult list = new Response("[{\"id\":7,\"name\":\"甲\"}]").asTaskResult(InviteJson.class);
        assertEquals(TaskResult.OK, list.resultCode);
        assertEquals("甲", ((InviteJson) list.resultObject).getData().get(0).getName());
    }

    /** GenericTask tells its listener before and after its background work. */
    @Test
    public void genericTaskReportsToListener() {
        final List<String> calls = new ArrayList<String>();
        GenericTask task = new GenericTask() {
            protected TaskResult _doInBackground(TaskParams... params) {
                TaskResult result = new TaskResult();
                // Reads the "k" value put in by the TaskParams at execute, so "v" must reach the
                // post call.
                result.resultObject = params[0].getString("k");
                return result;
            }
        };
        task.setListener(new TaskAdapter() {
            public String getName() {
                return "t";
            }

            public void onPreExecute(GenericTask t) {
                calls.add("pre");
            }

            public void onPostExecute(GenericTask t, TaskResult result) {
                calls.add("post " + result.resultObject);
            }
        });
        task.execute(new TaskParams("k", "v"));
        // execute returns before the work ends; waiting until both calls are in keeps the order
        // check meaningful.
        Await.until(() -> calls.size() == 2);
        assertEquals("[pre, post v]", calls.toString());
    }

    /** The has-message flag, the recommend cache and controlTextWidth. */
    @Test
    public void utilKeepsFlagsAndCutsText() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been saved yet, so the flag reads false.
        assertFalse(WyxUtil.getIsHasMessage(context));
        WyxUtil.saveIsHasMessage(context, true);
        assertTrue(WyxUtil.getIsHasMessage(context));
        WyxUtil.saveRecommandJson(context, "{}");
        assertEquals("{}", WyxUtil.getRecommandJson(context));
        Paint paint = new Paint();
        String text = "abcdefghijklmnopqrstuvwxyz";
        // The limit is the width of ten letters, well under the 26-letter text.
        int width = (int) paint.measureText("abcdefghij");
        // A limit one pixel wider than the whole text leaves it unchanged.
        assertEquals(text, WyxUtil.controlTextWidth(paint, text, (int) paint.measureText(text) + 1, true));
        String dotted = WyxUtil.controlTextWidth(paint, text, width, true);
        String cut = WyxUtil.controlTextWidth(paint, text, width, false);
        // With the dots flag, the kept prefix plus "..." must fit the limit; without the flag the
        // text is simply cut shorter.
        assertTrue(dotted.endsWith("...") && text.startsWith(dotted.substring(0, dotted.length() - 3)));
        assertTrue(text.startsWith(cut) && cut.length() < text.length());
        assertTrue(paint.measureText(dotted) <= width && paint.measureText(cut) <= width);
    }
}
