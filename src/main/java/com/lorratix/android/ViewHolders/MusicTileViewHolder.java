/*
 * Caches the root, cover, title and equalizer of one grid tile so the adapter can size and fill it
 * on each bind.
 */
package com.lorratix.android.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Grid tile (music_tile_list_item). main_layout is the item's root, sized by the adapter through
 * GridLayoutManager.LayoutParams; the cover's parent must be a RelativeLayout.
 */
public class MusicTileViewHolder extends RecyclerView.ViewHolder {
    public View main_layout;
    public ImageView imageView;
    public TextView title;
    public AVLoadingIndicatorView equalizer;

    public MusicTileViewHolder(@NonNull View itemView) {
        super(itemView);
        // The lookup runs under itemView and includes itemView itself, so the id may sit on the
        // root or on a child; otherwise the field is null.
        main_layout = itemView.findViewById(R.id.main_layout);
        imageView = itemView.findViewById(R.id.cover);
        title = itemView.findViewById(R.id.title);
        equalizer = itemView.findViewById(R.id.equalizer);
    }
}
