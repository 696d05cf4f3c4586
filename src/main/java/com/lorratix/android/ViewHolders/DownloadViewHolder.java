/*
 * Caches the views of one download row: cover, title, view and like counts, an animated loading
 * indicator and a ProgressBar. All six are found by id when the holder is created; an id absent
 * from the inflated layout leaves its field null.
 */
package com.lorratix.android.ViewHolders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorratix.android.R;
import com.wang.avi.AVLoadingIndicatorView;

public class DownloadViewHolder extends RecyclerView.ViewHolder {
    public RoundedImageView imageView;
    public ProgressBar progressBar;
    public TextView title;
    public TextView views;
    public TextView likes;
    public AVLoadingIndicatorView equalizer;
    public DownloadViewHolder(@NonNull View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.cover);
        title = itemView.findViewById(R.id.title);
        views = itemView.findViewById(R.id.views);
        likes = itemView.findViewById(R.id.likes);
        equalizer = itemView.findViewById(R.id.equalizer);
        progressBar = itemView.findViewById(R.id.progress);
    }
}
