/*
 * Bottom sheet listing player actions. Only the two-argument constructor inflates the layout and
 * hands this sheet to the click listeners for the share and follow-artist rows.
 */
package com.lorratix.android.Utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorratix.android.R;

import unnamed.ShareClickListener;
import unnamed.FollowArtistClickListener;

public class PlayerActionsSheet extends BottomSheetDialog {


    /**
     * Distinct action codes meant to be passed as actionID to OnPlayerActionsDialogItemSelected.
     */
    public static final int ACTION_ARTIST_PROFILE = 20;
    public static final int ACTION_SHARE = 10;


    public PlayerActionsSheet(@NonNull Context context) {
        super(context);

    }


    public interface OnPlayerActionsDialogItemSelected{

        void onActionSelected(int actionID);

    }

    /**
     * Stays null until setOnPlayerActionsDialogItemSelected is called; the one-argument
     * constructor wires no rows at all.
     */
    public OnPlayerActionsDialogItemSelected itemSelectedListener;

    public void setOnPlayerActionsDialogItemSelected (OnPlayerActionsDialogItemSelected itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }


    public PlayerActionsSheet(@NonNull Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.player_actions_dialog);


        View shareLayout = findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(new ShareClickListener(this));


        View followArtistLayout = findViewById(R.id.follow_artist_layout);
        followArtistLayout.setOnClickListener(new FollowArtistClickListener(this));






    }



}
