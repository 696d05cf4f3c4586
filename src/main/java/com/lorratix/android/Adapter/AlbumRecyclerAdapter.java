/*
 * Binds a list of MusicTable albums into album_list_item rows. onCreateViewHolder inflates each
 * row from the held context, and onBindViewHolder fills in the cover, title and view count for a
 * position. The list is held by reference, so changes to it show only after the caller notifies
 * the adapter.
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
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.R;
import com.lorratix.android.Utils.func;
import com.lorratix.android.ViewHolders.AlbumViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class AlbumRecyclerAdapter extends RecyclerView.Adapter<AlbumViewHolder>{

    /**
     * Held weakly, but both onCreateViewHolder and onBindViewHolder dereference it, so the context
     * must still be alive whenever rows are created or bound.
     */
    public WeakReference<Context> contextRef;

    public List<MusicTable> albums;

    public AlbumRecyclerAdapter(WeakReference<Context> ctx, List<MusicTable> items){
        this.albums = items;
        this.contextRef = ctx;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, so any recycled holder can show any album.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {

        // Only a non-null, non-empty URL is handed to Glide; otherwise the image view shows the
        // placeholder, not the artwork of the album it showed before.
        if(albums.get(position).image_url != null && !albums.get(position).image_url.equals("")){
            Glide.with(contextRef.get()).load(albums.get(position).image_url).into(holder.imageView);
        }else{
            Glide.with(contextRef.get()).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.placeholder);
        }
        // Html.fromHtml renders markup and entities in the title, so "&amp;" shows as "&".
        holder.title.setText(Html.fromHtml(albums.get(position).title));

        // If formatting the count throws, the exception is printed and setText is skipped, and the
        // bind still finishes.
        try{
            // The formatted count is followed by a space and a fixed text suffix.
            holder.views.setText(func.FarsiNum(albums.get(position).views) + " بازدید");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.album_list_item,parent,false);

        return new AlbumViewHolder(view);
    }

}
