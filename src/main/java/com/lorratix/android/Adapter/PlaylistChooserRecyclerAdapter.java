/*
 * Lists playlists by name with a radio button that shows which one is chosen. The chosen row is
 * kept as an index in selectedPosition, where -1 means none. setSelectedPosition stores a new
 * index and rebinds every row, so the old button clears and the new one checks in the same pass.
 * The buttons are disabled, so selection changes only through setSelectedPosition.
 */
package com.lorratix.android.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Entities.MyPlayListTable;
import com.lorratix.android.R;
import com.lorratix.android.ViewHolders.PlaylistChooserViewHolder;

import java.util.List;

public class PlaylistChooserRecyclerAdapter extends RecyclerView.Adapter<PlaylistChooserViewHolder> {
    public List<MyPlayListTable> playlists;

    /**
     * -1 matches no position, so no button starts checked; an index past the end of the list
     * behaves the same way.
     */
    public int selectedPosition = -1;


    public PlaylistChooserRecyclerAdapter(List<MyPlayListTable> playlists) {
        this.playlists = playlists;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(final int value) {
        selectedPosition = value;
        // A full rebind instead of two item updates, so the previously checked row does not need
        // to be known.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistChooserViewHolder holder, final int position) {
        MyPlayListTable object = playlists.get(position);

        holder.title.setText(object.name);

        if (selectedPosition == position) {
            holder.radioButton.setChecked(true);

        } else {
            holder.radioButton.setChecked(false);
        }

        // The disabled checkbox only mirrors selectedPosition. Selection changes go through
        // setSelectedPosition.
        holder.radioButton.setEnabled(false);

    }

    @NonNull
    @Override
    public PlaylistChooserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_chooser_item, parent, false);
        return new PlaylistChooserViewHolder(view);
    }

}
