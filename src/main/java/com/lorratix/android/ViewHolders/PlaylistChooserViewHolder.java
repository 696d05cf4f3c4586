/*
 * Finds the radio button under the id checkbox and the title under title once at construction, so
 * the adapter can set each row's text and checked state without new lookups.
 */
package com.lorratix.android.ViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.R;

/**
 * Row pairing a playlist title with an AppCompatRadioButton.
 */
public class PlaylistChooserViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public AppCompatRadioButton radioButton;

    public PlaylistChooserViewHolder(@NonNull View itemView) {
        super(itemView);
        radioButton = itemView.findViewById(R.id.checkbox);
        title = itemView.findViewById(R.id.title);
    }
}
