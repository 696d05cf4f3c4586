/*
 * Bottom sheet that shows one text message with an OK button. Only the three-argument constructor
 * inflates the layout, fills in the text and wires the button; the other constructors leave the
 * sheet without content.
 */
package com.lorratix.android.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorratix.android.R;

import unnamed.OkButtonClickListener;

public class GeneralBottomSheet extends BottomSheetDialog {


    public GeneralBottomSheet(@NonNull Context context) {
        super(context);
    }

    public DialogInterface.OnDismissListener onDismissListener;


    /**
     * Keeps the listener only in the public field and skips the superclass, so dismissing the
     * dialog does not call it; whoever reads onDismissListener decides when it runs.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }


    public GeneralBottomSheet(@NonNull Context context, int theme, String text) {
        super(context, theme);

        setContentView(R.layout.general_bottom_sheet);



        TextView title = findViewById(R.id.sheet_content);

        if (title!=null) {

            title.setText(text);

        }


        View yesButton = findViewById(R.id.ok_btn);

        yesButton.setOnClickListener(new OkButtonClickListener(this));



    }


    public GeneralBottomSheet(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }




}
