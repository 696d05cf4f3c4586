/*
 * A bottom sheet with two buttons whose callbacks reuse DialogInterface.OnDismissListener, so each
 * callback receives the sheet itself as its argument. The listeners are set after construction
 * through the two setters, and a button tapped before its setter is called only closes the sheet.
 * Each callback runs before dismiss, so it sees the sheet still showing.
 */
package com.lorratix.android.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorratix.android.R;

/**
 * Confirm sheet for deleting a playlist. yes_btn and no_btn each call their own listener with this
 * sheet, then dismiss it. Closing the sheet any other way calls neither.
 */
public class DeletePlaylistSheet extends BottomSheetDialog {

    /**
     * Called only from yes_btn, not on other dismissals, even though its type is a dismiss
     * listener.
     */
    public DialogInterface.OnDismissListener onYesBtnClickedListener;
    public DialogInterface.OnDismissListener onNoBtnClickedListener;


    /**
     * Passing null makes yes_btn a plain close button.
     */
    public void setonYesBtnClickedListener(DialogInterface.OnDismissListener listener) {
        this.onYesBtnClickedListener = listener;
    }

    public void setonNoBtnClickedListener(DialogInterface.OnDismissListener listener) {
        this.onNoBtnClickedListener = listener;
    }


    /**
     * theme is passed straight to BottomSheetDialog.
     */
    public DeletePlaylistSheet(@NonNull Context context, int theme) {
        super(context, theme);

        // The layout must be set before the lookups below.
        setContentView(R.layout.delete_playlist_bottom_sheet);


        // yes_btn and no_btn must both exist in delete_playlist_bottom_sheet; a missing one throws.
        View yesButton = findViewById(R.id.yes_btn);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onYesBtnClickedListener != null)
                    onYesBtnClickedListener.onDismiss(DeletePlaylistSheet.this);
                // dismiss runs whether or not a listener is set.
                dismiss();
            }
        });


        View noButton = findViewById(R.id.no_btn);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onNoBtnClickedListener != null)
                    onNoBtnClickedListener.onDismiss(DeletePlaylistSheet.this);
                // Runs after the no listener, as on the yes path.
                dismiss();
            }
        });

    }

}
