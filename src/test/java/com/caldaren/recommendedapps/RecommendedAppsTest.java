/*
 * Drives the More apps screen through AppHost. The test seeds the DynamicRecApps preferences and
 * matching image files as a cached app list, opens the screen from MainActivity's options menu,
 * and checks the grid's rows and the intents its taps start. It then deletes one cached image and
 * expects the screen to show its four bundled apps instead. AppHost.stopAll runs after each test.
 */
package com.caldaren.recommendedapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.GridView;

import com.alroria.caldaren.powerstarvideos.Activities.MainActivity;
import com.alroria.caldaren.powerstarvideos.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        AppHost.stopAll();
    }

    /** Opens the More apps screen from the app's options menu. */
    private static GridView open() throws InterruptedException {
        AppHost.connect("");
        MainActivity main = AppHost.start(MainActivity.class, null).get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        MenuItem moreApps = menu.getItem(0);
        assertEquals("More apps", moreApps.getTitle().toString());
        main.onOptionsItemSelected(moreApps);
        // Robolectric records a started activity instead of launching it. The test therefore reads
        // the intent from the shadow, checks its target, and starts RecommendedApps with that same
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecommendedApps.class.getName(), intent.getComponent().getClassName());
        GridView grid = (GridView) AppHost.start(RecommendedApps.class, intent).get().findViewById(R.id.listView1);
        AppHost.run(200);
        return grid;
    }

    /**
     * Clicks the grid child at the given index and returns the intent the screen started in
     * response, taken from the application's shadow. The index is a child index, so it matches the
     * position only while every row is laid out.
     */
    private static Intent tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theGridShowsTheCachedAppsAndWithoutThemTheBundledOnes() throws Exception {
        SharedPreferences.Editor cache = context.getSharedPreferences("DynamicRecApps", Context.MODE_PRIVATE).edit();
        // The cache layout is recAppsFilesLength for the count, and for each index i a store path,
        // a name, a rating and a file recAppImage<i>.png in the files dir.
        cache.putInt("recAppsFilesLength", 2);
        for (int i = 0; i < 2; i++) {
            cache.putString("recAppImage_playstore_url_" + i, "details?id=com.example.app" + i);
            cache.putString("app_name" + i, "App " + i);
            cache.putString("rating" + i, "4." + i);
            Files.copy(new File("stubs/sheetserver/notes.png").toPath(), new File(context.getFilesDir(), "recAppImage" + i + ".png").toPath());
        }
        cache.commit();
        // Marks app1 as installed, so its row reads INSTALLED and a tap on it launches that
        // package rather than opening the store.
        AppHost.install("com.example.app1");

        GridView grid = open();
        assertEquals(Arrays.asList("App 0 | 4.0 | FREE", "App 1 | 4.1 | INSTALLED"), AppHost.rows(grid));
        assertEquals("market://details?id=com.example.app0", tap(grid, 0).getDataString());
        assertEquals("com.example.app1", tap(grid, 1).getComponent().getPackageName());

        // With image 1 gone the cached list is incomplete, and the test expects the bundled apps
        // instead: four rows, whose second opens the indiancurrency store page.
        new File(context.getFilesDir(), "recAppImage1.png").delete();
        grid = open();
        assertEquals(4, grid.getCount());
        assertEquals("New Year Greetings and Frames | 5.0 | FREE", AppHost.rows(grid).get(0));
        assertEquals("market://details?id=com.fionics.wowapps.indiancurrency", tap(grid, 1).getDataString());
    }
}
