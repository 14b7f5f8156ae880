/*
 * Lists MovieItem entries in a RecyclerView, mixed with entries of type h at positions chosen by
 * AdsHelper.adInterval, and highlights the current search text in titles and descriptions.
 * updateVideos replaces the list contents, runs AdsHelper.insertAds on that same list and stores
 * the query that later binds read. A bound card can toggle its favourite flag from the icon or
 * from a popup menu, with both paths saving through VideoRepository. Tapping the card plays the
 * video in the YouTube app or a browser, and the menu can share its title.
 */
package com.alroria.caldaren.powerstarvideos.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroria.caldaren.powerstarvideos.R;
import com.alroria.caldaren.powerstarvideos.ads.AdsHelper;
import com.alroria.caldaren.powerstarvideos.database.VideoRepository;
import com.alroria.caldaren.powerstarvideos.model.MovieItem;
import com.google.android.gms.ads.h;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Pattern;

public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled in place by updateVideos (clear, addAll, then AdsHelper), so any holder of this
     * reference sees the same contents.
     */
    private final List<Object> items;
    Activity activity;
    private VideoRepository repository;
    /**
     * Only passed on to AdsHelper in updateVideos.
     */
    private RecyclerView recyclerView;
    /**
     * Holds the last search text used for highlighting. Empty means nothing is highlighted.
     */
    private String query = "";

    public MovieAdapter(Activity activity, List<Object> items,
                        VideoRepository repository, RecyclerView recyclerView) {
        this.activity = activity;
        this.items = items;
        this.repository = repository;
        this.recyclerView = recyclerView;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position 0 is always type 1 because 0 % n is 0; with an interval of 4, positions 0, 4 and 8
     * are type 1. adInterval must be nonzero or the modulo throws ArithmeticException.
     */
    @Override
    public int getItemViewType(int position) {
        // every adInterval-th position is an ad slot (type 1), the rest are videos (type 0)
        return (position % AdsHelper.adInterval == 0) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_layout, parent, false);
                viewHolder = new MovieViewHolder(v);
                break;
            default:
                View adview_container = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_container, parent, false);
                viewHolder = new AdViewHolder(adview_container);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                final MovieViewHolder holder = (MovieViewHolder) viewHolder;

                // A non-MovieItem at a type-0 position leaves the recycled holder's views and
                // listeners unchanged.
                if (items.get(position) instanceof MovieItem) {
                    final MovieItem movie = (MovieItem) items.get(position);

                    // The title and description are lowercased below, so the query is lowercased
                    // too for the contains calls to match regardless of case.
                    query = query.toLowerCase();

                    if (movie.isFavourite()) {
                        holder.favouriteIcon.setImageResource(R.drawable.favorite);
                    } else {
                        holder.favouriteIcon.setImageResource(R.drawable.favorite_border);
                    }

                    // The icon path flips the flag and sets the image itself in
                    // toggleFavouriteIcon, with no rebind of other rows.
                    holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleFavouriteIcon(movie, holder.favouriteIcon);
                        }
                    });

                    // These lowercased copies serve only the contains checks. With query "star"
                    // and title "Power Star Hits", the lowercased title contains "star", and
                    // replaceAll with (?iu) and the quoted query wraps the original "Star" through
                    // $0, giving "Power <font color='#e60000'><b>Star</b></font> Hits".
                    // Pattern.quote makes characters such as "." or "(" in the query match
                    // literally.
                    String title = movie.getTitle().toLowerCase();
                    String description = movie.getDescription().toLowerCase();

                    // With a match, each occurrence is highlighted in the original text, whatever
                    // its case. Query characters that are HTML markup are inserted unescaped.
                    if (!query.isEmpty() && title.contains(query)) {
                        //change color of query in title text
                        title = movie.getTitle().replaceAll("(?iu)" + Pattern.quote(query), "<font color='#e60000'><b>$0</b></font>");
                        // Html.fromHtml(String, int) exists from API 24 (N); older devices use the
                        // one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holder.titleView.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            holder.titleView.setText(Html.fromHtml(title));
                        }
                    } else {
                        // Without a match the plain text is set, which also replaces any
                        // highlighted text left from a recycled holder.
                        holder.titleView.setText(movie.getTitle());
                    }

                    // Same rule as the title: the match is checked on the lowercased copy and
                    // highlighted in the original text.
                    if (!query.isEmpty() && description.contains(query)) {
                        //change color of query in description text
                        description = movie.getDescription().replaceAll("(?iu)" + Pattern.quote(query), "<font color='#e60000'><b>$0</b></font>");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holder.descriptionView.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            holder.descriptionView.setText(Html.fromHtml(description));
                        }
                    } else {
                        holder.descriptionView.setText(movie.getDescription());
                    }

                    // The thumbnail URL is built from the video id, and Picasso loads it
                    // asynchronously into the ImageView.
                    Picasso.with(activity)
                            .load("https://img.youtube.com/vi/" + movie.getVideoId() + "/default.jpg")
                            .into(holder.thumbnailView);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the bind-time position; playVideo looks up the entry at that
                            // index when the tap happens.
                            playVideo(position);
                        }
                    });

                    holder.optionsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPopupMenu(movie, holder.optionsView);
                        }
                    });
                }
                break;

            default:
                AdViewHolder adHolder = (AdViewHolder) viewHolder;
                if (items.get(position) instanceof h) {
                    h adView = (h) items.get(position);
                    ViewGroup adCardView = (ViewGroup) adHolder.itemView;
                    // A recycled container may still hold the child from an earlier bind; clearing
                    // it keeps one child per card.
                    if (adCardView.getChildCount() > 0) {
                        adCardView.removeAllViews();
                    }
                    // addView throws IllegalStateException for a view that already has a parent,
                    // so h is detached first.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adCardView.addView(adView);
                }
        }
    }

    /**
     * Replaces the list contents and lets AdsHelper add its entries to that same list before the
     * notify. The values 150 and 5 go to the AdsHelper constructor unchanged. The query is stored
     * after notifyDataSetChanged, and the rebinds that call requests run in the next layout pass,
     * after this method returns.
     */
    public void updateVideos(List<MovieItem> items, String query, String category) {

        this.items.clear();
        this.items.addAll(items);

        new AdsHelper(this.items, activity, recyclerView, category, 150, 5).insertAds();

        notifyDataSetChanged();
        this.query = query;
    }

    /**
     * Opens the YouTube app with a vnd.youtube: URI when that app is installed. Otherwise the
     * video's watch page is opened. The entry at i must be a MovieItem, or the cast throws.
     */
    public void playVideo(int i) {
        Intent intent;
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that case selects the watch-page URL.
        if (activity.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube") != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" +
                    ((MovieItem) items.get(i)).getVideoId()));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + ((MovieItem) items.get(i)).getVideoId()));
        }
        // The extra travels with the intent to whichever app handles it.
        intent.putExtra("force_fullscreen", true);
        activity.startActivity(intent);
    }

    /**
     * Looks up the card's child views once per inflation so binding avoids repeated findViewById
     * calls.
     */
    class MovieViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView titleView;
        TextView descriptionView;
        ImageView thumbnailView;
        ImageView favouriteIcon;
        TextView optionsView;

        public MovieViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.linearlayout1);
            titleView = view.findViewById(R.id.movie_name);
            descriptionView = view.findViewById(R.id.movie_desc);
            thumbnailView = view.findViewById(R.id.movie_image);
            favouriteIcon = view.findViewById(R.id.favouriteIV);
            optionsView = view.findViewById(R.id.optionsTV);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View view) {
            super(view);
        }

    }

    /**
     * The item offers the action a tap would take: a non-favourite shows "Favourite" with the
     * filled icon, a favourite shows "Un favourite" with the border icon. findItem returns null if
     * the menu lacks favouriteMenuItem, and setIcon then throws.
     */
    private void updateFavouriteMenu(Menu menu, MovieItem movie) {
        MenuItem item = menu.findItem(R.id.favouriteMenuItem);

        if (!movie.isFavourite()) {
            item.setIcon(R.drawable.favorite);
            item.setTitle("Favourite");
        } else {
            item.setIcon(R.drawable.favorite_border);
            item.setTitle("Un favourite");
        }
    }

    /**
     * The menu path flips the flag and rebinds all rows so the card's icon follows it. It then
     * saves under the movie's id and updates the open menu's label.
     */
    private void toggleFavourite(MovieItem movie, Menu menu) {
        if (movie.isFavourite()) {
            movie.setFavourite("false");
        } else {
            movie.setFavourite("true");
        }
        notifyDataSetChanged();
        repository.updateVideo(movie.getId(), movie);
        updateFavouriteMenu(menu, movie);
    }

    /**
     * The image set in each branch is the one for the state after the flip. Only this icon
     * changes, because no notify call follows, and the new flag is saved through the repository.
     */
    private void toggleFavouriteIcon(MovieItem movie, ImageView favouriteIcon) {
        if (movie.isFavourite()) {
            favouriteIcon.setImageResource(R.drawable.favorite_border);
            movie.setFavourite("false");
        } else {
            favouriteIcon.setImageResource(R.drawable.favorite);
            movie.setFavourite("true");
        }

        repository.updateVideo(movie.getId(), movie);
    }

    /**
     * A new PopupMenu is built on each call, anchored at textView. The listener returns false for
     * both ids, which reports the click as not consumed.
     */
    private void showPopupMenu(final MovieItem movie, TextView textView) {
        final PopupMenu popup = new PopupMenu(activity, textView);
        popup.inflate(R.menu.adapter_menu);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.favouriteMenuItem:
                        toggleFavourite(movie, popup.getMenu());
                        break;

                    case R.id.shareMenuItem:
                        shareVideo(movie.getTitle());
                        break;
                }
                return false;
            }
        });

        // shown through a helper so the menu item icons are displayed
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textView);
        menuPopupHelper.setForceShowIcon(true);

        // Set before show, so the menu opens with the label that matches the current flag.
        updateFavouriteMenu(popup.getMenu(), movie);

        // popup.show() is not called; the helper displays popup's inflated menu instead.
        menuPopupHelper.show();
    }

    /**
     * Sends text to any app handling ACTION_SEND for a text type, through a chooser titled "Share
     * Video using". The body joins the video title, the app name from resources and a fixed link.
     */
    private void shareVideo(String videotitle) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/*");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, activity.getResources().getString(R.string.app_name));
        String shareBody = "Watch " + videotitle + "\nand enjoy More Videos on " +
                activity.getResources().getString(R.string.app_name) + " app\nhttps://app-link.example/videos";

        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        activity.startActivity(Intent.createChooser(sharingIntent, "Share Video using"));
    }

}
