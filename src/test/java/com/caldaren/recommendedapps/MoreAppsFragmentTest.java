/*
 * Checks the more-apps strip. It covers downloading the app sheet and its images into the
 * DynamicRecApps preferences and the files folder, showing the bundled apps until then,
 * auto-scrolling, ending a parse at a short row, two overlapping loads, and which networks count.
 * The static MoreAppsFragment.sheetUrl points the downloads at a locally served sheet before
 * anything loads. Saved apps are read back by index: app_name, the store path and the recAppImage
 * file each carry the row's index.
 */
package com.caldaren.recommendedapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

import com.alroria.caldaren.powerstarvideos.Activities.MainActivity;
import com.alroria.caldaren.powerstarvideos.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import sheetserver.SheetServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences the downloads write: the saved row count under recAppsFilesLength
     * and the per-app values by index.
     */
    private final SharedPreferences cache = context.getSharedPreferences("DynamicRecApps", Context.MODE_PRIVATE);

    @Before
    public void freshProcess() {
        // the parsed rows are static: a new process starts without them
        ((List<?>) ReflectionHelpers.getStaticField(MoreAppsFragment.class, "rowUrls")).clear();
    }

    @After
    public void stop() {
        AppHost.stopAll();
    }

    @Test
    public void theStripPagesTheBundledAppsUntilTheDownloadedOnesAreSaved() throws Exception {
        SheetServer sheet = new SheetServer(new File("stubs/sheetserver/apps.tsv"));
        MoreAppsFragment.sheetUrl = sheet.url();
        AppHost.connect("WIFI");
        // resumed, before the looper has run: the bundled apps
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity activity = controller.get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.listView1);
        assertEquals(4, pager.getAdapter().getCount());

        controller.visible();
        // From here the looper runs, for up to five seconds, until the three sheet rows replace
        // the bundled apps.
        AppHost.runUntil(() -> pager.getAdapter().getCount() == 3);
        assertEquals(3, cache.getInt("recAppsFilesLength", 0));
        assertEquals(Arrays.asList("Star Notes", "Sky Weather", "Puzzle Path"),
                Arrays.asList(cache.getString("app_name0", null), cache.getString("app_name1", null), cache.getString("app_name2", null)));
        // Images are saved by row index, so the third app's image is recAppImage2.png.
        assertTrue(new File(context.getFilesDir(), "recAppImage2.png").exists());
        AppHost.run(200);
        // A page reads name | description | rating | FREE.
        assertEquals("Star Notes | Quick notes, starred and sorted | 4.6 | FREE", AppHost.rows(pager).get(0));

        pager.getChildAt(0).performClick();
        // A tap opens the row's store path under the market scheme.
        assertEquals("market://details?id=com.example.starnotes", shadowOf(activity).getNextStartedActivity().getDataString());
        controller.pause().stop().destroy();
        sheet.stop();
    }

    @Test
    public void theStripScrollsBackAndForthWhileResumedAndStopsOnPause() throws Exception {
        // Offline, the strip holds the four bundled apps, pages 0 to 3.
        AppHost.connect("");
        MainActivity activity = AppHost.start(MainActivity.class, null).get();
        final MoreAppsFragment strip = (MoreAppsFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.alroria.caldaren.powerstarvideos.R.id.moreAppsFragment);
        // the first step comes as soon as the strip resumes, the next ones every 5 s
        AppHost.runUntil(() -> strip.viewPager.getCurrentItem() == 1);
        assertEquals(1, strip.viewPager.getCurrentItem());
        List<Integer> pages = new ArrayList<Integer>();
        for (int i = 0; i < 6; i++) {
            // Each direct onProgressUpdate call takes one step without the 5 s wait. From page 1
            // the steps go up to 3, turn back down to 0 and turn again: 2, 3, 2, 1, 0, 1.
            strip.autoScrollTask.onProgressUpdate(new Object[0]);
            pages.add(strip.viewPager.getCurrentItem());
        }
        assertEquals(Arrays.asList(2, 3, 2, 1, 0, 1), pages);

        AppHost.stopAll();
        // Destroying the activity cancels the task, and an update after that leaves the page where
        // it was.
        assertTrue(strip.autoScrollTask.isCancelled());
        strip.autoScrollTask.onProgressUpdate(new Object[0]);
        assertEquals(1, strip.viewPager.getCurrentItem());
    }

    @Test
    public void aRowMissingACellEndsTheParseAndWithoutItsImageTheStripPagesTheParsedRows() throws Exception {
        File folder = Files.createTempDirectory("sheet").toFile();
        Files.copy(new File("stubs/sheetserver/notes.png").toPath(), new File(folder, "notes.png").toPath());
        File apps = new File(folder, "apps.tsv");
        // The second row lacks its description cell, so the parse stops there. Only Star Notes is
        // kept, even though a full row follows.
        Files.write(apps.toPath(), ("id\tadded\tname\trating\tstore\timage\tdescription\n"
                + "1\t2026-11-02\tStar Notes\t4.6\tdetails?id=com.example.starnotes\tnotes.png\tNotes\n"
                + "2\t2026-11-05\tSky Weather\t4.3\tdetails?id=com.example.skyweather\tnotes.png\n"
                + "3\t2026-11-12\tPuzzle Path\t4.1\tdetails?id=com.example.puzzlepath\tnotes.png\tPuzzles\n")
                .getBytes(StandardCharsets.UTF_8));
        SheetServer sheet = new SheetServer(apps);
        MoreAppsFragment.sheetUrl = sheet.url();

        // The load runs without any screen open.
        MoreAppsFragment.loadRecommendedApps(context, null, null);
        AppHost.runUntil(() -> cache.contains("recAppsFilesLength"));
        AppHost.run(300); // the download task finishes on the main looper
        assertEquals(1, cache.getInt("recAppsFilesLength", 0));
        // restoreCachedApps succeeds only while the saved image file exists. After deleting it,
        // both restoreCachedApps and loadDynamicApps report false.
        assertTrue(MoreAppsFragment.restoreCachedApps(context));
        assertTrue(new File(context.getFilesDir(), "recAppImage0.png").delete());
        assertFalse(MoreAppsFragment.restoreCachedApps(context));
        assertFalse(RecommendedApps.loadDynamicApps(context));

        AppHost.connect("");
        // With no network and no usable cache, the strip still shows the row parsed earlier in
        // this process, kept in the static rows, rather than the bundled apps.
        ViewPager pager = (ViewPager) AppHost.start(MainActivity.class, null).get().findViewById(R.id.listView1);
        AppHost.run(200);
        assertEquals(Arrays.asList("Star Notes | Notes | 4.6 | FREE"), AppHost.rows(pager));
        sheet.stop();
    }

    @Test
    public void aLoadWhileTheImagesDownloadKeepsTheRowsTheDownloadSaves() throws Exception {
        final CountDownLatch requested = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final byte[] image = Files.readAllBytes(new File("stubs/sheetserver/notes.png").toPath());
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Port 0 lets the system pick a free loopback port, which is read back to build the URLs.
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // the sheet at /tq?name holds one app of that name; its image comes when released
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getQuery();
            // The reply wraps a table whose one row has seven cells. The first two are empty, then
            // come the name, rating, store path, image URL and an empty description.
            byte[] body = ("x({\"table\":{\"rows\":[{\"c\":[{},{},{\"v\":\"" + name + "\"},{\"v\":\"4.0\"},"
                    + "{\"v\":\"details?id=" + name + "\"},{\"v\":\"" + base + "/image\"},{\"v\":\"\"}]}]}})").getBytes(StandardCharsets.UTF_8);
            // Only the image path has no query. Its reply waits for release, which holds the first
            // load's image download open.
            if (name == null) {
                requested.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                body = image;
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A thread pool lets the second sheet be served while the image request is blocked.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        MoreAppsFragment.sheetUrl = base + "/tq?first";
        MoreAppsFragment.loadRecommendedApps(context, null, null);
        AppHost.runUntil(() -> requested.getCount() == 0);
        MoreAppsFragment.sheetUrl = base + "/tq?second";
        MoreAppsFragment.loadRecommendedApps(context, null, null);
        // page downloads run one after another: once this runs, the second sheet is in
        final CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        AppHost.runUntil(() -> loaded.getCount() == 0);
        AppHost.run(200);
        release.countDown();
        AppHost.runUntil(() -> cache.contains("recAppsFilesLength"));
        AppHost.run(300);
        // The save keeps the rows its own load parsed, from the first sheet, even though the
        // second sheet was parsed before the image arrived.
        assertEquals("first", cache.getString("app_name0", null));
        assertEquals("details?id=first", cache.getString("recAppImage_playstore_url_0", null));
        server.stop(0);
    }

    @Test
    public void onlyAConnectedWifiOrMobileNetworkCounts() {
        AppHost.connect("MOBILE");
        // Only a connected MOBILE or WIFI network counts; a connected ETHERNET one does not.
        assertTrue(MoreAppsFragment.isNetworkAvailable(context));
        AppHost.connect("WIFI");
        assertTrue(MoreAppsFragment.isNetworkAvailable(context));
        AppHost.connect("ETHERNET");
        assertFalse(MoreAppsFragment.isNetworkAvailable(context));
        AppHost.connect("");
        assertFalse(MoreAppsFragment.isNetworkAvailable(context));
    }
}
