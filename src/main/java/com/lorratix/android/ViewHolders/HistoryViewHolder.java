/*
 * Caches a title and a delete ImageView for one history row, each looked up by id once so the
 * adapter can reuse them every time the row is bound.
 */
package com.lorratix.android.ViewHolders;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.R;

import me.grantland.widget.AutofitTextView;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    public ImageView delete_btn;
    public AutofitTextView title;
    public HistoryViewHolder(@NonNull View itemView) {
        super(itemView);
        delete_btn = itemView.findViewById(R.id.delete_btn);
        title = itemView.findViewById(R.id.title);
    }
}
