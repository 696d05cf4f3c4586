package com.lorratix.android.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.lorratix.android.Services.PlayerService;

public class MediaReceiver extends BroadcastReceiver {
    /**
     * Hands the key on to PlayerService, as the session's own media-button receiver does, so the
     * player's session acts on it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        ContextCompat.startForegroundService(context, new Intent(intent).setClass(context, PlayerService.class));
    }



}
