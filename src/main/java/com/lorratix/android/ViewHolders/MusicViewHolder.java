/*
 * One holder type serves both square music items and music video items, so both layouts must use
 * the ids cover, title and equalizer.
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
 * Square music item and music video item (music_list_item, music_video_list_item): cover, title
 * and the playing equalizer.
 */
public class MusicViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView title;
    public AVLoadingIndicatorView equalizer;

    public MusicViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.cover);
        title = itemView.findViewById(R.id.title);
        // A layout without an equalizer view leaves this field null.
        equalizer = itemView.findViewById(R.id.equalizer);
    }
}
