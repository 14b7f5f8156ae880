package com.alroria.caldaren.powerstarvideos.ads;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.alroria.caldaren.powerstarvideos.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.h;

import java.util.List;

/**
 * adInterval, adHeight and adUnitId are static and are overwritten by every constructor call, so
 * all instances share the values of the last one created.
 */
public class AdsHelper {
    /**
     * This field is public and static, so an AdsHelper created later changes the spacing that this
     * one's loops read.
     */
    public static int adInterval = 5;
    private Activity activity;
    private static int adHeight = 100;
    private static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    private List<Object> items;
    private RecyclerView recyclerView;

    public AdsHelper(List<Object> items, Activity activity, RecyclerView recyclerView, String adUnitId, int adHeight, int adInterval) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;
        AdsHelper.adUnitId = adUnitId;
        AdsHelper.adHeight = adHeight;
        AdsHelper.adInterval = adInterval;
    }

    /**
     * Ads are requested one at a time. Whether a load succeeds or fails, the next request goes to
     * index + adInterval, until the index passes the end of the list. An item at that index that
     * is not an h is only logged, and the chain stops there.
     */
    private void loadAdAt(final int index) {
        if (index < items.size()) {
            Object item = items.get(index);
            if (!(item instanceof h)) {
                Log.e("TAG", "loadNativeExpressAd: Expected item at index \" + index + \" to be a Native\"\n"
                        + "                    + \" Express ad.\"");
            } else {
                h adView = (h) item;

                adView.setAdListener(new AdListener() {
                    @Override
                    public void a() {
                        super.a();
                        loadAdAt(index + adInterval);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The previous Native ad failed to load. Attempt to load the next
                        // Native ad in the items list.
                        Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                                + " load the next Native Express ad in the items list.");
                        loadAdAt(index + adInterval);
                    }
                });

                // The listener is attached before the request, so the result of this load reaches
                // it and moves the chain on.
                adView.a(new AdRequest.Builder()
                        .build());
            }
        }
    }

    public void insertAds() {
        // The list grows with each insert, so the bound moves too. With 10 items and an interval
        // of 5, inserts happen at 0, 5 and 10 (size 13), then i = 15 ends the loop. This leaves
        // four content items between ads.
        for (int i = 0; i <= items.size(); i += adInterval) {
            // Each slot is a new h, one per index.
            h adView = new h(activity);
            items.add(i, adView);
        }

        // The slots must still sit at 0, adInterval, 2*adInterval and so on when the posted run
        // happens. configureAds walks the same indices and casts each item there to h.
        configureAds();
    }

    /**
     * This runs after layout so that the card and RecyclerView widths are no longer 0.
     */
    public void configureAds() {
        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size for the Native ad.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                float scale;
                int adWidth;

                // density converts pixels to the density-independent units that AdSize takes.
                scale = activity.getResources().getDisplayMetrics().density;

                for (int i = 0; i <= items.size(); i += adInterval) {
                    // This cast relies on the list and adInterval being unchanged since insertAds.
                    h adView = (h) items.get(i);
                    // The card width is preferred when that view exists. Otherwise the
                    // RecyclerView's inner width is used.
                    CardView cardView = activity.findViewById(R.id.ad_card_view);
                    // The Native ad needs to be assigned a Native size and Native unit ID.
                    // Set the Native ad size to fit the width of the card.
                    if (cardView != null)
                        adWidth = cardView.getWidth() - cardView.getPaddingLeft() - cardView.getPaddingRight();
                    else
                        adWidth = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();

                    // AdSize takes density-independent units, so the pixel width is divided by
                    // density. For example, 1080 px at density 2.75 gives 392.
                    adView.setAdSize(new AdSize((int) (adWidth / scale), adHeight));
                    adView.setAdUnitId(adUnitId);
                }
                // Load the first Native ad in the items list.
                loadAdAt(0);
            }
        });
    }
}
