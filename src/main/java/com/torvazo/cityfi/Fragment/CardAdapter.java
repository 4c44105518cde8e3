/*
 * Shows feed items as cards in a RecyclerView, filling each card from one ListItem when the list
 * binds it. Card images are fetched through a single static Volley ImageLoader, which the first
 * onCreateViewHolder call creates and which every adapter instance then shares. setFilter swaps in
 * another set of items and redraws every card.
 */
package com.torvazo.cityfi.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.torvazo.cityfi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each news item as a card: its image, headline, text, who authenticated it, when, and its likes.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    /**
     * The list being shown. The constructor keeps the caller's list itself, so later changes to
     * that list show on the next bind. setFilter replaces it with its own copy.
     */
    private List<ListItem> listItems;
    private final Context context;
    // One loader, and so one request queue, for the images of every list.
    private static ImageLoader imageLoader;

    public CardAdapter(List<ListItem> listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The loader is created once and kept in a static field. Its queue is built on the
        // application context, so the static field holds no activity.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the LruCache counts entries rather than bytes: at
                // most 20 bitmaps are kept, and the least recently used one is dropped first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        // attachToRoot is false because the RecyclerView attaches the card itself; passing the
        // parent still gives the card its layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ListItem item = listItems.get(position);
        // Until the image loads, the card shows the default image set in ViewHolder, and it shows
        // the error image if the fetch fails.
        holder.image.setImageUrl(item.getImageUrl(), imageLoader);
        holder.headline.setText(item.getHeadline());
        holder.text.setText(item.getText());
        holder.authenticatedBy.setText(item.getAuthenticatedBy());
        holder.timestamp.setText(item.getTime());
        // likes is a String, so setText shows it as text; an int here would be taken as a resource
        // id.
        holder.likes.setText(item.getLikes());
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    // Shows the given items; a copy is kept, so the list handed in stays as it is.
    public void setFilter(List<ListItem> items) {
        // notifyDataSetChanged redraws every card, since a filter can change the item at any
        // position.
        listItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * Finds each card's views once, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final NetworkImageView image;
        final TextView headline;
        final TextView text;
        final TextView authenticatedBy;
        final TextView timestamp;
        final TextView likes;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            // The same placeholder is used while loading and on error, so a failed image looks
            // like one not yet loaded.
            image.setDefaultImageResId(R.drawable.image_placeholder);
            image.setErrorImageResId(R.drawable.image_placeholder);
            headline = view.findViewById(R.id.headline);
            text = view.findViewById(R.id.text);
            authenticatedBy = view.findViewById(R.id.authenticated_by);
            timestamp = view.findViewById(R.id.timestamp);
            likes = view.findViewById(R.id.likes);
        }
    }
}
