package com.alroria.caldaren.powerstarvideos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroria.caldaren.powerstarvideos.Activities.MainActivity;
import com.caldaren.recommendedapps.MoreAppsFragment;
import com.google.android.gms.ads.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sheetserver.SheetServer;

/**
 * Runs the app on its host, Robolectric: starts the apps sheet stand-in, builds MainActivity
 * through its lifecycle, lets the looper run and prints what the screen shows, row by row.
 * Start it with: mvn -q test -Dtest=AppHost
 * The tests use its host steps too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * The list is static, so every test shares it until stopAll clears it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Test
    public void run() throws Exception {
        SheetServer sheet = new SheetServer(new File("stubs/sheetserver/apps.tsv"));
        // The sheet server's address is assigned before any activity is built.
        MoreAppsFragment.sheetUrl = sheet.url();
        connect("WIFI");
        MainActivity activity = start(MainActivity.class, null).get();
        run(3000);
        print(activity.getWindow().getDecorView());
        // The activities stop before the server, so their background work has ended when the
        // server goes away.
        stopAll();
        sheet.stop();
    }

    /** Builds the activity through create, start and resume, as the host does on a launch. */
    public static <T extends Activity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        // setup() runs create, start, post-create and resume, then makes the window visible. A
        // null intent builds a default intent for the class.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Pauses and destroys every activity that start built, which ends their background work. */
    public static void stopAll() {
        for (ActivityController<?> controller : started) {
            // Pause, stop and destroy run in the order a device uses, so each callback sees the
            // state it expects.
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Names the host's networks as a device does, with only the given type connected. */
    public static void connect(String typeName) {
        // Both arrays are read by the same index, so a name and its type must stay in the same
        // place.
        String[] names = {"MOBILE", "WIFI", "ETHERNET"};
        int[] types = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET};
        for (int i = 0; i < types.length; i++) {
            // A name not in the list leaves every network disconnected.
            boolean connected = names[i].equals(typeName);
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, types[i], 0, true, connected);
            // setField writes the private field that getTypeName reads.
            ReflectionHelpers.setField(info, "mTypeName", names[i]);
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(types[i], info);
        }
    }

    /** Installs a package with a launcher activity. */
    public static void install(String packageName) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
        // The launcher entry lets a query for this package's launch intent find it.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageName), ShadowResolveInfo.newResolveInfo("app", packageName, packageName + ".Main"));
    }

    /** Lets the main looper and the app's background work run for about the given time. */
    public static void run(long millis) throws InterruptedException {
        // Each step moves the looper clock 100 ms and sleeps 20 ms of real time for background
        // threads. 3000 gives 30 steps, about 0.6 s of sleep.
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets the looper and the app's background work run until done holds, five seconds at most. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // done is checked before each step, so a condition that already holds costs nothing. 250
        // steps of 20 ms sleep make the five seconds, while the looper clock moves 25 s.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            run(100);
        }
    }

    static void print(View view) {
        // Lists print one line per row and are not descended into further.
        if (view instanceof RecyclerView || view instanceof ViewPager) {
            for (String row : rows((ViewGroup) view)) {
                System.out.println((view instanceof ViewPager ? "more apps: " : "row: ") + row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
    }

    /** The rows that a RecyclerView, or the pages that a ViewPager, holds, each as a line. */
    public static List<String> rows(ViewGroup list) {
        ViewGroup rows = list instanceof RecyclerView ? (ViewGroup) list.getChildAt(0) : list;
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            lines.add(line(rows.getChildAt(i)));
        }
        return lines;
    }

    /** The texts a view shows, joined; an ad slot is [ad]. */
    public static String line(View view) {
        // This check comes first, so an h always prints as [ad] and its children are not read.
        if (view instanceof h) {
            return "[ad]";
        }
        if (view instanceof TextView) {
            // A hidden text gives "", which the join below leaves out.
            return view.isShown() ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = line(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    // The separator goes only between non-empty texts, so "A", "" and "B" give "A
                    // | B".
                    line.append(line.length() == 0 ? "" : " | ").append(text);
                }
            }
        }
        return line.toString();
    }
}
