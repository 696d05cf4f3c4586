/*
 * Lets the user pick separate bitrates for playing and for downloading, using a row of three tabs
 * for each, stored through sessionManager as "320", "128" or "64". onCreateView highlights the
 * saved tab of each row and wires all six tabs to onClick. onClick restyles the whole row and
 * saves the new choice at once. A saved value other than these three strings highlights no tab in
 * its row.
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

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.R;

public class QualitySettingFragment extends BaseFragment implements View.OnClickListener {
    public static String TAG = QualitySettingFragment.class.getSimpleName();
    public TextView play320Button, download320Button;
    public TextView play128Button, download128Button;
    public TextView play64Button, download64Button;
    /**
     * Text colour for unselected tabs. It is read in onCreateView before the listeners are
     * attached, because onClick uses it.
     */
    public int inactiveTextColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fades this screen out when another fragment replaces it or it is removed.
        setExitTransition(new Fade());
        View view = inflater.inflate(R.layout.quality_setting_fragment, container, false);
        view.setTag(TAG);
        // Delegates to the activity's back handling instead of managing the fragment stack here.
        view.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });


        inactiveTextColor = ContextCompat.getColor(contextRef.get(), R.color.colorPrimaryDark);
        // In each row the first, second and third tabs stand for 320, 128 and 64. Ids without the
        // 1 suffix form the play row, and ids ending in 1 form the download row.
        play320Button = view.findViewById(R.id.first);
        download320Button = view.findViewById(R.id.first1);
        play128Button = view.findViewById(R.id.second);
        download128Button = view.findViewById(R.id.second1);
        play64Button = view.findViewById(R.id.third);
        download64Button = view.findViewById(R.id.third1);


        // Only the saved tab is restyled here; the other two keep the background and colour the
        // layout gives them. For example, a play quality of "128" turns the middle play tab white
        // on tab_bg.
        if (sessionManager.getPlayQuality().equals("320")) {
            play320Button.setBackgroundResource(R.drawable.tab_bg);
            play320Button.setTextColor(Color.WHITE);
        } else if (sessionManager.getPlayQuality().equals("128")) {
            play128Button.setBackgroundResource(R.drawable.tab_bg);
            play128Button.setTextColor(Color.WHITE);
        } else if (sessionManager.getPlayQuality().equals("64")) {
            play64Button.setBackgroundResource(R.drawable.tab_bg);
            play64Button.setTextColor(Color.WHITE);
        }
        if (sessionManager.getDownloadQuality().equals("320")) {
            download320Button.setBackgroundResource(R.drawable.tab_bg);
            download320Button.setTextColor(Color.WHITE);
        } else if (sessionManager.getDownloadQuality().equals("128")) {
            download128Button.setBackgroundResource(R.drawable.tab_bg);
            download128Button.setTextColor(Color.WHITE);
        } else if (sessionManager.getDownloadQuality().equals("64")) {
            download64Button.setBackgroundResource(R.drawable.tab_bg);
            download64Button.setTextColor(Color.WHITE);
        }
        play320Button.setOnClickListener(this);
        play128Button.setOnClickListener(this);
        play64Button.setOnClickListener(this);

        download320Button.setOnClickListener(this);
        download128Button.setOnClickListener(this);
        download64Button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each case sets all three tabs of its own row, so the previous choice is cleared whatever
        // it was, and leaves the other row untouched.
        switch (view.getId()) {
            case R.id.first1:
                download320Button.setBackgroundResource(R.drawable.tab_bg);
                download128Button.setBackgroundResource(R.drawable.tab_bg_disabled);
                download64Button.setBackgroundResource(R.drawable.tab_bg_disabled);
                download320Button.setTextColor(Color.WHITE);
                download128Button.setTextColor(inactiveTextColor);
                download64Button.setTextColor(inactiveTextColor);
                // The choice is saved as soon as the tab is tapped; there is no confirm step.
                sessionManager.setDownloadQuality("320");
                break;
            case R.id.second1:
                download320Button.setBackgroundResource(R.drawable.tab_bg_disabled);
                download128Button.setBackgroundResource(R.drawable.tab_bg);
                download64Button.setBackgroundResource(R.drawable.tab_bg_disabled);
                download320Button.setTextColor(inactiveTextColor);
                download128Button.setTextColor(Color.WHITE);
                download64Button.setTextColor(inactiveTextColor);
                sessionManager.setDownloadQuality("128");
                break;
            case R.id.third1:
                download320Button.setBackgroundResource(R.drawable.tab_bg_disabled);
                download128Button.setBackgroundResource(R.drawable.tab_bg_disabled);
                download64Button.setBackgroundResource(R.drawable.tab_bg);
                download320Button.setTextColor(inactiveTextColor);
                download128Button.setTextColor(inactiveTextColor);
                download64Button.setTextColor(Color.WHITE);
                sessionManager.setDownloadQuality("64");
                break;
            case R.id.first:
                play320Button.setBackgroundResource(R.drawable.tab_bg);
                play128Button.setBackgroundResource(R.drawable.tab_bg_disabled);
                play64Button.setBackgroundResource(R.drawable.tab_bg_disabled);
                play320Button.setTextColor(Color.WHITE);
                play128Button.setTextColor(inactiveTextColor);
                play64Button.setTextColor(inactiveTextColor);
                sessionManager.setPlayQuality("320");
                break;
            case R.id.second:
                play320Button.setBackgroundResource(R.drawable.tab_bg_disabled);
                play128Button.setBackgroundResource(R.drawable.tab_bg);
                play64Button.setBackgroundResource(R.drawable.tab_bg_disabled);
                play320Button.setTextColor(inactiveTextColor);
                play128Button.setTextColor(Color.WHITE);
                play64Button.setTextColor(inactiveTextColor);
                sessionManager.setPlayQuality("128");
                break;
            case R.id.third:
                play320Button.setBackgroundResource(R.drawable.tab_bg_disabled);
                play128Button.setBackgroundResource(R.drawable.tab_bg_disabled);
                play64Button.setBackgroundResource(R.drawable.tab_bg);
                play320Button.setTextColor(inactiveTextColor);
                play128Button.setTextColor(inactiveTextColor);
                play64Button.setTextColor(Color.WHITE);
                sessionManager.setPlayQuality("64");
                break;
        }
    }
}
