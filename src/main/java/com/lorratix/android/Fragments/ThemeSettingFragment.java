/*
 * Lets the user choose a day, night or auto theme mode and marks the current choice. The chosen
 * button gets round_rect_btn_bg with the contrast text colour, and the other two get
 * profile_item_bg with the primary dark colour. onCreateView reads the stored mode from
 * sessionManager to set these styles. onClick logs a "changed_theme" analytics event with the
 * picked term, restyles the buttons and stores the new mode. It then starts SplashActivity and
 * finishes the host MainActivity. The two colours are resolved in onCreateView and cached in
 * fields, so onClick relies on that method having run first.
 */
package com.lorratix.android.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Activities.SplashActivity;
import com.lorratix.android.R;

public class ThemeSettingFragment extends BaseFragment implements View.OnClickListener {

    public static String TAG = ThemeSettingFragment.class.getSimpleName();
    public int primaryDarkColor, contrastTextColor;
    public TextView dayButton;
    public TextView nightButton;
    public TextView autoButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setExitTransition(new Fade());
        final View rootView = inflater.inflate(R.layout.theme_setting_fragment, container, false);
        rootView.setTag(TAG);

        rootView.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        // The colours are read once per view creation and kept in fields, because onClick needs
        // the same values to restyle the buttons.
        primaryDarkColor = ContextCompat.getColor(contextRef.get(), R.color.colorPrimaryDark);
        contrastTextColor = ContextCompat.getColor(contextRef.get(), R.color.contrastTextColor);

        dayButton = rootView.findViewById(R.id.first);
        nightButton = rootView.findViewById(R.id.second);
        autoButton = rootView.findViewById(R.id.third);

        // If the stored mode is anything other than "day", "night" or "auto", none of the branches
        // below run, and all three buttons keep the styles from the layout.
        final String themeMode = sessionManager.getThemeMode();

        dayButton.setOnClickListener(this);
        nightButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);

        // Example: a stored "night" gives the second button round_rect_btn_bg with
        // contrastTextColor, while the first and third get profile_item_bg with primaryDarkColor.
        if (themeMode.equals("day")) {
            dayButton.setBackgroundResource(R.drawable.round_rect_btn_bg);
            nightButton.setBackgroundResource(R.drawable.profile_item_bg);
            autoButton.setBackgroundResource(R.drawable.profile_item_bg);
            dayButton.setTextColor(contrastTextColor);
            nightButton.setTextColor(primaryDarkColor);
            autoButton.setTextColor(primaryDarkColor);
        } else if (themeMode.equals("night")) {
            dayButton.setBackgroundResource(R.drawable.profile_item_bg);
            nightButton.setBackgroundResource(R.drawable.round_rect_btn_bg);
            autoButton.setBackgroundResource(R.drawable.profile_item_bg);
            dayButton.setTextColor(primaryDarkColor);
            nightButton.setTextColor(contrastTextColor);
            autoButton.setTextColor(primaryDarkColor);
        } else if (themeMode.equals("auto")) {
            dayButton.setBackgroundResource(R.drawable.profile_item_bg);
            nightButton.setBackgroundResource(R.drawable.profile_item_bg);
            autoButton.setBackgroundResource(R.drawable.round_rect_btn_bg);
            dayButton.setTextColor(primaryDarkColor);
            nightButton.setTextColor(primaryDarkColor);
            autoButton.setTextColor(contrastTextColor);
        }


        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The ids first, second and third stand for the modes "day", "night" and "auto", matching
        // the buttons wired in onCreateView.
        switch (view.getId()) {
            case R.id.first:
                // A local declared in one case is in scope for the rest of the switch block, so
                // the later cases only assign to bundle. Wrapping this case in braces or
                // reordering the cases would need a declaration in each one.
                Bundle bundle = new Bundle();
                bundle.putString("term","day");
                FirebaseAnalytics.getInstance(contextRef.get()).logEvent("changed_theme",bundle);

                dayButton.setBackgroundResource(R.drawable.round_rect_btn_bg);
                nightButton.setBackgroundResource(R.drawable.profile_item_bg);
                autoButton.setBackgroundResource(R.drawable.profile_item_bg);
                dayButton.setTextColor(contrastTextColor);
                nightButton.setTextColor(primaryDarkColor);
                autoButton.setTextColor(primaryDarkColor);
                // The mode is saved before SplashActivity starts, so anything that reads it from
                // sessionManager after the restart sees the new value.
                sessionManager.setThemeMode("day");
                // The host is finished right after the new activity is started, which drops the
                // current screen stack. The cast assumes the context in contextRef is a
                // MainActivity.
                startActivity(new Intent(contextRef.get(), SplashActivity.class));
                ((MainActivity) contextRef.get()).finish();
                break;
            case R.id.second:
                bundle = new Bundle();
                bundle.putString("term","night");
                FirebaseAnalytics.getInstance(contextRef.get()).logEvent("changed_theme",bundle);
                dayButton.setBackgroundResource(R.drawable.profile_item_bg);
                nightButton.setBackgroundResource(R.drawable.round_rect_btn_bg);
                autoButton.setBackgroundResource(R.drawable.profile_item_bg);
                dayButton.setTextColor(primaryDarkColor);
                nightButton.setTextColor(contrastTextColor);
                autoButton.setTextColor(primaryDarkColor);
                sessionManager.setThemeMode("night");
                startActivity(new Intent(contextRef.get(), SplashActivity.class));
                ((MainActivity) contextRef.get()).finish();
                break;
            case R.id.third:
                bundle = new Bundle();
                bundle.putString("term","auto");
                FirebaseAnalytics.getInstance(contextRef.get()).logEvent("changed_theme",bundle);
                dayButton.setBackgroundResource(R.drawable.profile_item_bg);
                nightButton.setBackgroundResource(R.drawable.profile_item_bg);
                autoButton.setBackgroundResource(R.drawable.round_rect_btn_bg);
                dayButton.setTextColor(primaryDarkColor);
                nightButton.setTextColor(primaryDarkColor);
                autoButton.setTextColor(contrastTextColor);
                sessionManager.setThemeMode("auto");
                startActivity(new Intent(contextRef.get(), SplashActivity.class));
                ((MainActivity) contextRef.get()).finish();
                break;
            // Other ids do nothing here; the back button has its own listener and never routes to
            // this method.
            default:
                break;
        }
    }

}
