/*
 * Bottom sheet with yes and no buttons for logging out. Only the two-argument constructor inflates
 * the layout and gives each button a listener object that receives this sheet; the other
 * constructors show no content.
 */
package com.lorratix.android.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorratix.android.R;

import unnamed.NoButtonClickListener;
import unnamed.YesButtonClickListener;

public class LogOutSheet extends BottomSheetDialog {


    public LogOutSheet(@NonNull Context context) {
        super(context);
    }

    public DialogInterface.OnDismissListener onDismissListener;


    /**
     * Stores the listener only in the public field and skips the superclass, so the dialog does
     * not invoke it when dismissed.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }


    public LogOutSheet(@NonNull Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.logout_bottom_sheet);





        View yesButton = findViewById(R.id.yes_btn);

        yesButton.setOnClickListener(new YesButtonClickListener(this));



        View noButton = findViewById(R.id.no_btn);

        noButton.setOnClickListener(new NoButtonClickListener(this));



    }


    public LogOutSheet(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }




}
