/*
 * Caches the views of one swipeable music row for the advrecyclerview swipe support: cover, title,
 * view and like counts, a loading indicator, a trash icon and two RelativeLayouts. The swipe base
 * class drives swiping through getSwipeableContainerView.
 */
package com.lorratix.android.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorratix.android.R;
import com.wang.avi.AVLoadingIndicatorView;

public class MusicRowAdvancedViewHolder extends AbstractSwipeableItemViewHolder {
    public RelativeLayout mContainer;

    public RoundedImageView imageView;
    public TextView title;
    public RelativeLayout main_item_bg;
    public TextView views;
    public TextView likes;
    public AVLoadingIndicatorView equalizer;
    public ImageView trash_icon;



    public MusicRowAdvancedViewHolder(@NonNull View itemView) {
        super(itemView);
        this.mContainer = itemView.findViewById(R.id.container);
        this.main_item_bg = itemView.findViewById(R.id.main_bg_layout);
        imageView = itemView.findViewById(R.id.cover);
        title = itemView.findViewById(R.id.title);
        views = itemView.findViewById(R.id.views);
        likes = itemView.findViewById(R.id.likes);
        equalizer = itemView.findViewById(R.id.equalizer);
        trash_icon = itemView.findViewById(R.id.trash_icon);
    }


    /**
     * The swipe library moves the view returned here, so only mContainer and its children slide
     * while views outside it stay in place; since it is declared NonNull, the row layout must
     * contain R.id.container.
     */
    @NonNull
    @Override
    public View getSwipeableContainerView() {
        return mContainer;
    }
}
