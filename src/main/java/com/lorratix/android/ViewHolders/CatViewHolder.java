/*
 * Keeps the container, title and icon of one category chip so an adapter can restyle them on each
 * bind without searching the view tree again.
 */
package com.lorratix.android.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.R;

/**
 * Category chip (cat_list_item): the container whose background marks the selection, the icon and
 * the title.
 */
public class CatViewHolder extends RecyclerView.ViewHolder {
    public View container;
    public TextView title;
    public ImageView imageView;

    public CatViewHolder(@NonNull View itemView) {
        super(itemView);
        // container is typed as plain View, so any kind of view carrying that id fits the field.
        container = itemView.findViewById(R.id.container);
        title = itemView.findViewById(R.id.title);
        imageView = itemView.findViewById(R.id.image);
    }
}
