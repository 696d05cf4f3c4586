package com.lorratix.android.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.session.MediaButtonReceiver;

import com.lorratix.android.app.AppController;

public class MediaReceiver extends BroadcastReceiver {
    /**
     * Each receiver instance builds its own session, from the application instance, when the
     * receiver is constructed.
     */
    public MediaSessionCompat mediaSession = new MediaSessionCompat(AppController.getInstance(), "vavmusic");
    @Override
    public void onReceive(Context context, Intent intent) {

        MediaButtonReceiver.handleIntent(mediaSession, intent);
    }



}
