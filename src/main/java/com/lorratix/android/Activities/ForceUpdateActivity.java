/*
 * Blocking update screen with no way forward but the update button. It fills message_text from the
 * SessionManager and sends update_btn taps to a browser view of the stored site url. Both values
 * come from the session, so they are whatever was stored before this screen opened.
 */
package com.lorratix.android.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorratix.android.R;
import com.lorratix.android.Utils.SessionManager;
import com.lorratix.android.app.AppController;

/**
 * Shown instead of MainActivity when the stored minimum version is above the app's. It shows the
 * force-update message, and update_btn opens the stored site url.
 */
public class ForceUpdateActivity extends AppCompatActivity {

    public SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);

        // Fetched from the app-wide controller once, in onCreate, and used by both the message and
        // the click handler.
        sessionManager = AppController.getInstance().getSessionManager();

        TextView messageText = findViewById(R.id.message_text);
        // The message is set only here, so a message stored later shows only after the screen is
        // re-created.
        messageText.setText(sessionManager.getForceUpdateMessage());

        findViewById(R.id.update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As in MainActivity's update dialog, only a url starting with "http" is opened.
                if (sessionManager.getSiteUrl().startsWith("http"))
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sessionManager.getSiteUrl())));
            }
        });
    }
}
