/*
 * Binds playlist categories as chips whose style shows selection. onBindViewHolder sets the name,
 * then picks a style from each item's selected flag: the round_rect_btn_bg background with a white
 * title and icon, or a gray stroke with primary-dark colours. Then it loads the icon. When
 * highlightAll is set, every item gets the white style whatever its flag says. Selection is read
 * from the items themselves, so to restyle one a caller changes its selected field and notifies
 * the adapter.
 */
package com.lorratix.android.Adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorratix.android.Entities.PlayListCategoriesTable;
import com.lorratix.android.R;
import com.lorratix.android.ViewHolders.CatViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class CatRecyclerAdapter extends RecyclerView.Adapter<CatViewHolder>{

    public List<PlayListCategoriesTable> categories;
    public WeakReference<Context> contextRef;

    /**
     * Set only by the constructor. When it is true, onBindViewHolder ignores each category's
     * selected flag.
     */
    public boolean highlightAll = false;

    public CatRecyclerAdapter(WeakReference<Context> contextReference, List<PlayListCategoriesTable> data,boolean highlightAll){
        this.categories = data;
        this.contextRef = contextReference;
        this.highlightAll = highlightAll;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CatViewHolder holder, int position) {

        PlayListCategoriesTable cat = categories.get(position);

        holder.title.setText(Html.fromHtml(cat.name));

        // Every branch sets the background, the text colour and the icon tint, so a recycled
        // holder never keeps the style of the category it showed before.
        if(!highlightAll) {
            if(cat.selected){

                holder.container.setBackgroundResource(R.drawable.round_rect_btn_bg);
                holder.title.setTextColor(ContextCompat.getColor(contextRef.get(),R.color.white));
                // SRC_ATOP tints only the icon's opaque pixels. The filter belongs to the
                // ImageView, so it also applies to the image Glide loads at the end of the bind.
                holder.imageView.setColorFilter(ContextCompat.getColor(contextRef.get(),R.color.white), PorterDuff.Mode.SRC_ATOP);
            }else{

                holder.container.setBackgroundResource(R.drawable.round_rect_gray_stroke);
                holder.title.setTextColor(ContextCompat.getColor(contextRef.get(),R.color.colorPrimaryDark));
                holder.imageView.setColorFilter(ContextCompat.getColor(contextRef.get(),R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            }
        }else{
            holder.container.setBackgroundResource(R.drawable.round_rect_btn_bg);
            holder.title.setTextColor(ContextCompat.getColor(contextRef.get(),R.color.white));
            holder.imageView.setColorFilter(ContextCompat.getColor(contextRef.get(),R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        // Unlike the other adapters, this load has no empty check; cat.image goes to Glide as it
        // is.
        Glide.with(contextRef.get()).load(cat.image).into(holder.imageView);
    }

    @NonNull
    @Override
    public CatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_list_item,parent,false);
        return new CatViewHolder(view);
    }
}
