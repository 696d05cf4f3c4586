/*
 * Caches the five views of one music row, found once in the constructor and reused on every bind.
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
 * Music row (music_row_list_item): cover, title, likes, views and the playing equalizer.
 */
public class MusicRowViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView title;
    public TextView likes;
    public TextView views;
    public AVLoadingIndicatorView equalizer;

    public MusicRowViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.cover);
        title = itemView.findViewById(R.id.title);
        likes = itemView.findViewById(R.id.likes);
        views = itemView.findViewById(R.id.views);
        // The field is typed as AVLoadingIndicatorView, so the layout's view with id equalizer
        // must be one, or the assignment throws ClassCastException.
        equalizer = itemView.findViewById(R.id.equalizer);
    }
}
