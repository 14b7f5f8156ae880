/*
 * Stores video records in one SQLite table and reads them back, either as MovieItem objects or as
 * strings for name lists, category lists and search. Each read opens a cursor, copies the six
 * columns of every row into a new MovieItem by column name, closes the cursor and returns. Two
 * reserved category names, "ALL" and "FAVOURITES", select the whole table or the rows whose
 * favourite column holds the text "true"; any other category string is a substring match on the
 * category column. getCategories returns those reserved names alongside the real ones, so any
 * entry it returns can be passed back to getVideos, getVideoCount or getVideoNames.
 */
package com.alroria.caldaren.powerstarvideos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alroria.caldaren.powerstarvideos.model.MovieItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VideoRepository extends SQLiteOpenHelper {
    /**
     * File name and schema version handed to SQLiteOpenHelper; raising the version makes onUpgrade
     * run on existing installs, which discards all stored rows.
     */
    private static final String DATABASE_NAME = "_db_2";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "_table";

    /**
     * Autoincrement key, read back as a string into MovieItem; that string is the form updateVideo
     * expects as its rowId.
     */
    private static final String NEWS_ROW_ID = "row_id";
    private static final String NEWS_VIDEO_NAME_COL_NAME = "video_name";
    private static final String NEWS_VIDEO_URL_COL_NAME = "video_url";
    private static final String NEWS_VIDEO_CATEGORY_COL_NAME = "video_cat";
    private static final String NEWS_VIDEO_DESC_COL_NAME = "video_desc";
    /**
     * Holds the text "true" or "false" rather than an integer, so the favourite queries compare
     * against the exact lower-case string 'true'.
     */
    private static final String NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME = "favourite";

    /**
     * Column order here differs from the order of the constants, which is harmless because every
     * read looks columns up by name with getColumnIndex. The category column can hold several
     * categories in one value separated by ", ", which getCategories splits apart.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    NEWS_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    NEWS_VIDEO_NAME_COL_NAME + " TEXT," +
                    NEWS_VIDEO_URL_COL_NAME + " TEXT," +
                    NEWS_VIDEO_DESC_COL_NAME + " TEXT," +
                    NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME + " TEXT," +
                    NEWS_VIDEO_CATEGORY_COL_NAME + " TEXT)";

    /**
     * Only records the name and version; the database file is opened, and created through onCreate
     * if absent, on the first getWritableDatabase or getReadableDatabase call.
     */
    public VideoRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file does not yet exist.
        db.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored video and favourite flag and recreates the table
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. Nothing is
     * unique except row_id, so inserting the same URL twice creates two rows.
     */
    public long insertVideo(MovieItem movieItem)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(NEWS_VIDEO_NAME_COL_NAME, movieItem.getVideoName());
        values.put(NEWS_VIDEO_URL_COL_NAME, movieItem.getVideoUrl());
        values.put(NEWS_VIDEO_CATEGORY_COL_NAME, movieItem.getVideoCategory());
        values.put(NEWS_VIDEO_DESC_COL_NAME, movieItem.getVideoDescription());
        // Every new row starts as not favourite, whatever favourite value the passed MovieItem
        // carries.
        values.put(NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME, "false");

        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * rowId is placed directly into the WHERE clause, so it must be a numeric row id as read back
     * into the item. Favourite is written from the item, so the caller must pass its current value
     * or it is overwritten. Returns the number of rows changed.
     */
    public long updateVideo(String rowId, MovieItem movieItem)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(NEWS_VIDEO_NAME_COL_NAME, movieItem.getVideoName());
        values.put(NEWS_VIDEO_URL_COL_NAME, movieItem.getVideoUrl());
        values.put(NEWS_VIDEO_CATEGORY_COL_NAME, movieItem.getVideoCategory());
        values.put(NEWS_VIDEO_DESC_COL_NAME, movieItem.getVideoDescription());
        values.put(NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME, movieItem.getFavourite());

        // row_id is the primary key, so at most one row matches and the result is 0 or 1.
        return db.update(TABLE_NAME, values, NEWS_ROW_ID + "=" + rowId, null);
    }

    /**
     * Despite the parameter name, the value is compared for exact equality with the URL column.
     * Returns null when no row matches and the first returned row when several share the URL.
     */
    public MovieItem getVideoByUrl(String videoId) {
        MovieItem movieItem = null;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + NEWS_VIDEO_URL_COL_NAME + " =?";

        Log.e("DBHelper", selectQuery);

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(videoId)});

        // moveToFirst is false on an empty result, which leaves movieItem null.
        if (c.moveToFirst())
        {
            movieItem = new MovieItem();
            movieItem.setRowId(c.getString(c.getColumnIndex(NEWS_ROW_ID)));
            movieItem.setVideoName(c.getString(c.getColumnIndex(NEWS_VIDEO_NAME_COL_NAME)));
            movieItem.setVideoUrl(c.getString(c.getColumnIndex(NEWS_VIDEO_URL_COL_NAME)));
            movieItem.setVideoCategory(c.getString(c.getColumnIndex(NEWS_VIDEO_CATEGORY_COL_NAME)));
            movieItem.setVideoDescription(c.getString(c.getColumnIndex(NEWS_VIDEO_DESC_COL_NAME)));
            movieItem.setFavourite(c.getString(c.getColumnIndex(NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME)));
        }
        c.close();
        return movieItem;
    }

    /**
     * Returns every row with no ORDER BY, so the list order is whatever SQLite yields; an empty
     * table gives an empty list, never null.
     */
    public List<MovieItem> getAllVideos()
    {
        List<MovieItem> videos = new ArrayList<MovieItem>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        Log.e("DBHelper", selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst())
        {
            // A do-while after moveToFirst, so the first row is read before the cursor advances.
            do
            {
                MovieItem movieItem = new MovieItem();
                movieItem.setRowId(c.getString(c.getColumnIndex(NEWS_ROW_ID)));
                movieItem.setVideoName(c.getString(c.getColumnIndex(NEWS_VIDEO_NAME_COL_NAME)));
                movieItem.setVideoUrl(c.getString(c.getColumnIndex(NEWS_VIDEO_URL_COL_NAME)));
                movieItem.setVideoCategory(c.getString(c.getColumnIndex(NEWS_VIDEO_CATEGORY_COL_NAME)));
                movieItem.setVideoDescription(c.getString(c.getColumnIndex(NEWS_VIDEO_DESC_COL_NAME)));
                movieItem.setFavourite(c.getString(c.getColumnIndex(NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME)));

                // adding to videos list
                videos.add(movieItem);
            } while (c.moveToNext());
        }
        c.close();

        return videos;
    }

    public List<MovieItem> getFavouriteVideos()
    {
        List<MovieItem> videos = new ArrayList<MovieItem>();
        // A literal 'true' needs no bound argument; the match is exact, so a row holding "True" or
        // "1" would not be listed.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME + " ='" + "true" + "'";

        Log.e("DBHelper", selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst())
        {
            do
            {
                MovieItem movieItem = new MovieItem();
                movieItem.setRowId(c.getString(c.getColumnIndex(NEWS_ROW_ID)));
                movieItem.setVideoName(c.getString(c.getColumnIndex(NEWS_VIDEO_NAME_COL_NAME)));
                movieItem.setVideoUrl(c.getString(c.getColumnIndex(NEWS_VIDEO_URL_COL_NAME)));
                movieItem.setVideoCategory(c.getString(c.getColumnIndex(NEWS_VIDEO_CATEGORY_COL_NAME)));
                movieItem.setVideoDescription(c.getString(c.getColumnIndex(NEWS_VIDEO_DESC_COL_NAME)));
                movieItem.setFavourite(c.getString(c.getColumnIndex(NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME)));

                // adding to videos list
                videos.add(movieItem);
            } while (c.moveToNext());
        }
        c.close();

        return videos;
    }

    /**
     * Reserved names are checked with equals, so they are case-sensitive and category must not be
     * null.
     */
    public List<MovieItem> getVideos(String category)
    {
        List<MovieItem> videos;
        if(category.equals("ALL")) {
             videos = getAllVideos();
        }
        else if(category.equals("FAVOURITES"))
        {
            videos = getFavouriteVideos();
        }
        else
        {
            // The bound value is wrapped in % on both sides, so it matches anywhere in the column;
            // SQLite LIKE ignores ASCII case. For example "song" matches a row with category
            // "Songs, Comedy" and also one with "Love Songs".
            String selectQuery = "SELECT  * FROM "  + TABLE_NAME + " WHERE " + NEWS_VIDEO_CATEGORY_COL_NAME + " LIKE '%' || ? || '%'";

            Log.e("DBHelper", selectQuery);

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[]{category});

            // The list is created before the cursor is read, so a category with no matches returns
            // an empty list.
            videos = new ArrayList<MovieItem>();

            // looping through all rows and adding to list
            if (c.moveToFirst())
            {
                do
                {
                    MovieItem movieItem = new MovieItem();
                    movieItem.setRowId(c.getString(c.getColumnIndex(NEWS_ROW_ID)));
                    movieItem.setVideoName(c.getString(c.getColumnIndex(NEWS_VIDEO_NAME_COL_NAME)));
                    movieItem.setVideoUrl(c.getString(c.getColumnIndex(NEWS_VIDEO_URL_COL_NAME)));
                    movieItem.setVideoCategory(c.getString(c.getColumnIndex(NEWS_VIDEO_CATEGORY_COL_NAME)));
                    movieItem.setVideoDescription(c.getString(c.getColumnIndex(NEWS_VIDEO_DESC_COL_NAME)));
                    movieItem.setFavourite(c.getString(c.getColumnIndex(NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME)));

                    Log.d("DBHelper", "getVideoInfo: " + "(c.getString(c.getColumnIndex(NEWS_HTML_URL_COL_NAME))) " + c.getString(c.getColumnIndex(NEWS_VIDEO_URL_COL_NAME)));

                    // adding to videos list
                    videos.add(movieItem);
                } while (c.moveToNext());
            }
            c.close();

        }
        return videos;
    }

    /**
     * The number of videos that getVideos lists for the category.
     */
    public int getVideoCount(String category)
    {
        return getVideos(category).size();
    }

    /**
     * Picks the same rows as getVideos for the category, then returns only their names in one
     * string. List.toString gives "[A, B]" and stripping the brackets leaves "A, B"; with no rows
     * the result is "".
     */
    public String getVideoNames(String category)
    {
        String selectQuery;
        // Stays null for the two reserved cases because their queries have no placeholder to bind.
        String[] selectionArgs = null;
        if(category.equals("ALL")) {
            selectQuery = "SELECT  * FROM "  + TABLE_NAME;
        }
        else if(category.equals("FAVOURITES"))
        {
            selectQuery = "SELECT  * FROM "  + TABLE_NAME + " WHERE " + NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME + " ='" + "true" + "'";
        }
        else
        {
            // Same substring match as getVideos, so both methods select the same rows for a plain
            // category.
            selectQuery = "SELECT  * FROM "  + TABLE_NAME + " WHERE " + NEWS_VIDEO_CATEGORY_COL_NAME + " LIKE '%' || ? || '%'";
            selectionArgs = new String[]{category};
        }

        SQLiteDatabase db = this.getReadableDatabase();
        List<String> videoNames = new ArrayList<String>();
        Log.e("DBHelper", selectQuery);
        Cursor c = db.rawQuery(selectQuery, selectionArgs);

        // looping through all rows and adding to list
        if (c.moveToFirst())
        {
            do
            {
                videoNames.add(c.getString(c.getColumnIndex(NEWS_VIDEO_NAME_COL_NAME)));
            } while (c.moveToNext());
        }
        c.close();

        String s = "";

        if(videoNames != null)
            s = videoNames.toString().replace("[", "").replace("]", "");

        return s;
    }

    /**
     * Builds the list of selectable categories from every row's category column, then adds the
     * reserved names that getVideos understands.
     */
    public List<String> getCategories()
    {
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        Log.e("DBHelper", selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        List<String> categories = new ArrayList<String>();

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst())
        {
            do
            {
                // Prefixing an empty string turns a null column value into the text "null" rather
                // than a null list entry.
                String s = "" + c.getString(c.getColumnIndex(NEWS_VIDEO_CATEGORY_COL_NAME));

                // A combined value such as "Songs, Comedy" is split into "Songs" and "Comedy",
                // each added separately.
                if(s.contains(","))
                {
                    for(String item : s.split(", "))
                        categories.add(item);
                }
                else
                    categories.add(s);

            } while (c.moveToNext());
        }
        c.close();

        // The HashSet removes repeats across rows, such as two rows both in "Songs", but also
        // drops the order, so the real categories come back in no fixed order.
        HashSet<String> uniqueCategories = new HashSet<String>();
        uniqueCategories.addAll(categories);
        categories.clear();
        categories.addAll(uniqueCategories);

        // "ALL" goes at the end and only when at least one category was found, so an empty table
        // yields an empty list.
        if(!categories.isEmpty())
            categories.add("ALL");

        // Runs a full favourite query just to test emptiness; when any favourite exists,
        // "FAVOURITES" is placed first, ahead of the real categories.
        if(!getFavouriteVideos().isEmpty())
            categories.add(0, "FAVOURITES");

        return categories;
    }

    /**
     * Name matches come first, then category matches, then description matches. Later matches are
     * skipped when their URL was already found by name or category, so each row is listed once.
     * An empty query returns an empty list without touching the database.
     */
    public List<MovieItem> searchVideos(String searchQuery)
    {
        // Starts as null, but both branches assign a list, so the method never returns null.
        List<MovieItem> videos = null;
        if(!searchQuery.isEmpty())
        {

            SQLiteDatabase db = this.getReadableDatabase();

            videos = new ArrayList<MovieItem>();
            // Duplicates are judged by URL rather than row id; contains is a linear scan of this
            // list.
            List<String> videoUrls = new ArrayList<String>();
            // The same single argument is bound in all three queries, so one search term is
            // matched against name, category and description in turn.
            String[] selectionArgs = new String[]{searchQuery};

            String selectQuery = "SELECT  * FROM "  + TABLE_NAME + " WHERE " + NEWS_VIDEO_NAME_COL_NAME + " LIKE '%' || ? || '%'";

            Log.e("DBHelper", selectQuery);

            // First pass: every name match is added without a duplicate check, because the lists
            // are still empty.
            Cursor c = db.rawQuery(selectQuery, selectionArgs);

            // looping through all rows and adding to list
            if (c.moveToFirst())
            {
                do
                {
                    MovieItem movieItem = new MovieItem();
                    movieItem.setRowId(c.getString(c.getColumnIndex(NEWS_ROW_ID)));
                    movieItem.setVideoName(c.getString(c.getColumnIndex(NEWS_VIDEO_NAME_COL_NAME)));
                    movieItem.setVideoUrl(c.getString(c.getColumnIndex(NEWS_VIDEO_URL_COL_NAME)));
                    movieItem.setVideoCategory(c.getString(c.getColumnIndex(NEWS_VIDEO_CATEGORY_COL_NAME)));
                    movieItem.setVideoDescription(c.getString(c.getColumnIndex(NEWS_VIDEO_DESC_COL_NAME)));
                    movieItem.setFavourite(c.getString(c.getColumnIndex(NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME)));

                    // adding to videos list

                    videoUrls.add(movieItem.getVideoUrl());
                    videos.add(movieItem);
                } while (c.moveToNext());
            }
            c.close();


            // Second pass over the category column, using the same substring match as getVideos.
            selectQuery = "SELECT  * FROM "  + TABLE_NAME + " WHERE " + NEWS_VIDEO_CATEGORY_COL_NAME + " LIKE '%' || ? || '%'";

            Log.e("DBHelper", selectQuery);

            Cursor c2 = db.rawQuery(selectQuery, selectionArgs);

            // looping through all rows and adding to list
            if (c2.moveToFirst())
            {
                do
                {
                    MovieItem movieItem = new MovieItem();
                    movieItem.setRowId(c2.getString(c2.getColumnIndex(NEWS_ROW_ID)));
                    movieItem.setVideoName(c2.getString(c2.getColumnIndex(NEWS_VIDEO_NAME_COL_NAME)));
                    movieItem.setVideoUrl(c2.getString(c2.getColumnIndex(NEWS_VIDEO_URL_COL_NAME)));
                    movieItem.setVideoCategory(c2.getString(c2.getColumnIndex(NEWS_VIDEO_CATEGORY_COL_NAME)));
                    movieItem.setVideoDescription(c2.getString(c2.getColumnIndex(NEWS_VIDEO_DESC_COL_NAME)));
                    movieItem.setFavourite(c2.getString(c2.getColumnIndex(NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME)));

                    // Rows added here are recorded too, so the description search skips them.
                    if(!videoUrls.contains(movieItem.getVideoUrl())) {
                        videoUrls.add(movieItem.getVideoUrl());
                        videos.add(movieItem);
                    }

                } while (c2.moveToNext());
            }
            c2.close();


            // Third and last pass over the description column.
            selectQuery = "SELECT  * FROM "  + TABLE_NAME + " WHERE " + NEWS_VIDEO_DESC_COL_NAME + " LIKE '%' || ? || '%'";

            Log.e("DBHelper", selectQuery);

            Cursor c3 = db.rawQuery(selectQuery, selectionArgs);

            // looping through all rows and adding to list
            if (c3.moveToFirst())
            {
                do
                {
                    MovieItem movieItem = new MovieItem();
                    movieItem.setRowId(c3.getString(c3.getColumnIndex(NEWS_ROW_ID)));
                    movieItem.setVideoName(c3.getString(c3.getColumnIndex(NEWS_VIDEO_NAME_COL_NAME)));
                    movieItem.setVideoUrl(c3.getString(c3.getColumnIndex(NEWS_VIDEO_URL_COL_NAME)));
                    movieItem.setVideoCategory(c3.getString(c3.getColumnIndex(NEWS_VIDEO_CATEGORY_COL_NAME)));
                    movieItem.setVideoDescription(c3.getString(c3.getColumnIndex(NEWS_VIDEO_DESC_COL_NAME)));
                    movieItem.setFavourite(c3.getString(c3.getColumnIndex(NEWS_VIDEO_TRUE_FOR_FAVOURITE_COL_NAME)));

                    // Description matches are not recorded in videoUrls because no later pass
                    // reads that list.
                    if(!videoUrls.contains(movieItem.getVideoUrl())) {
                        videos.add(movieItem);
                    }

                } while (c3.moveToNext());
            }
            c3.close();

        }
        else
            videos = new ArrayList<MovieItem>();
        // An empty search term reaches here with the empty list from the else branch.
        return videos;
    }
}
