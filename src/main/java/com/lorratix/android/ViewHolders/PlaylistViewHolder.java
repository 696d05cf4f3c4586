/*
 * Caches the views of one playlist card: an outer RelativeLayout, an inner LinearLayout, three
 * RoundedImageViews named first, second and third, and two auto-fitting text views for the title
 * and a number. Every field is looked up once in the constructor; the three images are separate
 * fields rather than an array, so code filling them addresses each one by name.
 */
package com.lorratix.android.ViewHolders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorratix.android.R;

import me.grantland.widget.AutofitTextView;

public class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout mainlayout;
    public LinearLayout container_layout;
    public RoundedImageView first;
    public RoundedImageView second;
    public RoundedImageView third;
    public AutofitTextView title;
    public AutofitTextView number;

    public PlaylistViewHolder(@NonNull View itemView) {
        super(itemView);
        mainlayout = itemView.findViewById(R.id.main_layout);
        container_layout = itemView.findViewById(R.id.container_layout);
        first = itemView.findViewById(R.id.first);
        second = itemView.findViewById(R.id.second);
        third = itemView.findViewById(R.id.third);
        title = itemView.findViewById(R.id.title);
        number = itemView.findViewById(R.id.number);
    }
}
