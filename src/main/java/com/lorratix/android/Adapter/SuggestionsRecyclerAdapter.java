/*
 * Shows suggestion titles, one text row for each SuggestionsTable entry in the list passed in.
 */
package com.lorratix.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Entities.SuggestionsTable;
import com.lorratix.android.R;
import com.lorratix.android.ViewHolders.SuggestionsViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class SuggestionsRecyclerAdapter extends RecyclerView.Adapter<SuggestionsViewHolder> {
    /**
     * The list is shared with the caller; changes to it appear only after the caller notifies the
     * adapter.
     */
    public List<SuggestionsTable> suggestions;

    public SuggestionsRecyclerAdapter(WeakReference<Context> context, List<SuggestionsTable> suggestions) {
        this.suggestions = suggestions;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionsViewHolder holder, int position) {
        // Only the title is bound; the rest of the holder stays as inflated.
        holder.title.setText(suggestions.get(position).title);
    }

    @NonNull
    @Override
    public SuggestionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_list_item, parent, false);
        return new SuggestionsViewHolder(view);
    }
}
