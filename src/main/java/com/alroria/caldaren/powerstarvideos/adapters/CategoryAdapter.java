/*
 * Shows category names in a RecyclerView, mixed with entries of type h in slots chosen by
 * position. The caller supplies a mixed List<Object>, getItemViewType picks the layout from the
 * position alone, and onBindViewHolder then checks each entry's runtime type before binding. A
 * String becomes a category card with its video count from VideoRepository, and an h is placed
 * into the container view. Tapping a category starts MainActivity with the category under the
 * "cat_key" extra.
 */
package com.alroria.caldaren.powerstarvideos.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroria.caldaren.powerstarvideos.Activities.MainActivity;
import com.alroria.caldaren.powerstarvideos.R;
import com.alroria.caldaren.powerstarvideos.ads.AdsHelper;
import com.alroria.caldaren.powerstarvideos.database.VideoRepository;
import com.google.android.gms.ads.h;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference and read on every bind, so later changes to it show
     * only after a notify call.
     */
    private final List<Object> items;
    Activity activity;
    VideoRepository repository;

    public CategoryAdapter(Activity activity, List<Object> items, VideoRepository repository) {
        this.activity = activity;
        this.items = items;
        this.repository = repository;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position 0 is always type 1, since 0 % n is 0; with an interval of 5, positions 0, 5 and 10
     * are type 1 and 1 to 4 are type 0. AdsHelper.adInterval must not be zero, or the modulo
     * throws ArithmeticException.
     */
    @Override
    public int getItemViewType(int position) {
        // every adInterval-th position is an ad slot (type 1), the rest are categories (type 0)
        return (position % AdsHelper.adInterval == 0) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any type other than 0 gets the container layout, so viewHolder is never returned null.
        switch (viewType) {
            case 0:
                View category_layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cardview, parent, false);
                viewHolder = new CategoryViewHolder(category_layoutView);
                break;
            default:
                View adview_container = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_container, parent, false);
                viewHolder = new AdViewHolder(adview_container);
                break;
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                // The view type comes from the position only, so the entry is checked; a
                // non-String entry leaves the recycled holder's views and listener as they were.
                if (items.get(position) instanceof String) {
                    final String category = (String) items.get(position);
                    categoryViewHolder.titleView.setText(category);
                    // The count is asked of the repository on each bind, not cached.
                    categoryViewHolder.descriptionView.setText("Videos: " + repository.getVideoCount(category));

                    categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("cat_key", category);
                            activity.startActivity(intent);
                        }
                    });
                }
                break;
            default:
                AdViewHolder adHolder = (AdViewHolder) holder;
                if (items.get(position) instanceof h) {
                    h adView = (h) items.get(position);
                    ViewGroup adCardView = (ViewGroup) adHolder.itemView;
                    // A recycled holder may still hold the child from an earlier bind; clearing it
                    // keeps at most one child per card.
                    if (adCardView.getChildCount() > 0) {
                        adCardView.removeAllViews();
                    }
                    // A View can have only one parent and addView throws IllegalStateException
                    // otherwise, so h is first detached from wherever it was last placed.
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
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView descriptionView;
        ImageView thumbnailView;

        public CategoryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            descriptionView = view.findViewById(R.id.tv_desc);
            thumbnailView = view.findViewById(R.id.videoIV);
        }
    }

    /**
     * Holds only the container; its child is set during binding.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View view) {
            super(view);
        }

    }

}
