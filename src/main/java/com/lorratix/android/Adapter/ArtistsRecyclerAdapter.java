/*
 * Binds artist cells for either a grid or a list. The constructor works out a cell width and a
 * square image size once from the screen width. onBindViewHolder applies those sizes to each
 * recycled cell along with the title and image. The context must be a MainActivity, because the
 * constructor casts it to read the screen width.
 */
package com.lorratix.android.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.R;
import com.lorratix.android.Utils.func;
import com.lorratix.android.ViewHolders.ArtistViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class ArtistsRecyclerAdapter extends RecyclerView.Adapter<ArtistViewHolder>{

    public List<ArtistsTable> artists;

    public WeakReference<Context> contextRef;

    public int screenWidth;
    public int itemWidth;
    public int imageSize;
    public int topMargin;
    public boolean isGrid;

    /**
     * Example with a 1080 px screen and _12sdp at 30 px: in a grid, itemWidth is 1080 / 3 = 360
     * and imageSize is 330. In a list, itemWidth is (int)(1080 / 3.5) = 308 and imageSize is 278.
     */
    public ArtistsRecyclerAdapter(WeakReference<Context> ctx, List<ArtistsTable> items,boolean isGrid){
        this.artists = items;
        this.isGrid = isGrid;

        this.contextRef = ctx;
        screenWidth = func.getScreenWidth((MainActivity)this.contextRef.get());

        // The same dimension is subtracted from the cell width for the image and is also used as
        // the grid top margin.
        int paddings = (int) this.contextRef.get().getResources().getDimension(R.dimen._12sdp);
        topMargin = (int) this.contextRef.get().getResources().getDimension(R.dimen._12sdp);

        if(isGrid) {
            itemWidth = screenWidth / 3;
        }else {
            itemWidth = (int) (screenWidth / 3.5);
        }

        imageSize = itemWidth - paddings;

    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistViewHolder holder, int position) {

        holder.title.setText(Html.fromHtml(artists.get(position).getTitle()));

        if(!artists.get(position).getImage().equals("")) {
            Glide.with(contextRef.get()).load(artists.get(position).getImage()).into(holder.imageView);

        }

        ViewGroup.LayoutParams params = holder.mainLayout.getLayoutParams();
        params.width = itemWidth;
        // This cast needs the RecyclerView to use a GridLayoutManager whenever isGrid is true;
        // otherwise it throws ClassCastException.
        if(isGrid) {
            ((GridLayoutManager.LayoutParams) params).topMargin = topMargin;
        }
        holder.mainLayout.setLayoutParams(params);

        // This cast needs the image to sit directly in a LinearLayout. Width and height both get
        // imageSize, so every artist image is square and the same size.
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
        imageParams.width = imageParams.height = imageSize;

        holder.imageView.setLayoutParams(imageParams);

    }

    @NonNull
    @Override
    public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_list_item,parent,false);
        return new ArtistViewHolder(view);
    }
}
