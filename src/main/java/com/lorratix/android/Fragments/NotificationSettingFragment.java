/*
 * Lets the user switch notifications on or off with two tab-style buttons backed by
 * sessionManager's notification flag. onCreateView reads the flag to style the buttons. Each click
 * restyles both buttons and writes the new value straight away.
 */
package com.lorratix.android.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lorratix.android.R;

public class NotificationSettingFragment extends BaseFragment {


    public static String TAG = NotificationSettingFragment.class.getSimpleName() ;
    /**
     * One button is styled as selected (tab_bg, white text) and the other as unselected
     * (tab_bg_disabled, dark primary text).
     */
    public TextView activeButton,inactiveButton ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fade plays when this fragment leaves the screen.
        setExitTransition(new Fade()) ;
        View view =  inflater.inflate(R.layout.notification_setting_fragment, container, false);
        view.setTag(TAG);

        activeButton = view.findViewById(R.id.active) ;
        inactiveButton = view.findViewById(R.id.inactive) ;


        // Styling follows the stored flag each time the view is built, so the buttons match the
        // saved choice on return.
        if(sessionManager.isNotificationEnabled()) {
            activeButton.setBackgroundResource(R.drawable.tab_bg);
            inactiveButton.setBackgroundResource(R.drawable.tab_bg_disabled);
            activeButton.setTextColor(Color.WHITE);
            inactiveButton.setTextColor(ContextCompat.getColor(contextRef.get(),R.color.colorPrimaryDark));
        }else{
            inactiveButton.setBackgroundResource(R.drawable.tab_bg);
            activeButton.setBackgroundResource(R.drawable.tab_bg_disabled);
            inactiveButton.setTextColor(Color.WHITE);
            activeButton.setTextColor(ContextCompat.getColor(contextRef.get(),R.color.colorPrimaryDark));
        }

        activeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeButton.setBackgroundResource(R.drawable.tab_bg);
                inactiveButton.setBackgroundResource(R.drawable.tab_bg_disabled);
                activeButton.setTextColor(Color.WHITE);
                inactiveButton.setTextColor(ContextCompat.getColor(contextRef.get(),R.color.colorPrimaryDark));
                // Saved on every tap, even on the button that is already selected; there is no
                // separate save step.
                sessionManager.setNotificationEnabled(true);
            }
        });

        inactiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inactiveButton.setBackgroundResource(R.drawable.tab_bg);
                activeButton.setBackgroundResource(R.drawable.tab_bg_disabled);
                inactiveButton.setTextColor(Color.WHITE);
                activeButton.setTextColor(ContextCompat.getColor(contextRef.get(),R.color.colorPrimaryDark));
                // Same as the on branch with the roles swapped, storing false.
                sessionManager.setNotificationEnabled(false);

            }
        });


        return  view;
    }




}
