/*
 * Caches the single auto-fitting title view of one suggestion row, found by id once when the
 * holder is built.
 */
package com.lorratix.android.ViewHolders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.R;

import me.grantland.widget.AutofitTextView;

public class SuggestionsViewHolder extends RecyclerView.ViewHolder {
    public AutofitTextView title;
    public SuggestionsViewHolder(@NonNull   View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }
}
