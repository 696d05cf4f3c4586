/*
 * Bottom sheet that lets the user pick one of three audio qualities, for online playback or for
 * downloads depending on mode. Tapping a tab highlights it, records its quality string and calls
 * applySelection. applySelection saves the value through the session manager for the current mode,
 * notifies the stored dismiss listener and closes the sheet a second later. Only the
 * three-argument constructor sets the mode, the colour and the tabs.
 */
package com.lorratix.android.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorratix.android.R;
import com.lorratix.android.app.AppController;

public class QualityChooserSheet extends BottomSheetDialog implements View.OnClickListener {

    public static final int MODE_ONLINE = 1;
    public static final int MODE_DOWNLOAD = 2;
    public int mode;
    public DialogInterface.OnDismissListener dismissListener;
    /**
     * Text colour of the unselected tabs, read from colorPrimaryDark in the constructor; the
     * selected tab uses white.
     */
    public int   primaryColor = 0;
    /**
     * Empty until a tab is tapped, then "320", "128" or "64".
     */
    public String quality     = "";
    public TextView firstTab;
    public TextView secondTab;
    public TextView thirdTab;


    public QualityChooserSheet(@NonNull Context context) {
        super(context);
    }


    /**
     * Keeps the listener for applySelection to call directly, instead of registering it with the
     * dialog.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public QualityChooserSheet(@NonNull Context context, int theme, int mode) {
        super(context, theme);

        this.mode = mode;
        this.primaryColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);

        setContentView(R.layout.quality_chooser_dialog);


        TextView title = findViewById(R.id.title);
        firstTab = findViewById(R.id.first);
        secondTab = findViewById(R.id.second);
        thirdTab = findViewById(R.id.third);



        // Any mode other than MODE_ONLINE or MODE_DOWNLOAD leaves the title as the layout defines
        // it.
        if (mode == MODE_ONLINE && title!=null) {

            title.setText("با چه کیفیتی آنلاین پخش کنیم؟");

        } else if (mode == MODE_DOWNLOAD&& title!=null) {

            title.setText("با چه کیفیتی دانلود کنیم؟");

        }






        // The tabs are wired only if all three exist, because onClick touches all three.
        if (
                firstTab!=null
                        &&
                        secondTab!=null
                        &&
                        thirdTab!=null
                ) {

            firstTab.setOnClickListener(this);
            secondTab.setOnClickListener(this);
            thirdTab.setOnClickListener(this);


        }



    }


    public QualityChooserSheet(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public final void applySelection(){



        // An unknown mode stores nothing, but the sheet is still dismissed and the listener still
        // notified.
        if (mode == MODE_DOWNLOAD) {

            AppController.getInstance().getSessionManager().setDownloadQuality(quality);

        } else if (mode == MODE_ONLINE) {

            AppController.getInstance().getSessionManager().setPlayQuality(quality);

        }

        // new Handler() uses the calling thread's looper, here the main thread from onClick. The
        // highlighted tab stays on screen for about 1000 ms before the sheet is dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                QualityChooserSheet.this.dismiss();

            }
        }, 1000);

        // Runs at once, before the delayed dismiss, and passes null instead of this dialog, so the
        // listener gets no dialog through its argument.
        if (dismissListener != null) dismissListener.onDismiss(null);



    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.first:


                firstTab.setBackgroundResource(R.drawable.tab_bg);
                secondTab.setBackgroundResource(R.drawable.tab_bg_disabled);
                thirdTab.setBackgroundResource(R.drawable.tab_bg_disabled);

                firstTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(primaryColor);
                thirdTab.setTextColor(primaryColor);


                quality = "320";

                applySelection();


                break;
            case R.id.second:


                firstTab.setBackgroundResource(R.drawable.tab_bg_disabled);
                secondTab.setBackgroundResource(R.drawable.tab_bg);
                thirdTab.setBackgroundResource(R.drawable.tab_bg_disabled);

                firstTab.setTextColor(primaryColor);
                secondTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(primaryColor);


                // Example: in MODE_DOWNLOAD, tapping the second tab stores "128" through
                // setDownloadQuality, calls the listener and dismisses the sheet one second later.
                quality = "128";

                applySelection();



                break;


            case R.id.third:



                firstTab.setBackgroundResource(R.drawable.tab_bg_disabled);
                secondTab.setBackgroundResource(R.drawable.tab_bg_disabled);
                thirdTab.setBackgroundResource(R.drawable.tab_bg);

                firstTab.setTextColor(primaryColor);
                secondTab.setTextColor(primaryColor);
                thirdTab.setTextColor(Color.WHITE);

                quality = "64";

                applySelection();

                break;


        }

    }
}
