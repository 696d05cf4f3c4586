/*
 * Caches the views of one swipeable playlist row: a cover, a title, a music count label and two
 * RelativeLayouts, all found by id at construction.
 */
package com.lorratix.android.ViewHolders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorratix.android.R;

public class PlaylistRowViewHolder extends AbstractSwipeableItemViewHolder {
    public RelativeLayout mContainer;

    public RoundedImageView imageView;
    public TextView title;
    public RelativeLayout main_item_bg;
    public TextView music_count;


    public PlaylistRowViewHolder(@NonNull View itemView) {
        super(itemView);
        this.mContainer = itemView.findViewById(R.id.container);
        this.main_item_bg = itemView.findViewById(R.id.main_item_bg);
        imageView = itemView.findViewById(R.id.cover);
        title = itemView.findViewById(R.id.title);
        music_count = itemView.findViewById(R.id.music_count_label);

    }


    /**
     * Only mContainer is handed to the swipe library, so it alone slides; main_item_bg, looked up
     * here under main_item_bg rather than main_bg_layout, is not returned.
     */
    @NonNull
    @Override
    public View getSwipeableContainerView() {
        return mContainer;
    }
}
