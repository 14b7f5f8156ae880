/*
 * Checks VideoRepository against a store that starts empty in each test. It covers how categories
 * are split and ordered, how a category name matches videos, the order of search results, and that
 * every read closes its cursors. The add helper stores a video whose url is id- plus its name,
 * then reads it back so the item carries the row id that updateVideo needs.
 */
package com.alroria.caldaren.powerstarvideos.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.alroria.caldaren.powerstarvideos.model.MovieItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoRepositoryTest {

    private final VideoRepository repository = new VideoRepository(RuntimeEnvironment.getApplication());

    private MovieItem add(String name, String category, String description) {
        MovieItem movie = new MovieItem();
        movie.setVideoName(name);
        movie.setVideoUrl("id-" + name);
        movie.setVideoCategory(category);
        movie.setVideoDescription(description);
        repository.insertVideo(movie);
        return repository.getVideoByUrl("id-" + name);
    }

    private static List<String> names(List<MovieItem> videos) {
        List<String> names = new ArrayList<String>();
        for (MovieItem video : videos) {
            names.add(video.getTitle());
        }
        return names;
    }

    @Test
    public void categoriesSplitOnCommaSpaceWithFavouritesFirstAndAllLast() {
        // With no videos stored, not even ALL is listed.
        assertTrue(repository.getCategories().isEmpty());
        MovieItem first = add("First", "Action, Drama", "");
        add("Second", "Action,Comedy", "");

        List<String> categories = repository.getCategories();
        // Action, Drama splits on comma-space into Action and Drama, while Action,Comedy has no
        // space and stays whole. The two Actions merge and ALL comes last, making 4.
        assertEquals(4, categories.size());
        assertEquals(new HashSet<String>(Arrays.asList("Action", "Drama", "Action,Comedy", "ALL")), new HashSet<String>(categories));
        assertEquals("ALL", categories.get(3));

        first.setFavourite("true");
        repository.updateVideo(first.getId(), first);
        categories = repository.getCategories();
        // Once a video is a favourite, FAVOURITES leads and ALL moves to index 4.
        assertEquals("FAVOURITES", categories.get(0));
        assertEquals("ALL", categories.get(4));
    }

    @Test
    public void aCategoryMatchesAsASubstringAndTheReservedNamesListAllOrFavourites() {
        MovieItem first = add("First", "Action, Drama", "");
        add("Second", "Action,Comedy", "");
        add("Third", "Folk", "");
        first.setFavourite("true");
        repository.updateVideo(first.getId(), first);

        // Act matches as a substring of both category texts, in the order the videos were added,
        // and Folk is left out.
        assertEquals(Arrays.asList("First", "Second"), names(repository.getVideos("Act")));
        assertEquals(2, repository.getVideoCount("Act"));
        assertEquals(3, repository.getVideoCount("ALL"));
        assertEquals(Arrays.asList("First"), names(repository.getVideos("FAVOURITES")));
        // Names are joined with comma-space; a category with no videos gives an empty result.
        assertEquals("First, Second", repository.getVideoNames("Act"));
        assertEquals("", repository.getVideoNames("Jazz"));
    }

    @Test
    public void searchListsNameThenCategoryThenDescriptionMatchesOnce() {
        add("Flute", "Folk", "a rainy morning");
        add("Drums", "Rain songs", "rain all night");
        add("Rain song", "Monsoon", "rain");

        // The match ignores case. Rain song matches by name, Drums by its category Rain songs, and
        // Flute only by rainy in its description. Drums and Rain song also match in their
        // descriptions but show once.
        assertEquals(Arrays.asList("Rain song", "Drums", "Flute"), names(repository.searchVideos("rain")));
        assertTrue(repository.searchVideos("").isEmpty());
    }

    @Test
    public void everyReadClosesItsCursors() {
        final List<Cursor> cursors = new ArrayList<Cursor>();
        VideoRepository reader = new VideoRepository(RuntimeEnvironment.getApplication());
        reader.setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory((db, driver, table, query) -> {
            cursors.add(new SQLiteCursor(driver, table, query));
            return cursors.get(cursors.size() - 1);
        }).build());
        add("Flute", "Folk", "rain");

        reader.getVideoByUrl("id-Flute");
        reader.getAllVideos();
        reader.getVideos("Folk");
        reader.getVideoNames("Folk");
        reader.getCategories();
        reader.searchVideos("rain");
        // setOpenParams gives reader a cursor factory that records every cursor it opens. add goes
        // through the other repository, so its cursors are not counted. The six reads open nine
        // between them, so a read that queries more or less changes this count.
        assertEquals(9, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
