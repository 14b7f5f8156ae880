/*
 * Shows a paged, self-scrolling carousel of recommended apps, filled from one of three sources:
 * images and details already saved on the device, rows just parsed from the sheet's JSON, or the
 * built-in fallback arrays. loadRecommendedApps fetches the sheet, parseJsonRows fills the row
 * lists, and ImageDownloadTask saves each row's image file and details by index in
 * SharedPreferences. When that task finishes, updateGridView calls restoreCachedApps, which
 * rebuilds the cached lists and splits them into installed and free lists, then installs a fresh
 * AppPagerAdapter. All the lists are static, so every instance shares them, and the static task
 * reference lets only one image download run at a time. onResume starts the auto-scroll loop and
 * onPause stops it.
 */
package com.caldaren.recommendedapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each group of parallel lists below is read by index, so the same position in each list describes
 * one app.
 */
public class MoreAppsFragment extends Fragment {

    /**
     * Log tag shared by the fragment and its nested tasks.
     */
    private static final String TAG = "MoreAppsFragment";

    /**
     * Rows parsed from the latest sheet response; the host app's own entry is left out, and the
     * image download task reads these by index.
     */
    private static ArrayList<String> rowUrls = new ArrayList<>();
    private static ArrayList<String> rowImageUrls = new ArrayList<>();
    private static ArrayList<String> rowNames = new ArrayList<>();
    private static ArrayList<String> rowRatings = new ArrayList<>();
    private static ArrayList<String> rowDescs = new ArrayList<>();

    /**
     * Entries rebuilt from SharedPreferences and saved image files by restoreCachedApps; they are
     * cleared at its start and whenever the view is created or destroyed.
     */
    private static ArrayList<String> cachedNames = new ArrayList<>();
    private static ArrayList<String> cachedRatings = new ArrayList<>();
    private static ArrayList<String> cachedDescs = new ArrayList<>();
    private static ArrayList<String> cachedUrls = new ArrayList<>();
    private static ArrayList<String> cachedImagePaths = new ArrayList<>();

    /**
     * Indices below installedCount are copied here by splitInstalledAndFree; these lists are
     * public, unlike the other groups.
     */
    public static ArrayList<String> installedNames = new ArrayList<>();
    public static ArrayList<String> installedRatings = new ArrayList<>();
    public static ArrayList<String> installedDescs = new ArrayList<>();
    public static ArrayList<String> installedUrls = new ArrayList<>();
    public static ArrayList<String> installedImagePaths = new ArrayList<>();

    /**
     * Cached entries at or above installedCount; the adapter reads names, ratings and image paths
     * from these lists when saved data is in use.
     */
    private static ArrayList<String> freeNames = new ArrayList<>();
    private static ArrayList<String> freeRatings = new ArrayList<>();
    private static ArrayList<String> freeDescs = new ArrayList<>();
    private static ArrayList<String> freeUrls = new ArrayList<>();
    private static ArrayList<String> freeImagePaths = new ArrayList<>();
    /**
     * Split point between the installed and free lists; nothing shown here changes it from 0.
     */
    private static int installedCount = 0;

    /**
     * Number of saved entries that restoreCachedApps reads back from preferences.
     */
    private static int downloadedCount = 0;

    /**
     * Saved images are named with this prefix, the index and ".png", for example recAppImage3.png
     * for index 3.
     */
    private static String imageFilePrefix = "recAppImage";

    /**
     * Set in onViewCreated; the auto-scroll loop stops when it is null.
     */
    ViewPager viewPager;


    // fallback data
    final static int[] fallbackImages = RecommendedApps.imageResIds;
    /**
     * These arrays are read by the same position, so index 2 of each one describes one app.
     */
    final static String[] fallbackTitles = RecommendedApps.titles;
    final static String[] fallbackRatings = RecommendedApps.ratings;
    final static String[] fallbackDevelopers = RecommendedApps.descriptions;
    final static String[] fallbackUrls = RecommendedApps.detailUrls;

    /**
     * Both flags choose the data source for the adapter and for click handling, and saved data
     * wins over online rows when both flags are set.
     */
    boolean hasOnlineData = false;
    boolean hasDownloadedData = false;


    /**
     * The current scroll loop; a new one is created on each resume.
     */
    AutoScrollTask autoScrollTask;

