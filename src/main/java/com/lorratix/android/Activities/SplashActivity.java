/*
 * Pass-through launcher: it forwards the incoming intent's data uri, when there is one, to a new
 * MainActivity and then finishes, so it does not stay in the back stack.
 */
package com.lorratix.android.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher, also used by ThemeSettingFragment to restart the app with a new theme. It has no
 * layout: it starts MainActivity, handing on the intent's data, and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, MainActivity.class);
        // Only the data uri is copied; the incoming intent's extras and flags are not.
        if (getIntent() != null && getIntent().getData() != null)
            intent.setData(getIntent().getData());

        startActivity(intent);
        finish();
    }
}
