/*
 * Shows the user's own playlists as swipeable rows and turns a right swipe into a removal.
 * RecyclerView binds each row from the shared playlists list. Each row gets the first image, the
 * name and the track count run through func.FarsiNum. The swipe library asks this adapter for the
 * allowed direction, the background drawable and, on release, a result action. A right swipe
 * yields a SwipeRemoveAction, which tells the listener the removed play_id, then removes that
 * entry from the same list and notifies the adapter, so the list and the row count stay in step.
 */
package com.lorratix.android.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.lorratix.android.Entities.MyPlayListTable;
import com.lorratix.android.R;
import com.lorratix.android.Utils.func;
import com.lorratix.android.ViewHolders.PlaylistRowViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlaylistAdvancedRecyclerAdapter extends RecyclerView.Adapter<PlaylistRowViewHolder> implements SwipeableItemAdapter<PlaylistRowViewHolder> {

    /**
     * Callbacks to the hosting screen: onItemRemoved receives the play_id as a string, and
     * onItemViewClicked receives the adapter position captured when the row was bound.
     */
    public interface EventListener {
        void onItemRemoved(String playId);

        void onItemViewClicked(int position);
    }

    /**
     * The list is shared with the caller, and SwipeRemoveAction removes entries from it directly,
     * so the caller's list shrinks along with the rows.
     */
    public List<MyPlayListTable> playlists;

    public PlaylistAdvancedRecyclerAdapter.EventListener listener;
    public WeakReference<Context> contextRef;


    public PlaylistAdvancedRecyclerAdapter(WeakReference<Context> context, List<MyPlayListTable> playlists, PlaylistAdvancedRecyclerAdapter.EventListener eventListener) {
        this.playlists = playlists;
        listener = eventListener;
        contextRef = context;

        // Stable ids come from play_id through getItemId, so play_id values must be unique within
        // the list for RecyclerView to track rows by id.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public long getItemId(int position) {
        // The int play_id widens to long to serve as the stable id.
        return playlists.get(position).play_id;
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistRowViewHolder holder, final int position) {
        MyPlayListTable object = playlists.get(position);


        // With an empty images string nothing is loaded, and the placeholder replaces the picture
        // a recycled image view showed before.
        if (!object.images.equals("")) {
            // the first image of the comma separated list
            int comma = object.images.indexOf(",");
            // For "a.jpg,b.jpg" this takes "a.jpg"; with no comma the whole string is used as the
            // single image.
            String img = comma >= 0 ? object.images.substring(0, comma) : object.images;
            Glide.with(contextRef.get())
                    .load(img)
                    .into(holder.imageView);
        } else {
            Glide.with(contextRef.get()).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.placeholder);
        }

        // The name is parsed as HTML, so entities and tags in it are rendered rather than shown
        // literally.
        holder.title.setText(Html.fromHtml(object.name));

        holder.music_count.setText(func.FarsiNum(object.musics_count + "") + " آهنگ");


        // set listeners
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The listener field is read at click time, so a listener assigned after binding
                // still receives the click.
                if (listener != null) {
                    listener.onItemViewClicked(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public PlaylistRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_row_list_item, parent, false);
        return new PlaylistRowViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one view type, so all holders are inflated from playlist_row_list_item.
        return 1;
    }

    @Override
    public int onGetSwipeReactionType(@NonNull PlaylistRowViewHolder holder, int position, int x, int y) {
        // Every row allows only right swipes, whatever the touch point.
        return SwipeableItemConstants.REACTION_CAN_SWIPE_RIGHT;
    }

    @Override
    public void onSetSwipeBackground(@NonNull PlaylistRowViewHolder holder, int position, int type) {
        int bgRes = 0;
        // the right-swipe background type gets the delete drawable, any other the neutral one
        if (type == SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND) {
            bgRes = R.drawable.swipable_item_delete;
        } else {
            bgRes = R.drawable.swipable_item_neutral;
        }

        holder.main_item_bg.setBackgroundResource(bgRes);
    }

    @Override
    public SwipeResultAction onSwipeItem(@NonNull PlaylistRowViewHolder holder, int position, int result) {
        switch (result) {
            // a right swipe removes the item
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                return new PlaylistAdvancedRecyclerAdapter.SwipeRemoveAction(this, position);
            default:
                // Any other result gets no action from this adapter, so the list is left
                // unchanged.
                return null;
        }
    }

    @Override
    public void onSwipeItemStarted(@NonNull PlaylistRowViewHolder holder, int position) {
        // Every bound row is rebound when a swipe begins.
        notifyDataSetChanged();
    }

    /**
     * Result action for a right swipe. It holds the adapter only until onCleanUp, so the finished
     * action keeps no reference to it.
     */
    public static class SwipeRemoveAction extends SwipeResultActionRemoveItem {
        public PlaylistAdvancedRecyclerAdapter adapter;
        public final int position;

        public SwipeRemoveAction(PlaylistAdvancedRecyclerAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onCleanUp() {
            super.onCleanUp();
            // clear the reference
            adapter = null;
        }

        @Override
        public void onPerformAction() {
            // The listener is told before the removal because the play_id is read from the entry
            // at position, and that entry is gone afterwards.
            super.onPerformAction();

            if (adapter.listener != null) {
                adapter.listener.onItemRemoved(adapter.playlists.get(position).play_id + "");
            }

            // The removal from the list and notifyItemRemoved must use the same index so the
            // adapter's count matches the list.
            adapter.playlists.remove(position);
            adapter.notifyItemRemoved(position);
        }

        @Override
        public void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }
    }

}
