package com.alroria.caldaren.powerstarvideos.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.alroria.caldaren.powerstarvideos.R;
import com.alroria.caldaren.powerstarvideos.adapters.CategoryAdapter;
import com.alroria.caldaren.powerstarvideos.adapters.FavouritesAdapter;
import com.alroria.caldaren.powerstarvideos.adapters.MovieAdapter;
import com.alroria.caldaren.powerstarvideos.ads.AdsHelper;
import com.alroria.caldaren.powerstarvideos.database.VideoRepository;
import com.alroria.caldaren.powerstarvideos.model.MovieItem;
import com.caldaren.recommendedapps.RecommendedApps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The app's start. Without a "cat_key" extra it lists the categories, with one it lists that
 * category's videos. A query in the search box lists the matching videos in the same list.
 */
public class MainActivity extends AppCompatActivity {

    VideoRepository repository;
    RecyclerView recyclerView;
    SearchView searchView;
    // null on the categories screen
    String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        repository = new VideoRepository(this);
        // The stored rows are filled here, before onResume first builds the list from them. A
        // relaunch inserts nothing again, because each entry is skipped when its url is already
        // stored.
        loadVideos();
        category = getIntent().getStringExtra("cat_key");
        recyclerView = findViewById(R.id.recyclerView);

        // One search adapter is made once and reused. Each query change puts it back on the list
        // and replaces its videos.
        final MovieAdapter searchAdapter = new MovieAdapter(this, new ArrayList<Object>(), repository, recyclerView);
        searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's own handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query gives an empty result from searchVideos, so clearing the box does
                // not bring back the category list. Only updateRecyclerView does that.
                recyclerView.setAdapter(searchAdapter);
                searchAdapter.updateVideos(repository.searchVideos(query), query, category);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back reloads the list, so FAVOURITES shows once a video is a favourite. Search
        // results stay until the query changes.
        if (searchView.getQuery().length() == 0) {
            updateRecyclerView();
        }
    }

    /**
     * Reloads the categories, or the category's videos, from the repository and inserts the ads.
     */
    public void updateRecyclerView() {
        List<Object> items = new ArrayList<Object>();
        if (category == null) {
            items.addAll(repository.getCategories());
        } else {
            items.addAll(repository.getVideos(category));
        }
        // insertAds adds the ad slots into items itself, so it must run before the adapter is
        // built on the same list. With an interval of 5, the slots sit at 0, 5, 10 and so on.
        new AdsHelper(items, this, recyclerView, category, 150, 5).insertAds();

        if (category == null) {
            recyclerView.setAdapter(new CategoryAdapter(this, items, repository));
        } else {
            recyclerView.setAdapter(new FavouritesAdapter(this, items, repository, category));
        }
    }

    /**
     * Stores the videos shipped in res/raw/videos.json, skipping those already stored. The url
     * field is the YouTube video id.
     */
    private void loadVideos() {
        // Only JSONException is caught. A bad entry ends the loop there, and the entries stored
        // before it stay.
        try {
            // The "\\A" delimiter makes next() return the whole file as one string.
            JSONArray videos = new JSONArray(new Scanner(getResources().openRawResource(R.raw.videos), "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                if (repository.getVideoByUrl(video.getString("url")) == null) {
                    MovieItem movieItem = new MovieItem();
                    movieItem.setVideoName(video.getString("name"));
                    movieItem.setVideoUrl(video.getString("url"));
                    movieItem.setVideoCategory(video.getString("category"));
                    movieItem.setVideoDescription(video.getString("description"));
                    repository.insertVideo(movieItem);
                }
            }
        } catch (JSONException e) {
            Log.e("MainActivity", "loadVideos: " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("More apps");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, RecommendedApps.class));
        return true;
    }
}
