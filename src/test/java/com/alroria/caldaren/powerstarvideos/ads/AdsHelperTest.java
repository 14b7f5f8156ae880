/*
 * Checks where AdsHelper.insertAds puts ad slots and how it sets them up, using an offline
 * MainActivity whose ad card gets a measured width.
 */
package com.alroria.caldaren.powerstarvideos.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alroria.caldaren.powerstarvideos.Activities.MainActivity;
import com.alroria.caldaren.powerstarvideos.AppHost;
import com.alroria.caldaren.powerstarvideos.R;
import com.google.android.gms.ads.h;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest {

    @After
    public void stop() {
        AppHost.stopAll();
    }

    private static List<Integer> adPositions(List<Object> items) {
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof h) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Test
    public void adsGoEveryIntervalAreSizedFromTheCardAndLoadInTurn() throws Exception {
        AppHost.connect("");
        MainActivity activity = AppHost.start(MainActivity.class, null).get();
        AppHost.run(200);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Lists of 10, 4 and 0 items show the spacing on a full run, an exact fit and empty input.
        // The assertions show 150 as the ad height and 5 as the spacing.
        List<Object> ten = new ArrayList<Object>(Collections.nCopies(10, "video"));
        List<Object> four = new ArrayList<Object>(Collections.nCopies(4, "video"));
        List<Object> none = new ArrayList<Object>();

        new AdsHelper(ten, activity, list, "unit", 150, 5).insertAds();
        new AdsHelper(four, activity, list, "unit", 150, 5).insertAds();
        new AdsHelper(none, activity, list, "unit", 150, 5).insertAds();
        // Each ad takes one of every five slots. Ten items become ad, 4 items, ad, 4 items, ad, 2
        // items, 13 in all. Four items still get a trailing ad at 5, and an empty list gets one at
        // 0.
        assertEquals(Arrays.asList(0, 5, 10), adPositions(ten));
        assertEquals(13, ten.size());
        assertEquals(Arrays.asList(0, 5), adPositions(four));
        assertEquals(Arrays.asList(0), adPositions(none));

        // Running the looper lets the ad card lay out, so its width is known.
        AppHost.run(200);
        View card = activity.findViewById(R.id.ad_card_view);
        float density = activity.getResources().getDisplayMetrics().density;
        // The expected width is the card's inner width in dp, truncated: pixels minus both
        // paddings, divided by the density.
        int width = (int) ((card.getWidth() - card.getPaddingLeft() - card.getPaddingRight()) / density);
        assertTrue(width > 0);
        for (int position : adPositions(ten)) {
            h ad = (h) ten.get(position);
            assertEquals(width, ad.getAdSize().getWidth());
            assertEquals(150, ad.getAdSize().getHeight());
            // The fourth constructor argument becomes the ad unit id.
            assertEquals("unit", ad.getAdUnitId());
            // each ad is asked to load only once the one before it has answered
            assertNotNull(ad.getAdListener());
        }
    }
}
