/*
 * Shows shared playlists as square cards with a three-image collage and a track count. The
 * constructor reads the screen width once and derives the card size and the tile size from it.
 * Wide mode sizes cards for a strip of about two and a half across; narrow mode sizes them for two
 * per row. onBindViewHolder then applies those stored sizes to every bound card. The context must
 * be a MainActivity when the adapter is built, because the width lookup casts it.
 */
package com.lorratix.android.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.R;
import com.lorratix.android.Utils.func;
import com.lorratix.android.ViewHolders.PlaylistViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlaylistRecyclerAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {
    public List<PlayListTable> playlists;
    public WeakReference<Context> contextRef;
    /**
     * Fixed at construction, because the sizes below are computed from it only once.
     */
    public boolean wideLayout;

    public int screenWidth;
    public int itemSize;
    public int itemMargin;
    /**
     * Half of itemSize; each image tile and the count label get this side length.
     */
    public int itemInnerSize;


    public PlaylistRecyclerAdapter(WeakReference<Context> context, List<PlayListTable> playlists, boolean wideLayout) {
        this.playlists = playlists;
        this.wideLayout = wideLayout;
        contextRef = context;
        screenWidth = func.getScreenWidth((MainActivity) contextRef.get());

        if (wideLayout) {
            itemMargin = (int) contextRef.get().getResources().getDimension(R.dimen._12sdp);
            // Example: a 1080 px screen and a 30 px margin give 1080 / 2.5 = 432, minus 30, which
            // is 402 px per card.
            itemSize = (int) (screenWidth / 2.5 - itemMargin);

        } else {
            itemMargin = (int) contextRef.get().getResources().getDimension(R.dimen._22sdp);
            // Example: 1080 / 2 = 540, minus a 55 px margin, gives 485; integer division drops any
            // fraction.
            itemSize = screenWidth / 2 - itemMargin;
        }
        // Continuing the narrow example, 485 / 2 truncates to 242.
        itemInnerSize = itemSize / 2;


    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }


    @Override
    public void onBindViewHolder(@NonNull PlaylistViewHolder holder, final int position) {
        PlayListTable object = playlists.get(position);

        // Images load only when there are exactly three comma-separated entries. The tiles show the
        // placeholder first, so with any other count a recycled card keeps none of what it showed.
        for (ImageView tile : new ImageView[] {holder.first, holder.second, holder.third}) {
            Glide.with(contextRef.get()).clear(tile);
            tile.setImageResource(R.drawable.placeholder);
        }
        if (!object.images.equals("")) {
            // split drops trailing empty strings, so "a,b," yields two parts and the card keeps
            // its placeholders, while "a,b,c," still yields three.
            String images[] = object.images.split(",");
            if (images.length == 3) {
                Glide.with(contextRef.get()).load(images[0]).into(holder.first);
                Glide.with(contextRef.get()).load(images[1]).into(holder.second);
                Glide.with(contextRef.get()).load(images[2]).into(holder.third);
            }
        }

        holder.title.setText(Html.fromHtml(object.name));

        // The count is shown as stored with a plus sign, unlike the FarsiNum text in
        // PlaylistAdvancedRecyclerAdapter.
        holder.number.setText("+" + object.musics_count);


        // Narrow cards keep the container width from the layout; only the inner square and tiles
        // are resized.
        if (wideLayout) {
            ViewGroup.LayoutParams layoutParams = holder.container_layout.getLayoutParams();
            // In the wide example the container gets 432 px while the square below gets 402 px, so
            // the 30 px margin remains as space beside each card.
            layoutParams.width = (int) (screenWidth / 2.5);
            holder.container_layout.setLayoutParams(layoutParams);
        }


        // The casts require mainlayout to sit in a LinearLayout and the tiles in a RelativeLayout;
        // any other parent type throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mainlayout.getLayoutParams();
        layoutParams.height = itemSize;
        layoutParams.width = itemSize;
        holder.mainlayout.setLayoutParams(layoutParams);


        RelativeLayout.LayoutParams layoutParamsFirst = (RelativeLayout.LayoutParams) holder.first.getLayoutParams();
        layoutParamsFirst.height = itemInnerSize;
        layoutParamsFirst.width = itemInnerSize;
        holder.first.setLayoutParams(layoutParamsFirst);


        RelativeLayout.LayoutParams layoutParamsSecond = (RelativeLayout.LayoutParams) holder.second.getLayoutParams();
        layoutParamsSecond.height = itemInnerSize;
        layoutParamsSecond.width = itemInnerSize;
        holder.second.setLayoutParams(layoutParamsSecond);


        RelativeLayout.LayoutParams layoutParamsThird = (RelativeLayout.LayoutParams) holder.third.getLayoutParams();
        layoutParamsThird.height = itemInnerSize;
        layoutParamsThird.width = itemInnerSize;
        holder.third.setLayoutParams(layoutParamsThird);

        RelativeLayout.LayoutParams layoutParamsNumber = (RelativeLayout.LayoutParams) holder.number.getLayoutParams();
        layoutParamsNumber.height = itemInnerSize;
        layoutParamsNumber.width = itemInnerSize;
        holder.number.setLayoutParams(layoutParamsNumber);

    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_list_item, parent, false);
        return new PlaylistViewHolder(view);
    }


}