    /**
     * Gates both the scroll loop, which reads it from a background thread, and updateGridView, so
     * neither touches the pager while the fragment is paused.
     */
    private boolean isResumed = false;
    /**
     * Static so that a second fragment instance sees a download already running; it is cleared in
     * onPostExecute.
     */
    private static MoreAppsFragment.ImageDownloadTask imageDownloadTaskRef;

    private static void resetState() {
    }


    /**
     * Direction of the next automatic page change; it flips at either end of the pager.
     */
    boolean scrollForward = true;

    // the apps sheet's query URL; a run on another host points it at its own server
    public static String sheetUrl = "https://spreadsheets.google.com/tq?key=YOUR_SPREADSHEET_KEY";

    /**
     * Fetches the sheet on a PageDownloadTask, and when the JSON arrives it parses the rows and
     * then asks for an image download; startImageDownload itself skips the request if a download
     * is already running.
     */
    public static void loadRecommendedApps(Context con, MoreAppsFragment appsFragment, Fragment appFrg) {
        new PageDownloadTask(new JsonResultListener() {
            @Override
            public void onJsonReceived(JSONObject result) {
                // A running download still reads the rows, so they are not replaced under it.
                if (imageDownloadTaskRef == null || imageDownloadTaskRef.getStatus() != AsyncTask.Status.RUNNING) {
                    parseJsonRows(con, result);
                }
                startImageDownload(con, appsFragment, appFrg);
            }
        }).execute(sheetUrl);
    }

    /**
     * Rebuilds the pager from saved data; it runs on the main thread from onResume and from the
     * download task's onPostExecute.
     */
    private void updateGridView() {
        Log.d(TAG, "updateGridView: ");
        if (!isResumed) {
            return;
        }

        // Re-read on every call, so a finished download switches the pager from online rows or
        // fallback data to the saved entries.
        hasDownloadedData = restoreCachedApps(getActivity());

            // A new adapter is set rather than notifying the old one, so getCount switches source
            // together with the flags.
            AppPagerAdapter objAppPagerAdapter = new AppPagerAdapter();
            viewPager.setAdapter(objAppPagerAdapter);

    }


    /**
     * Both groups are cleared first so that repeated calls don't append duplicates. For example,
     * with installedCount 0 and three cached entries, all three land in the free lists.
     */
    private static void splitInstalledAndFree() {
        installedUrls.clear();
        installedImagePaths.clear();
        installedNames.clear();
        installedRatings.clear();
        installedDescs.clear();

        freeUrls.clear();
        freeImagePaths.clear();
        freeNames.clear();
        freeRatings.clear();
        freeDescs.clear();

        // The two tests are complementary, so each index goes to exactly one group.
        for (int i = 0; i < cachedUrls.size(); i++) {
            if (i < installedCount) {
                installedUrls.add(cachedUrls.get(i));
                installedImagePaths.add(cachedImagePaths.get(i));
                installedNames.add(cachedNames.get(i));
                installedRatings.add(cachedRatings.get(i));
                installedDescs.add(cachedDescs.get(i));
            }
            if (i >= installedCount) {
                freeUrls.add(cachedUrls.get(i));
                freeImagePaths.add(cachedImagePaths.get(i));
                freeNames.add(cachedNames.get(i));
                freeRatings.add(cachedRatings.get(i));
                freeDescs.add(cachedDescs.get(i));
            }
        }
    }

    /**
     * Static nested class, so it holds the fragment only through the reference it is given, not as
     * an enclosing instance.
     */
    static class ImageDownloadTask extends AsyncTask {

        Context context;
        MoreAppsFragment frg;
        Fragment appFrag;
        ImageDownloadTask(Context context, MoreAppsFragment moreAppsFragment, Fragment appFrg) {
            this.context = context;
            frg = moreAppsFragment;
            this.appFrag = appFrg;
        }


