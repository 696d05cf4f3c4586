/*
 * Binds one music list in one of four looks (row, square, tile or video), chosen once by the
 * viewType passed to the constructor. getItemViewType reports that type for every position.
 * onCreateViewHolder maps it to a layout and holder class, and onBindViewHolder switches on the
 * same field and casts the holder to match. Each look shows the cover or a placeholder, the title,
 * and an equalizer on the item whose id equals the session's active music id. Rows also show like
 * and view counts, and tiles are resized from the screen width measured in the constructor.
 */
package com.lorratix.android.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.R;
import com.lorratix.android.Utils.SessionManager;
import com.lorratix.android.Utils.func;
import com.lorratix.android.ViewHolders.MusicRowViewHolder;
import com.lorratix.android.ViewHolders.MusicTileViewHolder;
import com.lorratix.android.ViewHolders.MusicViewHolder;
import com.lorratix.android.app.AppController;

import java.lang.ref.WeakReference;
import java.util.List;

public class MusicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public List<MusicTable> musics;
    /**
     * Sets the layout of every item. onBindViewHolder switches on this field, not on the holder's
     * class, so changing it after holders exist would make the casts throw ClassCastException.
     */
    public int viewType;
    public WeakReference<Context> contextRef;

    /**
     * Half the screen width in pixels, so two tiles fill the width. It is computed once, and the
     * context must be a MainActivity for the cast.
     */
    public int tileSize;
    public int imageMargin;
    public int extraHeight;

    /**
     * These four values are the only ones handled by the two switches below.
     */
    public static final int VIEW_TYPE_ROW = 1;
    public static final int VIEW_TYPE_SQUARE = 2;
    public static final int VIEW_TYPE_TILE = 3;
    public static final int VIEW_TYPE_VIDEO = 4;

    public SessionManager sessionManager;

    public MusicRecyclerAdapter(WeakReference<Context> ctx ,List<MusicTable> items ,int viewType){
        this.musics = items;
        this.viewType = viewType;
        this.contextRef = ctx;

        tileSize = func.getScreenWidth((MainActivity) contextRef.get())/2;

        // Example: with a 1080 px screen, _16sdp at 40 px and _40sdp at 100 px, tileSize is 540,
        // the tile image is 500 by 500, and the cell height is 540 + 100 - 40 = 600.
        imageMargin = (int) contextRef.get().getResources().getDimension(R.dimen._16sdp);
        extraHeight = (int) contextRef.get().getResources().getDimension(R.dimen._40sdp);
        this.sessionManager = AppController.getInstance().getSessionManager();
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Every case follows the same placeholder rule, so a recycled holder never keeps the cover
        // of its previous item.
        switch (viewType){

            case VIEW_TYPE_ROW:
                MusicRowViewHolder holder_row = (MusicRowViewHolder)holder;

                // Only a non-null, non-empty URL is loaded; otherwise the image view shows the
                // placeholder, not the cover of the item a recycled holder showed before.
                if(musics.get(position).image_url != null && !musics.get(position).image_url.equals("")){
                    Glide.with(contextRef.get()).load(musics.get(position).image_url).into(holder_row.imageView);
                }else{
                    Glide.with(contextRef.get()).clear(holder_row.imageView);
                    holder_row.imageView.setImageResource(R.drawable.placeholder);
                }
                holder_row.title.setText(Html.fromHtml(musics.get(position).title));

                // Both counts share one try. If the likes count throws, views is left unset; the
                // exception is printed and binding goes on to the equalizer.
                try{
                    holder_row.likes.setText(func.FarsiNum(musics.get(position).likes));
                    holder_row.views.setText(func.FarsiNum(musics.get(position).views));
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Read at bind time, so the equalizer moves only when rows are rebound after the
                // active track changes.
                if(musics.get(position).music_id == sessionManager.getActiveMusicId()){
                    holder_row.equalizer.setVisibility(View.VISIBLE);
                }else{
                    holder_row.equalizer.setVisibility(View.GONE);
                }

                break;
            case VIEW_TYPE_SQUARE:

                // Square and video items share MusicViewHolder but use different layouts, so both
                // cases bind only the views that holder exposes.
                MusicViewHolder holder_square = (MusicViewHolder) holder;

                if(musics.get(position).image_url != null && !musics.get(position).image_url.equals("")){
                    Glide.with(contextRef.get()).load(musics.get(position).image_url).into(holder_square.imageView);
                }else{
                    Glide.with(contextRef.get()).clear(holder_square.imageView);
                    holder_square.imageView.setImageResource(R.drawable.placeholder);
                }

                holder_square.title.setText(Html.fromHtml(musics.get(position).title));

                if(musics.get(position).music_id == sessionManager.getActiveMusicId()){
                    holder_square.equalizer.setVisibility(View.VISIBLE);
                }else{
                    holder_square.equalizer.setVisibility(View.GONE);
                }

                break;
            case VIEW_TYPE_TILE:
                MusicTileViewHolder holder_tile = (MusicTileViewHolder) holder;

                if(musics.get(position).image_url != null && !musics.get(position).image_url.equals("")){
                    Glide.with(contextRef.get()).load(musics.get(position).image_url).into(holder_tile.imageView);
                }else{
                    Glide.with(contextRef.get()).clear(holder_tile.imageView);
                    holder_tile.imageView.setImageResource(R.drawable.placeholder);
                }

                holder_tile.title.setText(Html.fromHtml(musics.get(position).title));

                // This cast needs the tile image to sit in a RelativeLayout. Width and height both
                // get tileSize minus imageMargin, so the image stays square.
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder_tile.imageView.getLayoutParams();
                imageParams.width = tileSize - imageMargin;
                imageParams.height = tileSize - imageMargin;

                holder_tile.imageView.setLayoutParams(imageParams);

                // This cast needs the list to use a GridLayoutManager. The cell is extraHeight
                // taller than tileSize, with the margin taken off once, just as for the image.
                GridLayoutManager.LayoutParams cellParams = (GridLayoutManager.LayoutParams)holder_tile.main_layout.getLayoutParams();
                cellParams.height = tileSize + extraHeight - imageMargin;
                holder_tile.main_layout.setLayoutParams(cellParams);

                if(musics.get(position).music_id == sessionManager.getActiveMusicId()){
                    holder_tile.equalizer.setVisibility(View.VISIBLE);
                }else{
                    holder_tile.equalizer.setVisibility(View.GONE);
                }

                break;

            case VIEW_TYPE_VIDEO:

                // Video items bind like square ones: cover or placeholder, title and equalizer,
                // with no counts and no resizing.
                MusicViewHolder holder_video = (MusicViewHolder) holder;

                if(musics.get(position).image_url != null && !musics.get(position).image_url.equals("")){
                    Glide.with(contextRef.get()).load(musics.get(position).image_url).into(holder_video.imageView);
                }else{
                    Glide.with(contextRef.get()).clear(holder_video.imageView);
                    holder_video.imageView.setImageResource(R.drawable.placeholder);
                }

                holder_video.title.setText(Html.fromHtml(musics.get(position).title));

                if(musics.get(position).music_id == sessionManager.getActiveMusicId()){
                    holder_video.equalizer.setVisibility(View.VISIBLE);
                }else{
                    holder_video.equalizer.setVisibility(View.GONE);
                }

                break;

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Uses the stored context rather than the parent's, so that context must still be alive
        // whenever new holders are created.
        LayoutInflater inflater = LayoutInflater.from(contextRef.get());

        switch (viewType){
            case VIEW_TYPE_ROW:

                View view_row = inflater.inflate(R.layout.music_row_list_item,parent,false);
                return new MusicRowViewHolder(view_row);

            case VIEW_TYPE_SQUARE:

                View view_square = inflater.inflate(R.layout.music_list_item,parent,false);
                return new MusicViewHolder(view_square);

            case VIEW_TYPE_TILE:

                View view_tile = inflater.inflate(R.layout.music_tile_list_item,parent,false);
                return new MusicTileViewHolder(view_tile);
            case VIEW_TYPE_VIDEO:

                View view_video = inflater.inflate(R.layout.music_video_list_item,parent,false);
                return new MusicViewHolder(view_video);

            default:
                return  null;
        }

    }
}
