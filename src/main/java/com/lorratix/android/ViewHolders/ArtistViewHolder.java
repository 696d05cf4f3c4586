/*
 * Holds the views of one artist row (a container layout, a circular image and an auto-fitting
 * title), looked up once by id in the constructor so binding code can reuse them without repeated
 * findViewById calls.
 */
package com.lorratix.android.ViewHolders;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lorratix.android.R;

import me.grantland.widget.AutofitTextView;

public class ArtistViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout mainLayout;
    public CircularImageView imageView;
    public AutofitTextView title;
    public ArtistViewHolder(@NonNull View itemView) {
        super(itemView);
        mainLayout = itemView.findViewById(R.id.main_layout);
        imageView = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
    }
}