        /**
         * Picasso's blocking get is called inside this method, so it has to run off the main
         * thread, as it does here.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            MoreAppsFragment.downloadAndSaveImages(context);
            return null;
        }

        /**
         * Runs on the main thread after the download; updateGridView returns at once if the
         * fragment is not resumed, and the next onResume rebuilds the pager anyway.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Null when the download was started without this fragment.
            if (frg != null) {
                Log.d(TAG, "onPostExecute:1234 updateGridView");
                frg.updateGridView();
            }
            if (appFrag != null) {
                Log.d(TAG, "onPostExecute:1234 initializePromotionalApps");
            }
            // the finished task lets go of the fragment and the context it was started with
            imageDownloadTaskRef = null;
        }
    }

    /**
     * Replaces the row lists with the sheet's rows, reading cells 2 to 6 by position in each row's
     * "c" array and each cell's "v" value.
     */
    static private void parseJsonRows(Context con, JSONObject mainJsonObj) {
        try {
            // A missing "rows" array throws before the lists are cleared, so earlier rows stay in
            // place.
            JSONArray rowArr = mainJsonObj.getJSONArray("rows");
            rowUrls.clear();
            rowImageUrls.clear();
            rowNames.clear();
            rowRatings.clear();
            rowDescs.clear();
            // A JSONException partway through ends the whole loop, leaving only the rows parsed
            // before it in the lists.
            for (int i = 0; i < rowArr.length(); i++) {
                JSONObject rowObj = rowArr.getJSONObject(i);
                JSONArray cellsArr = rowObj.getJSONArray("c");
                // Cell order is name, rating, store URL, image URL, description; a row with fewer
                // than seven cells throws.
                String appName = cellsArr.getJSONObject(2).getString("v");
                String rating = cellsArr.getJSONObject(3).getString("v");
                String playStoreUrl = cellsArr.getJSONObject(4).getString("v");
                String imageUrl = cellsArr.getJSONObject(5).getString("v");
                String desc = cellsArr.getJSONObject(6).getString("v");

                if (playStoreUrl == null || imageUrl == null || appName == null || rating == null) {
                    Log.d(TAG, "processJson: something went wrong");
                } else {
                    Log.d(TAG, appName + " appName processJsonForRecApps: rating " + rating);
                    Log.d(TAG, playStoreUrl + " playStoreUrl processJson: imageUrl " + imageUrl);
                    Log.d(TAG, "processJsonForRecApps: desc " + desc);
                    // Rows whose store URL contains the host app's own package name are skipped,
                    // so the host app is not recommended to itself.
                    if(!playStoreUrl.contains(con.getPackageName())) {
                        rowNames.add(appName);
                        rowRatings.add(rating);
                        rowUrls.add(playStoreUrl);
                        rowImageUrls.add(imageUrl);
                        rowDescs.add(desc);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when any network reported as WIFI or MOBILE is connected; other network types
     * are ignored.
     */
    public static boolean isNetworkAvailable(Context context) {

        boolean wifiAvailable = false;
        boolean mobileAvailable = false;

        // Get Connectivity Manager class object from System
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getAllNetworkInfo lists every network type the device knows, connected or not, so each
        // one is checked in the loop below.
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();

        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (netInfo.isConnected()) {
                    wifiAvailable = true;
                }
            }
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (netInfo.isConnected()) {
                    mobileAvailable = true;
                }
            }
        }
        return (wifiAvailable || mobileAvailable);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, so
     * reaching the return means it is installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Inner class so it can read isResumed, viewPager and scrollForward directly; the loop asks
     * for a page step every five seconds.
     */
    class AutoScrollTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // publishProgress hands each step to onProgressUpdate on the main thread, because the
            // pager must not be touched from this background thread.
            while (isResumed) {
                if(viewPager == null){
                    break;
                }
                publishProgress();
                try {
                    // cancel(true) in onPause interrupts this sleep; the loop then checks
                    // isResumed again, which is false by then, and ends.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }

        /**
         * Moves back and forth between the ends rather than wrapping. With three pages the
         * sequence is 0, 1, 2, 1, 0, 1.
         */
        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            if (!isResumed || viewPager == null) {
                return;
            }

            if (viewPager.getAdapter() != null) {
                int totalPages = viewPager.getAdapter().getCount();
                int currentPage = viewPager.getCurrentItem();

                // The check for page 0 comes after the one for the last page, so on a single page
                // the direction ends up forward.
                if (currentPage == (totalPages - 1)) {
                    scrollForward = false;
                }
                if (currentPage == 0) {
                    scrollForward = true;
                }

                if (scrollForward)
                    viewPager.setCurrentItem(currentPage + 1);
                else
                    viewPager.setCurrentItem(currentPage - 1);
            }
        }
    }

    /**
     * Rebuilds the cached lists from SharedPreferences and the saved image files, and returns true
     * only when the stored count is nonzero and every index has both a stored URL and an image
     * file.
     */
    public static boolean restoreCachedApps(Context ctx) {
        Log.d(TAG, "isDynamicPromotionalAppImagesAndURLsDownloaded: " + ctx);
        SharedPreferences recAppsItemsPref = ctx.getSharedPreferences("DynamicRecApps", Context.MODE_PRIVATE);

        // Written by downloadAndSaveImages as the number of rows it handled, including rows whose
        // image failed.
        downloadedCount = recAppsItemsPref.getInt("recAppsFilesLength", 0);

        cachedUrls.clear();
        cachedImagePaths.clear();
        cachedNames.clear();
        cachedRatings.clear();
        cachedDescs.clear();



        Log.d(TAG, "isDynamicPromotionalAppImagesAndURLsDownloaded:1234 " + downloadedCount);
        // A count of 0 means nothing was saved, so the method skips straight to returning false.
        if (downloadedCount != 0) {

                for (int i = 0; i < downloadedCount; i++) {
                    Log.d(TAG, "isDynamicPromotionalAppImagesAndURLsDownloaded: ------------------- " + i);

                    String storeUrl = recAppsItemsPref.getString("recAppImage_playstore_url_" + i, null);
                    String appName = recAppsItemsPref.getString("app_name" + i, null);
                    String rating = recAppsItemsPref.getString("rating" + i, null);
                    String desc = recAppsItemsPref.getString("desc" + i, null);


                    Log.d(TAG, "isDynamicPromotionalAppImagesAndURLsDownloaded: url " + storeUrl);
                    // On the first missing entry the method returns false with the earlier indices
                    // already added. For example, with a count of 4 and index 2 missing, only
                    // entries 0 and 1 remain, and no split takes place.
                    if (storeUrl == null) {
                        return false;
                    }
                    File file = new File(ctx.getFilesDir(), imageFilePrefix + i + ".png");
                    Log.d(TAG, "isDynamicPromotionalAppImagesAndURLsDownloaded: file " + file + " " + file.exists());
                    if (!file.exists()) {
                        return false;
                    }

                    cachedNames.add(appName);
                    cachedRatings.add(rating);
                    cachedDescs.add(desc);
                    cachedUrls.add(storeUrl);
                    cachedImagePaths.add(file.toString());
                }


            // The number of restored entries is also stored in a separate preferences file under
            // its own key.
            SharedPreferences preferences = ctx.getSharedPreferences("more_apps_length_pref_file_name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("more_apps_length_pref_key", cachedUrls.size());
            editor.apply();

            // Only a complete restore reaches the split, so the free lists are not filled from a
            // partial result.
            splitInstalledAndFree();

            return true;
        }
        return false;
    }

    /**
     * Runs on the download task's background thread and saves each row's details under keys ending
     * in its index, along with its image as a PNG file at the same index.
     */
    private static void downloadAndSaveImages(Context con) {
        for (int i = 0; i < rowImageUrls.size(); i++) {
            Bitmap bitmap = null;
            try {
                // Picasso's get loads the bitmap synchronously; it throws IOException when the
                // load fails, which the outer catch handles.
                bitmap = Picasso.with(con).load(rowImageUrls.get(i)).get();
                // If no bitmap comes back, neither preferences nor a file are written for this
                // index, and its stored URL from an earlier run is removed. The count stored below
                // still includes it, so the gap makes restoreCachedApps return false.
                if (bitmap == null) {
                    con.getSharedPreferences("DynamicRecApps", Context.MODE_PRIVATE).edit().remove("recAppImage_playstore_url_" + i).commit();
                    continue;
                }


                // The details are committed before the image file is written, so they can exist
                // even if writing the file then fails.
                SharedPreferences recAppsItemsPref = con.getSharedPreferences("DynamicRecApps", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = recAppsItemsPref.edit();
                editor.putString("recAppImage_playstore_url_" + i, rowUrls.get(i));
                editor.putString("app_name" + i, rowNames.get(i));
                editor.putString("rating" + i, rowRatings.get(i));
                editor.putString("desc" + i, rowDescs.get(i));
                editor.commit();

                FileOutputStream out = null;
                try {
                    // Any file left at this index by an earlier run is deleted before the new
                    // image is written.
                    File file = new File(con.getFilesDir(), imageFilePrefix + i + ".png");
                    Log.d(TAG, "downloadAndSaveImageURLToFile: " + file);
                    // Quality 100 is ignored for PNG, which is lossless.
                    if(file.exists()){
                        Log.d(TAG, "downloadAndSaveImageURLToFile: file exists " + file.toString());
                        file.delete();
                    }else{
                        Log.d(TAG, "downloadAndSaveImageURLToFile: file not exists");
                    }
                    out = new FileOutputStream(file);

                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Log.d(TAG, "downloadAndSaveImageURLToFile: finally");
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                // as with no bitmap, an entry saved for this index by an earlier run is dropped
                con.getSharedPreferences("DynamicRecApps", Context.MODE_PRIVATE).edit().remove("recAppImage_playstore_url_" + i).commit();
            }
        }
        // The count is the full row count, not the number of images saved; any gaps make
        // restoreCachedApps return false.
        SharedPreferences recAppsItemsPref = con.getSharedPreferences("DynamicRecApps", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = recAppsItemsPref.edit();
        Log.d(TAG, "downloadAndSaveImageURLToFile:1234 " + rowImageUrls.size());
        editor.putInt("recAppsFilesLength", rowImageUrls.size());
        editor.commit();
    }

    /**
     * Starts a new download only when none is running. THREAD_POOL_EXECUTOR lets it run next to
     * the endless auto-scroll task, which on the default serial executor would hold back every
     * other task.
     */
    private static void startImageDownload(final Context con, final MoreAppsFragment moreAppsFragment, final Fragment appFrg) {
        if (imageDownloadTaskRef != null && imageDownloadTaskRef.getStatus() == AsyncTask.Status.RUNNING) {
            Log.d(TAG, "startDownloadImagesAndSaveToFilesAsync: Async running");
        } else {
            imageDownloadTaskRef = new MoreAppsFragment.ImageDownloadTask(con, moreAppsFragment, appFrg);
            imageDownloadTaskRef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }



    /**
     * The layout must contain the listView1 pager that onViewCreated looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.m_fragment_more_apps, container, false);
    }


    /**
     * Clears the cached lists, starts an online load when a network is up, and finds the pager.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The row lists are not cleared, so rows parsed by an earlier instance stay in use.
        cachedUrls.clear();
        cachedImagePaths.clear();
        installedUrls.clear();
        installedImagePaths.clear();
        freeUrls.clear();
        freeImagePaths.clear();
        cachedNames.clear();
        cachedRatings.clear();
        cachedDescs.clear();


        // With no network the load is not attempted, so the pager shows saved or fallback data.
        if(MoreAppsFragment.isNetworkAvailable(getActivity())) {
            MoreAppsFragment.loadRecommendedApps(getActivity(), this, null);
        }

        // hasOnlineData is set from rows already in memory; the load just started is asynchronous
        // and has not parsed anything yet.
        viewPager = view.findViewById(R.id.listView1);
        if (rowUrls != null && rowUrls.size() > 0) {
            hasOnlineData = true;
        }
    }

    /**
     * The position indexes the same source the adapter chose, so the flag order must match
     * getCount and instantiateItem.
     */
    public void onItemClick(int position) {
        if (hasDownloadedData) {
            String storeUrl = freeUrls.get(position);
            // The package name is whatever follows the first '='. For example,
            // details?id=com.example.app gives com.example.app; a URL with no '=' is used whole.
            String pkgName = storeUrl.substring(storeUrl.indexOf("=") + 1);

            if (isPackageInstalled(pkgName)) {
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(pkgName);
                if (intent != null) startActivity(intent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://" + freeUrls.get(position))));
            }
            Log.d(TAG, "onItemClick: " + freeUrls.get(position));
        } else if (hasOnlineData) {
            String storeUrl = rowUrls.get(position);
            String pkgName = storeUrl.substring(storeUrl.indexOf("=") + 1);

            if (isPackageInstalled(pkgName)) {
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(pkgName);
                if (intent != null) startActivity(intent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://" + rowUrls.get(position))));
            }
        } else {
            String storeUrl = fallbackUrls[position];
            String pkgName = storeUrl.substring(storeUrl.indexOf("=") + 1);

            if (isPackageInstalled(pkgName)) {
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(pkgName);
                if (intent != null) startActivity(intent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://" + fallbackUrls[position])));
            }
        }
    }

    /**
     * The flag is set before updateGridView because that method returns early while it is false.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        updateGridView();
        // A fresh task is created on each resume, because an AsyncTask can only be executed once.
        autoScrollTask = new AutoScrollTask();
        autoScrollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clearing the flag ends the scroll loop and makes updateGridView and the download callback
     * skip the pager.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // cancel(true) interrupts the loop's five-second sleep, so the loop stops without waiting
        // for the sleep to end.
        if (autoScrollTask != null && autoScrollTask.getStatus() == AsyncTask.Status.RUNNING) {
            autoScrollTask.cancel(true);
        }
    }

    /**
     * Only the cached and split lists are cleared here; the row lists and any running download are
     * kept.
     */
    @Override
    public void onDestroy() {
        cachedUrls.clear();
        cachedImagePaths.clear();
        installedUrls.clear();
        installedImagePaths.clear();
        freeUrls.clear();
        freeImagePaths.clear();
        cachedNames.clear();
        cachedRatings.clear();
        cachedDescs.clear();

        resetState();
        super.onDestroy();
    }

    /**
     * Inner class, so each call reads the fragment's flags and lists at that moment.
     */
    class AppPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            // The count follows whichever lists instantiateItem reads: downloaded data, parsed
            // online rows, or the fallback arrays.
            if (MoreAppsFragment.this.hasDownloadedData) {

                return freeImagePaths.size();

            } else if (MoreAppsFragment.this.hasOnlineData) {
                return rowUrls.size();
            } else {
                return fallbackImages.length;
            }
        }

        /**
         * Builds one page from the source chosen by the flags and marks it INSTALLED or FREE by
         * checking its package on the device.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
            // The view is inflated without a parent and added to the container below, which the
            // pager requires of instantiateItem.
            View appLayout = layoutInflater.inflate(R.layout.m_fragment_list_sub_layout, null);

            LinearLayout mainLayout = appLayout.findViewById(R.id.layout_siri);
            TextView titleTV = appLayout.findViewById(R.id.title_textView);
            TextView ratingsTV = appLayout.findViewById(R.id.ratingTV);
            TextView devTV = appLayout.findViewById(R.id.dev_account_TV);
            TextView statusTV = appLayout.findViewById(R.id.statusTV);
            ImageView menuIV = appLayout.findViewById(R.id.menuIV);
            ImageView imageIV = appLayout.findViewById(R.id.imageView_rec);

            // Every branch below overwrites this value; the initial value is only a default.
            String currentURL = fallbackUrls[0];

            // In this branch the description and URL come from the cached lists, while the image,
            // name and rating come from the free lists.
            if (MoreAppsFragment.this.hasDownloadedData) {
                Picasso.with(getActivity()).load(new File(freeImagePaths.get(position))).error(R.drawable.error).noFade().placeholder(R.drawable.loading).into(imageIV);
                titleTV.setText(freeNames.get(position));
                ratingsTV.setText(freeRatings.get(position));
                devTV.setText(cachedDescs.get(position));
                currentURL = cachedUrls.get(position);
            } else if (MoreAppsFragment.this.hasOnlineData) {
                Picasso.with(getActivity()).load(rowImageUrls.get(position)).error(R.drawable.error).placeholder(R.drawable.loading).into(imageIV);
                titleTV.setText(rowNames.get(position));
                ratingsTV.setText(rowRatings.get(position));
                devTV.setText(rowDescs.get(position));
                currentURL = rowUrls.get(position);
            } else {
                imageIV.setImageResource(fallbackImages[position]);
                titleTV.setText(fallbackTitles[position]);
                ratingsTV.setText(fallbackRatings[position]);
                devTV.setText(fallbackDevelopers[position]);
                currentURL = fallbackUrls[position];
            }

            // The click opens the page that is current when the click happens, not the position
            // this view was built for.
            LinearLayout dummyTopLayoutLL = appLayout.findViewById(R.id.dummy_top_layoutLL);
            dummyTopLayoutLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(viewPager.getCurrentItem());
                }
            });


            // the package name follows the '=' in the store URL
            final String pkgName = currentURL.substring(currentURL.indexOf("=") + 1);
            // The package lookup runs each time a page is built, so the label reflects the current
            // install state.
            boolean isInstalled = isPackageInstalled(pkgName);
            Log.d(TAG, pkgName + " pkgName instantiateItem: installed " + isInstalled);
            if (isInstalled) {
                statusTV.setText("INSTALLED");
            } else {
                statusTV.setText("FREE");
            }

            // Returning the same view that was added lets isViewFromObject match by identity, and
            // lets destroyItem remove it by casting it back to a View.
            container.addView(appLayout);


            return appLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        /**
         * Pages are matched to their views by identity, because instantiateItem returns the page
         * view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }
    }
}
