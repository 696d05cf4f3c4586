/*
 * Holds the three views of one album row, looked up once when the holder is made so that each bind
 * can reuse them.
 */
package com.lorratix.android.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.R;

/**
 * Album row (album_list_item): cover, title and view count.
 */
public class AlbumViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView title;
    public TextView views;

    public AlbumViewHolder(@NonNull View itemView) {
        super(itemView);
        // findViewById returns null for an id missing from the inflated layout, and the field then
        // stays null.
        imageView = itemView.findViewById(R.id.cover);
        title = itemView.findViewById(R.id.title);
        views = itemView.findViewById(R.id.views);
    }
}
