/*
 * Shows no layout and finishes in its own onCreate, so it is on screen for no visible time.
 */
package com.lorratix.android.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Exit trampoline: MainActivity starts it with CLEAR_TOP on its last back press, and it finishes
 * at once.
 */
public class FinisherActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
