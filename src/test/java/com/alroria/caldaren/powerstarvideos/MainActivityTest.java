/*
 * Drives MainActivity under Robolectric with every network disconnected. It covers the categories
 * list, a category's videos, favourites, search, playing, sharing and the loading of the shipped
 * videos. Screens are opened through AppHost.start, so the teardown can destroy them. Lists are
 * read through rows, where each video row reads title | description | Options and an ad slot reads
 * [ad]. Popup items are picked by their title.
 */
package com.alroria.caldaren.powerstarvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alroria.caldaren.powerstarvideos.Activities.MainActivity;
import com.alroria.caldaren.powerstarvideos.database.VideoRepository;
import com.alroria.caldaren.powerstarvideos.model.MovieItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void offline() {
        // An empty name matches none of MOBILE, WIFI or ETHERNET, so every network type is set
        // disconnected.
        AppHost.connect("");
    }

    @After
    public void stop() {
        AppHost.stopAll();
    }

    private static ActivityController<MainActivity> open(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // A null category leaves the cat_key extra off, which MainActivity treats as the
        // categories screen. Any other value lists that category's videos.
        return AppHost.start(MainActivity.class, category == null ? intent : intent.putExtra("cat_key", category));
    }

    private static List<String> rows(Activity activity) throws InterruptedException {
        // The looper runs first so the adapter set in onResume has bound its rows and its ad slots
        // before they are read.
        AppHost.run(200);
        return AppHost.rows((ViewGroup) activity.findViewById(R.id.recyclerView));
    }

    private static View row(Activity activity, String start) throws InterruptedException {
        List<String> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(start)) {
                // The index found in the texts is reused on the same container AppHost.rows walks,
                // so text and view line up. Only rows laid out as children can be found.
                return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.recyclerView)).getChildAt(0)).getChildAt(i);
            }
        }
        throw new AssertionError("no row " + start + " in " + rows);
    }

    /** Opens the row's options popup and taps the item with that title. */
    private static void options(Activity activity, String start, String title) throws InterruptedException {
        row(activity, start).findViewById(R.id.optionsTV).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void categoriesShowTheirVideoCountsBetweenAdSlots() throws Exception {
        List<String> rows = rows(open(null).get());

        // Six category rows plus ad slots at 0 and 5 make 8, and no favourite exists yet, so there
        // is no FAVOURITES row. The counts add to 8 while ALL holds 7, because Rain Dance is
        // listed under both Songs and Dance.
        assertEquals(8, rows.size());
        assertEquals("[ad]", rows.get(0));
        assertEquals("[ad]", rows.get(5));
        assertEquals("ALL | Videos: 7", rows.get(7));
        assertTrue(rows.containsAll(Arrays.asList("Songs | Videos: 2", "Dance | Videos: 1",
                "Comedy | Videos: 2", "Action | Videos: 2", "Interviews | Videos: 1")));
    }

    @Test
    public void tappingACategoryOpensItsVideos() throws Exception {
        MainActivity categories = open(null).get();
        row(categories, "Dance").performClick();

        // A category tap only starts a new MainActivity with the name in cat_key. The test must
        // start that intent itself to see the list: an ad slot, then the one Dance video.
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Dance", intent.getStringExtra("cat_key"));
        assertEquals(Arrays.asList("[ad]", "Rain Dance | Dancing in the first rain of the season | Options"),
                rows(AppHost.start(MainActivity.class, intent).get()));
    }

    @Test
    public void favouritesAreSavedEverywhereAndLeaveTheFavouritesList() throws Exception {
        ActivityController<MainActivity> categories = open(null);
        MainActivity songs = open("Songs").get();
        // A second repository on the same store shows that the taps were saved, not only drawn.
        VideoRepository repository = new VideoRepository(songs);

        options(songs, "Sunrise Melody", "Favourite");
        assertEquals(View.VISIBLE, row(songs, "Sunrise Melody").findViewById(R.id.favouriteIV).getVisibility());
        options(songs, "Sunrise Melody", "Un favourite");
        assertTrue(repository.getFavouriteVideos().isEmpty());

        options(songs, "Rain Dance", "Favourite");
        // Pausing and resuming runs onResume, which reloads because the search box is empty.
        // FAVOURITES comes first among the categories, after the ad slot at 0.
        categories.pause().resume();
        assertEquals("FAVOURITES | Videos: 1", rows(categories.get()).get(1));

        MainActivity favourites = open("FAVOURITES").get();
        options(favourites, "Rain Dance", "Un favourite");
        // Un favourite on the FAVOURITES screen removes the row at once, leaving only the leading
        // ad slot.
        assertEquals(Arrays.asList("[ad]"), rows(favourites));
        assertTrue(repository.getFavouriteVideos().isEmpty());
    }

    @Test
    public void searchListsNameThenCategoryThenDescriptionMatchesWithTheQueryInRed() throws Exception {
        MainActivity activity = open(null).get();
        SearchView search = (SearchView) activity.findViewById(R.id.searchView);
        search.setQuery("song", false);

        List<String> rows = rows(activity);
        // The result is the ad slot, then Behind the Songs by its name, then the two videos listed
        // under Songs by their category. Each video shows once, though Sunrise Melody's
        // description matches too.
        assertEquals(4, rows.size());
        assertTrue(rows.get(1).startsWith("Behind the Songs | The composer talks about the songs"));
        assertTrue(rows.get(2).startsWith("Sunrise Melody | A calm song for the start of the day"));
        assertTrue(rows.get(3).startsWith("Rain Dance | Dancing in the first rain of the season"));
        Spanned title = (Spanned) ((TextView) row(activity, "Behind").findViewById(R.id.movie_name)).getText();
        ForegroundColorSpan red = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xffe60000, red.getForegroundColor());
        // The match ignores case, and the red span covers the title's own text, Song.
        assertEquals("Song", title.subSequence(title.getSpanStart(red), title.getSpanEnd(red)).toString());
        assertEquals(Typeface.BOLD, title.getSpans(0, title.length(), StyleSpan.class)[0].getStyle());
        row(activity, "Behind").performClick();
        assertEquals("https://www.youtube.com/watch?v=Rt8Yu6Io4Pa", shadowOf(activity).getNextStartedActivity().getDataString());

        row(activity, "Behind").findViewById(R.id.favouriteIV).performClick();
        assertTrue(new VideoRepository(activity).getVideoByUrl("Rt8Yu6Io4Pa").isFavourite());

        search.setQuery("", false);
        // Clearing the query searches for nothing and finds nothing. The search adapter stays with
        // only its ad slot; the categories do not come back.
        assertEquals(Arrays.asList("[ad]"), rows(activity));
    }

    @Test
    public void playingAndSharingSendTheirIntents() throws Exception {
        MainActivity songs = open("Songs").get();

        row(songs, "Sunrise Melody").performClick();
        Intent play = shadowOf(songs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/watch?v=Qx7Lm2Pa9Rt", play.getDataString());
        assertTrue(play.getBooleanExtra("force_fullscreen", false));
        // Once a package with the YouTube app's name has a launcher activity, the same tap sends
        // the vnd.youtube scheme with the id instead.
        AppHost.install("com.google.android.youtube");
        row(songs, "Sunrise Melody").performClick();
        assertEquals("vnd.youtube:Qx7Lm2Pa9Rt", shadowOf(songs).getNextStartedActivity().getDataString());

        options(songs, "Rain Dance", "Share");
        Intent share = shadowOf(songs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Watch Rain Dance\nand enjoy More Videos on Video Shelf app\nhttps://app-link.example/videos",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theShippedVideosAreStoredOnceAndKeepWhatWasSaved() throws Exception {
        VideoRepository repository = new VideoRepository(open(null).get());
        MovieItem chase = repository.getVideoByUrl("Zp9Ox4Lk6Mn");
        assertEquals("The Long Chase", chase.getTitle());
        assertEquals("Action", chase.getVideoCategory());
        chase.setFavourite("true");
        repository.updateVideo(chase.getId(), chase);

        // Opening again runs loadVideos once more, but each shipped video is found by its url.
        // None is added twice, and the saved favourite stays.
        open(null);
        assertEquals(7, repository.getAllVideos().size());
        assertTrue(repository.getVideoByUrl("Zp9Ox4Lk6Mn").isFavourite());
    }
}
