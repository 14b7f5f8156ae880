/*
 * Checks that a PageDownloadTask run against a local SheetServer hands the parsed sheet to its
 * JsonResultListener, and that once the server is stopped a second task hands over nothing.
 */
package com.caldaren.recommendedapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sheetserver.SheetServer;

@RunWith(RobolectricTestRunner.class)
public class PageDownloadTaskTest {

    @Test
    public void aPageHandsItsJsonToTheListenerAndAFailedDownloadDoesNot() throws Exception {
        final List<JSONObject> received = new ArrayList<JSONObject>();
        JsonResultListener listener = new JsonResultListener() {
            @Override
            public void onJsonReceived(JSONObject jsonObject) {
                received.add(jsonObject);
            }
        };
        SheetServer sheet = new SheetServer(new File("stubs/sheetserver/apps.tsv"));

        new PageDownloadTask(listener).execute(sheet.url()).get(10, TimeUnit.SECONDS);
        // get() only waits for the task itself. Idling the main looper then runs whatever the task
        // posted there, including the listener call, before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // The listener's object holds rows directly, so what it receives is the table part of the
        // response. rows[0].c[2].v is the third cell of the sheet's first data line, because the
        // server skips the header line.
        assertEquals("Star Notes", received.get(0).getJSONArray("rows").getJSONObject(0)
                .getJSONArray("c").getJSONObject(2).getString("v"));

        sheet.stop();
        // With the server stopped the request fails. The count staying at 1 shows that a failed
        // download never reaches the listener.
        new PageDownloadTask(listener).execute(sheet.url()).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
