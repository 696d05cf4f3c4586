/*
 * Shows a music list in a single row layout, with swipe-to-delete from the advanced RecyclerView
 * swipe library and stable ids taken from music_id. A row click sends the bound position to the
 * EventListener. After setEditable(true), a right swipe returns a SwipeRemoveAction, which reports
 * the music id to the listener, removes the item from musics and notifies the adapter. The
 * equalizer marks the item whose id matches the session's active music id.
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
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.R;
import com.lorratix.android.Utils.SessionManager;
import com.lorratix.android.Utils.func;
import com.lorratix.android.ViewHolders.MusicRowAdvancedViewHolder;
import com.lorratix.android.app.AppController;

import java.lang.ref.WeakReference;
import java.util.List;

public class MusicAdvancedRecyclerAdapter extends RecyclerView.Adapter<MusicRowAdvancedViewHolder> implements SwipeableItemAdapter<MusicRowAdvancedViewHolder> {

    public List<MusicTable> musics;
    public WeakReference<Context> contextRef;
    public EventListener eventListener;

    /**
     * Starts false, so rows can't be swiped until setEditable(true) is called. The flag is read on
     * each swipe attempt, so a change takes effect without a rebind.
     */
    public boolean editable = false;

    public SessionManager sessionManager;

    public MusicAdvancedRecyclerAdapter(WeakReference<Context> contextRef, List<MusicTable> data,EventListener listener){
        this.musics = data;
        this.eventListener = listener;
        this.contextRef = contextRef;

        // Must be called before the adapter gets observers, or RecyclerView throws
        // IllegalStateException; the constructor is the earliest safe point.
        setHasStableIds(true);

        this.sessionManager = AppController.getInstance().getSessionManager();
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One constant type, so every row shares the same layout and holder class.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids assume each music_id is unique within the list; the id is widened to long, so
        // music_id 42 gives 42L.
        return musics.get(position).music_id;
    }

    public void setEditable(boolean editable){
        this.editable = editable;
    }

    @Override
    public void onBindViewHolder(@NonNull MusicRowAdvancedViewHolder holder, final int position) {

        if(musics.get(position).image_url != null && !musics.get(position).image_url.equals("")){
            Glide.with(contextRef.get()).load(musics.get(position).image_url).into(holder.imageView);
        }else{
            Glide.with(contextRef.get()).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.placeholder);
        }
        holder.title.setText(Html.fromHtml(musics.get(position).title));
        try{
            holder.likes.setText(func.FarsiNum(musics.get(position).likes));
            holder.views.setText(func.FarsiNum(musics.get(position).views));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Compared only at bind time, so after the active track changes the equalizer moves only
        // when rows are rebound.
        if(musics.get(position).music_id == sessionManager.getActiveMusicId()){
            holder.equalizer.setVisibility(View.VISIBLE);
        }else{
            holder.equalizer.setVisibility(View.GONE);
        }

        // Each bind sets a new listener with that bind's position, so a recycled holder reports
        // the item it now shows.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eventListener != null) {
                    eventListener.onItemViewClicked(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public MusicRowAdvancedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_row_advanced_list_item,parent,false);
        return new MusicRowAdvancedViewHolder(view);
    }


    @Override
    public int onGetSwipeReactionType(@NonNull MusicRowAdvancedViewHolder holder, int position, int x, int y) {
        // swiping is only allowed while the list is editable
        if(editable){
            return SwipeableItemConstants.REACTION_CAN_SWIPE_RIGHT;
        }else{
            // Zero sets no reaction flags, so the row does not respond to a swipe.
            return 0;
        }
    }

    @Override
    public void onSetSwipeBackground(@NonNull MusicRowAdvancedViewHolder holder, int position, int type) {
        // The trash icon shows only for the right-swipe background; the item background is cleared for
        // every type.
        if(type == SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND){
            holder.trash_icon.setVisibility(View.VISIBLE);
        }else{
            holder.trash_icon.setVisibility(View.GONE);
        }
        // Resource id 0 removes any background from the item layer.
        holder.main_item_bg.setBackgroundResource(0);
    }

    @Override
    public SwipeResultAction onSwipeItem(@NonNull MusicRowAdvancedViewHolder holder, int position, int type) {
        // Only a right swipe yields a removal. A cancel just hides the trash icon and, like any other type,
        // returns no action.
        switch (type){
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                return new SwipeRemoveAction(this,position);
            case SwipeableItemConstants.RESULT_CANCELED:
                holder.trash_icon.setVisibility(View.GONE);
                return null;
            default:
                return null;

        }
    }

    @Override
    public void onSwipeItemStarted(@NonNull MusicRowAdvancedViewHolder holder, int position) {
        // Rebinds every row as soon as a swipe begins.
        notifyDataSetChanged();
    }

    /**
     * Holds the adapter and the position captured when the swipe finished. onCleanUp drops the
     * adapter reference.
     */
    public static class SwipeRemoveAction extends SwipeResultActionRemoveItem{
        public MusicAdvancedRecyclerAdapter adapter;
        public final int position;

        public SwipeRemoveAction(MusicAdvancedRecyclerAdapter adapter, int position){
            this.adapter = adapter;
            this.position = position;
        }
        @Override
        public void onPerformAction() {
            super.onPerformAction();

            // The listener is told before the item leaves the list, because afterwards position
            // would point at the next item. For example, swiping index 3 with music_id 42 sends
            // "42" and only then deletes index 3.
            if(adapter.eventListener != null) {
                adapter.eventListener.onItemRemoved("" + adapter.musics.get(position).music_id);
            }
            adapter.musics.remove(position);

            adapter.notifyItemRemoved(position);
        }

        @Override
        public void onCleanUp() {
            super.onCleanUp();
            // After clean-up the action holds no adapter, so onPerformAction must not run after
            // this.
            adapter = null;
        }

        @Override
        public void onSlideAnimationEnd() {
            // Only defers to the base class.
            super.onSlideAnimationEnd();
        }
    }

    /**
     * Implemented by whoever owns the list. onItemRemoved receives the music id as a decimal
     * string, not a position.
     */
    public interface EventListener{
        void onItemViewClicked(int position);
        void onItemRemoved(String musicId);
    }
}
