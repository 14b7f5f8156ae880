/*
 * Lists MovieItem entries for one category in a RecyclerView, mixed with entries of type h at
 * positions picked by AdsHelper.adInterval. Each card shows the title, description, a YouTube
 * thumbnail loaded by Picasso and a favourite icon that is visible only for favourites. Tapping
 * the card plays the video, while the options text and the icon open a popup menu. The menu either
 * toggles the favourite flag through toggleFavourite, which saves to VideoRepository and in the
 * "FAVOURITES" category drops the item and asks MainActivity to refresh, or shares the title
 * through a chooser.
 */
package com.alroria.caldaren.powerstarvideos.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroria.caldaren.powerstarvideos.Activities.MainActivity;
import com.alroria.caldaren.powerstarvideos.R;
import com.alroria.caldaren.powerstarvideos.ads.AdsHelper;
import com.alroria.caldaren.powerstarvideos.database.VideoRepository;
import com.alroria.caldaren.powerstarvideos.model.MovieItem;
import com.google.android.gms.ads.h;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavouritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list object; toggleFavourite removes from it directly, so the caller sees that
     * removal too.
     */
    private final List<Object> items;
    Activity activity;
    private VideoRepository repository;
    /**
     * Compared with "FAVOURITES" in toggleFavourite; a null value makes that equals call throw
     * NullPointerException.
     */
    private String category;

    public FavouritesAdapter(Activity activity, List<Object> items, VideoRepository repository, String category) {
        this.activity = activity;
        this.items = items;
        this.repository = repository;
        this.category = category;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position 0 is always type 1 because 0 % n is 0; with an interval of 3, positions 0, 3 and 6
     * are type 1. adInterval must be nonzero or the modulo throws.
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
                viewHolder = new VideoViewHolder(v);
                break;
            default:
                View adview_container = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_container, parent, false);
                viewHolder = new AdViewHolder(adview_container);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        Log.d("VideosAdopter", "onBindViewHolder: vid adapter " + position);

        switch (viewType) {
            case 0:
                final VideoViewHolder holder = (VideoViewHolder) viewHolder;

                // A non-MovieItem at a type-0 position leaves the recycled holder's views and
                // listeners unchanged.
                if (items.get(position) instanceof MovieItem) {
                    final MovieItem movie = (MovieItem) items.get(position);
                    holder.titleView.setText(movie.getTitle());
                    holder.descriptionView.setText(movie.getDescription());
                    // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
                    if (movie.isFavourite()) {
                        holder.favouriteIcon.setVisibility(View.VISIBLE);
                        holder.favouriteIcon.setImageResource(R.drawable.favorite);
                    } else {
                        holder.favouriteIcon.setVisibility(View.GONE);
                    }
                    // The icon opens the same popup as the options text, anchored at optionsView
                    // rather than at the icon.
                    holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopupMenu(movie, holder.optionsView);
                        }
                    });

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
                break;
        }
    }


    /**
     * Looks up the card's child views once per inflation so binding avoids repeated findViewById
     * calls.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView titleView;
        TextView descriptionView;
        ImageView thumbnailView;
        ImageView favouriteIcon;
        TextView optionsView;

        public VideoViewHolder(View view) {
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
     * filled icon, a favourite shows "Un favourite" with the border icon. The menu must contain
     * favouriteMenuItem, or findItem returns null and setIcon throws.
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
     * Turning a favourite off is saved in every category. In the "FAVOURITES" category the item is
     * also removed and MainActivity is asked to refresh.
     */
    private void toggleFavourite(MovieItem movie, Menu menu) {
        // Each branch flips the flag and saves it through the repository under the movie's id.
        if (movie.isFavourite()) {
            movie.setFavourite("false");
            repository.updateVideo(movie.getId(), movie);
            if (category.equals("FAVOURITES")) {
                // remove(Object) finds the item through equals. The cast throws ClassCastException
                // if the adapter was built with an Activity other than MainActivity.
                items.remove(movie);
                ((MainActivity) activity).updateRecyclerView();
            }
        } else {
            movie.setFavourite("true");
            repository.updateVideo(movie.getId(), movie);
        }
        // Rebinds every row, so the changed card's icon follows the new flag.
        notifyDataSetChanged();
        // Refreshes the still-open menu so its title and icon match the new state.
        updateFavouriteMenu(menu, movie);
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
     * Prefers the YouTube app through a vnd.youtube: URI and otherwise opens the video's watch
     * page. The entry at i must be a MovieItem.
     */
    public void playVideo(int i) {
        Intent intent;
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that case falls back to the browser URL.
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

}
