/*
 * Shows a grid of promoted apps; tapping one launches it if it is installed and otherwise opens
 * its store page. The data comes from one of three sources, checked in order: entries cached in
 * the "DynamicRecApps" preferences with image files in the app files directory, the remote lists,
 * or the four bundled arrays. All lists are static, so every instance shares them; loadDynamicApps
 * fills the cached lists, and splitAppLists copies them into the featured and other lists. The
 * adapter and onItemClick must pick the same source so that a grid position names the same app in
 * both.
 */
package com.caldaren.recommendedapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a grid of recommended apps, either the cached downloaded ones or the bundled defaults.
 */

public class RecommendedApps extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    /**
     * These are parallel lists indexed by grid position; the remote branch is used only when
     * remoteAppUrls has at least one entry.
     */
    private static ArrayList<String> remoteAppUrls = new ArrayList<String>();
    private static ArrayList<String> remoteImageUrls = new ArrayList<String>();
    private static ArrayList<String> remoteAppNames = new ArrayList<String>();
    private static ArrayList<String> remoteAppRatings = new ArrayList<String>();

    /**
     * loadDynamicApps fills these from preferences in one pass, so index i in each list describes
     * the same app.
     */
    private static ArrayList<String> cachedAppNames = new ArrayList<String>();
    private static ArrayList<String> cachedAppRatings = new ArrayList<String>();
    private static ArrayList<String> cachedPlayStoreUrls = new ArrayList<String>();
    private static ArrayList<String> cachedImagePaths = new ArrayList<String>();

    public static ArrayList<String> featuredAppNames = new ArrayList<String>();
    public static ArrayList<String> featuredAppRatings = new ArrayList<String>();
    public static ArrayList<String> featuredPlayStoreUrls = new ArrayList<String>();
    public static ArrayList<String> featuredImagePaths = new ArrayList<String>();

    private static ArrayList<String> otherAppNames = new ArrayList<String>();
    private static ArrayList<String> otherAppRatings = new ArrayList<String>();
    private static ArrayList<String> otherPlayStoreUrls = new ArrayList<String>();
    private static ArrayList<String> otherImagePaths = new ArrayList<String>();
    /**
     * Entries before this index go to the featured lists and the rest to the other lists; nothing
     * in this class assigns it, so at 0 every cached entry goes to the other lists.
     */
    private static int splitIndex = 0;

    /**
     * Holds the number of cached entries recorded under "recAppsFilesLength"; 0 means nothing was
     * cached.
     */
    private static int cachedFileCount = 0;
    private static String imageFilePrefix = "recAppImage";

    /**
     * The four bundled arrays are indexed in parallel and must keep the same length, because
     * getCount uses imageResIds.length for all of them.
     */
    static final int[] imageResIds = new int[]{

            R.drawable.a_1_newyear,
            R.drawable.a_2_currency,
            R.drawable.a_3_christmas,
            R.drawable.a_4_diwali
    };


    final static  String[] titles = new String[] {
            "New Year Greetings and Frames",
            "Indian Currency",
            "Christmas Eve",
            "Diwali Wishes and Frames"

    };


    final static  String[] ratings = new String[] {
            "5.0",
            "4.9",
            "4.9",
            "5.0",

    };// descriptions for all apps


    final static  String[] descriptions = new String[] {
            "Create your own greeting cards to make your wishes more attractive.",
            "Introduction of the scheme and It also gives the guidance regarding the transactions which are extracted from the RBI website.",
            "Create greeting cards to be sent to your loved ones. Let\u2019s celebrate this Christmas more creatively.",
            "Creating your greeting card more beautiful.You can surprise your friends & relatives by sending customized Diwali wishes.",
    };

    // Play Store detail paths for the bundled apps
    final static String[] detailUrls = new String[] {

            "details?id=com.fionics.wowapps.happynewyear.greetings.wishes.frames.wallpapers.livewallpapers",

            "details?id=com.fionics.wowapps.indiancurrency",

            "details?id=com.fionics.wowapps.christmas.wishes.and.frames.including.wallpapers.livewallpapers",
            "details?id=com.fionics.wowapps.diwaliwishesandframes", };

    GridView gridView;
    boolean hasRemoteApps = false;
    boolean dynamicAppsReady = false;

    /**
     * Rebuilds the cached lists from preferences and returns true only when every entry from 0 to
     * count-1 has a store URL and an existing image file recAppImage<i>.png. It stops at the first
     * gap: with a count of 3 and file 1 missing, the cached lists keep entry 0, false is returned,
     * and the featured and other lists are not rebuilt. Names and ratings may be null and are
     * added as they are.
     */
    public static boolean loadDynamicApps(Context ctx){
        boolean isDownloaded = false;
        Log.d("RecommendedApps","isDynamicPromotionalAppImagesAndURLsDownloaded: "+ctx);
        SharedPreferences prefs = ctx.getSharedPreferences("DynamicRecApps", Context.MODE_PRIVATE);
        cachedFileCount = prefs.getInt("recAppsFilesLength", 0);
        // Clearing first stops a repeated call from appending duplicate entries.
        cachedPlayStoreUrls.clear();
        cachedImagePaths.clear();
        cachedAppNames.clear();
        cachedAppRatings.clear();
        Log.d("RecommendedApps","isDynamicPromotionalAppImagesAndURLsDownloaded:1234 "+cachedFileCount);
        // A count of 0 skips loading and returns false, so the remote or bundled source is used
        // instead.
        if(cachedFileCount != 0){

            for(int i=0;i<cachedFileCount;i++){
                Log.d("RecommendedApps","isDynamicPromotionalAppImagesAndURLsDownloaded: ------------------- "+i);
                String url = prefs.getString("recAppImage_playstore_url_"+i, null);
                String name = prefs.getString("app_name"+i, null);
                String rating = prefs.getString("rating"+i,null);
                Log.d("RecommendedApps","isDynamicPromotionalAppImagesAndURLsDownloaded: url "+url);
                if(url == null){
                    return false;
                }
                File cacheImage = new File(ctx.getFilesDir(), RecommendedApps.imageFilePrefix+i+".png");
                Log.d("RecommendedApps","isDynamicPromotionalAppImagesAndURLsDownloaded: file "+cacheImage+" "+cacheImage.exists());
                if(!cacheImage.exists()){
                    return false;
                }
                cachedAppNames.add(name);
                cachedAppRatings.add(rating);
                cachedPlayStoreUrls.add(url);
                cachedImagePaths.add(cacheImage.toString());

            }
            isDownloaded = true;
            // Splitting runs only after every entry has loaded, so the other lists hold complete
            // data whenever true is returned.
            splitAppLists();
        }
        return isDownloaded;
    }

    /**
     * Looks the package up in PackageManager; a NameNotFoundException means it is not present.
     */
    private boolean isPackageInstalled(final String pkgName) {

        PackageManager pm = this.getPackageManager();

        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {


            return false;
        }// end catch

        return true;
    }

    /**
     * gridView must already be set; the flag computed here decides which source both the adapter
     * and the click handler use.
     */
    private void updateGridView(){
        Log.d("RecommendedApps","updateGridView: ");
        dynamicAppsReady = loadDynamicApps(this);

        AppGridAdapter adapter = new AppGridAdapter();
        gridView.setAdapter(adapter);

    }



    /**
     * Copies each cached entry into the featured lists if its index is below splitIndex, and into
     * the other lists otherwise; with splitIndex 2 and five entries, entries 0–1 are featured and
     * 2–4 are other.
     */
    private static void splitAppLists(){
        featuredPlayStoreUrls.clear();
        featuredImagePaths.clear();
        featuredAppNames.clear();
        featuredAppRatings.clear();
        otherPlayStoreUrls.clear();
        otherImagePaths.clear();
        otherAppNames.clear();
        otherAppRatings.clear();
        for(int i=0;i<cachedPlayStoreUrls.size();i++){
            if(i<splitIndex){
                featuredPlayStoreUrls.add(cachedPlayStoreUrls.get(i));
                featuredImagePaths.add(cachedImagePaths.get(i));
                featuredAppNames.add(cachedAppNames.get(i));
                featuredAppRatings.add(cachedAppRatings.get(i));
            }

            if(i>=splitIndex){
                otherPlayStoreUrls.add(cachedPlayStoreUrls.get(i));
                otherImagePaths.add(cachedImagePaths.get(i));
                otherAppNames.add(cachedAppNames.get(i));
                otherAppRatings.add(cachedAppRatings.get(i));
            }
        }
    }

    private static void releaseResources(){

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.m_activity_more_apps);
            // Only the URL and image lists are cleared here; loadDynamicApps clears the cached
            // names and ratings itself.
            cachedPlayStoreUrls.clear();
            cachedImagePaths.clear();
            featuredPlayStoreUrls.clear();
            featuredImagePaths.clear();
            otherPlayStoreUrls.clear();
            otherImagePaths.clear();
            // The view must be found before updateGridView attaches the adapter to it.
            gridView = findViewById(R.id.listView1);

            updateGridView();

            gridView.setOnItemClickListener(this);


            // getView indexes the remote image, name and rating lists by the same position, so
            // they must be at least as long as remoteAppUrls.
            if(remoteAppUrls != null && remoteAppUrls.size() > 0){
                hasRemoteApps = true;
            }


    }

    @Override
    protected void onDestroy() {
        // The static lists outlive the activity, so they are emptied here; names and ratings are
        // left for the next loadDynamicApps call to clear.
        cachedPlayStoreUrls.clear();
        cachedImagePaths.clear();
        featuredPlayStoreUrls.clear();
        featuredImagePaths.clear();
        otherPlayStoreUrls.clear();
        otherImagePaths.clear();
        releaseResources();
        super.onDestroy();
    }// end onDestroy

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // These branches follow getView's choice of source, so the tapped position maps to the app
        // shown in that cell.
        if(dynamicAppsReady){

            String storeUrl = otherPlayStoreUrls.get(position);
            String pkgString = storeUrl.substring(storeUrl.indexOf("=") + 1);


            // An installed app is launched; otherwise its store page is opened.
            boolean installed = isPackageInstalled(pkgString);

            if (installed) {
                // isPackageInstalled only proves the package exists. getLaunchIntentForPackage can
                // still return null for a package with no launcher activity, which is not started.
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage(pkgString);
                if (i != null) startActivity(i);

            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + otherPlayStoreUrls.get(position))));

            }

            Log.d("RecommendedApps", "onItemClick: "+otherPlayStoreUrls.get(position));

        } else if(hasRemoteApps) {

            String storeUrl = remoteAppUrls.get(position);
            String pkgString = storeUrl.substring(storeUrl.indexOf("=") + 1);

            boolean installed = isPackageInstalled(pkgString);

            if (installed) {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage(pkgString);
                if (i != null) startActivity(i);

            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://" + remoteAppUrls.get(position))));

            }

        } else {

            // In the bundled fallback, position ranges over the four detailUrls entries, matching
            // getCount.
            String storeUrl = detailUrls[position];
            String pkgString = storeUrl.substring(storeUrl.indexOf("=") + 1);


            boolean installed = isPackageInstalled(pkgString);

            if (installed) {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage(pkgString);
                if (i != null) startActivity(i);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + detailUrls[position])));


            }

        }

    }

    class AppGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {


           // Counts the other lists when cached data has loaded; otherwise it returns the bundled
           // length of four, even when the remote branch draws the rows.
           return (dynamicAppsReady)?otherImagePaths.size():imageResIds.length;
        }

        @Override
        public Object getItem(int position) {


            // Items are not looked up through the adapter; getView and onItemClick index the lists
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View child = RecommendedApps.this.getLayoutInflater().inflate(R.layout.m_activity_more_apps_sub_layout, null);
            LinearLayout siriLayout;


            siriLayout = child.findViewById(R.id.layout_siri);
            TextView titleTv = child.findViewById(R.id.title_textView);
            TextView rating = child.findViewById(R.id.ratingTV);
            TextView statusTv = child.findViewById(R.id.statusTV);
            ImageView menuItem = child.findViewById(R.id.menuIV);


            ImageView logoImageView = child.findViewById(R.id.imageView_rec);


            String storeUrl = detailUrls[0];
            if(dynamicAppsReady){
                Picasso.with(RecommendedApps.this).load(new File(otherImagePaths.get(position))).error(R.drawable.error).noFade().placeholder(R.drawable.loading).into(logoImageView);
             // Loading image path
                titleTv.setText(otherAppNames.get(position));
                rating.setText(otherAppRatings.get(position));
                // The package for the status label comes from cachedPlayStoreUrls, which keeps the
                // same order as the other lists while splitIndex is 0.
                storeUrl = cachedPlayStoreUrls.get(position);
            } else if(hasRemoteApps){
                Picasso.with(RecommendedApps.this).load(
                        remoteImageUrls.get(position)).error(R.drawable.error).placeholder(
                        R.drawable.loading).into(logoImageView);

                titleTv.setText(remoteAppNames.get(position));
                rating.setText(remoteAppRatings.get(position));
                storeUrl = remoteAppUrls.get(position);

            } else{
                logoImageView.setImageResource(imageResIds[position]);

                titleTv.setText(titles[position]);
                rating.setText(ratings[position]);
                storeUrl = detailUrls[position];
            }
            // The package is extracted the same way as in onItemClick; the label reads INSTALLED
            // when the package is found and FREE otherwise.
            String pkgString = storeUrl.substring(storeUrl.indexOf("=") + 1);
            final boolean installed = isPackageInstalled(pkgString);

            Log.d("RecommendedApps",pkgString + " pkgName instantiateItem: installed " + installed);
            if (installed) {

                statusTv.setText("INSTALLED");

            } else {

                statusTv.setText("FREE");

            }

            return child;
        }



    }

    }
