/*
 * link is the only state passed from onCreate to onStart, and exoPlayer doubles as a flag where
 * null means no player is built. onStart builds, attaches and starts a player once per visible
 * period, and onStop releases it and clears the field. Each return to the screen therefore builds
 * a new player that plays from the start.
 */
package com.lorratix.android.Activities;

import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lorratix.android.Entities.DownloadLinksTable;
import com.lorratix.android.Entities.DownloadLinksTable_;
import com.lorratix.android.R;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;
import unnamed.QueryHelper;

/**
 * Music video player. It streams the stored link of the track given as the int extra "music_id":
 * the link in the session's play quality if there is one, otherwise any link of the track. The
 * player is built when the screen starts and released when it stops.
 */
public class PlayerActivity extends AppCompatActivity {

    public SimpleExoPlayer exoPlayer;
    public SurfaceView videoSurface;
    /**
     * Stays null until onCreate finds a usable link; onStart builds nothing while it is null.
     */
    public String link;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        videoSurface = findViewById(R.id.video_surface);

        // A missing extra gives 0, which the queries below use as an ordinary id.
        int music_id = getIntent().getIntExtra("music_id", 0);

        Box<DownloadLinksTable> linksBox = QueryHelper.boxFor(DownloadLinksTable.class);
        // Both the track id and the session's play quality must match; findFirst returns null when
        // no row does.
        DownloadLinksTable downloadLink = linksBox.query()
                .equal(DownloadLinksTable_.music_id, music_id)
                .and().equal(DownloadLinksTable_.quality, AppController.getInstance().getSessionManager().getPlayQuality())
                .build().findFirst();

        // The fallback runs when the quality match is absent or its link is null or empty, and it
        // accepts only rows with a non-empty link.
        if (downloadLink == null || downloadLink.link == null || downloadLink.link.equals(""))
            downloadLink = linksBox.query().equal(DownloadLinksTable_.music_id, music_id).notNull(DownloadLinksTable_.link)
                    .notEqual(DownloadLinksTable_.link, "").build().findFirst();

        // Returning right after finish leaves link null.
        if (downloadLink == null) {
            Toast.makeText(this, "لینک این ویدیو یافت نشد", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        link = downloadLink.link;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The exoPlayer check keeps a second onStart, with no onStop in between, from building a
        // second player.
        if (link == null || exoPlayer != null)
            return;

        exoPlayer = new SimpleExoPlayer.Builder(this).build();
        exoPlayer.setVideoSurfaceView(videoSurface);

        // The url goes through the same rewrite as PlayerService's streams.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "vavmusic"));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(AppController.rewriteUrl(link)));

        exoPlayer.setMediaSource(videoSource);
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.prepare();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (exoPlayer != null) {
            exoPlayer.release();
            // Clearing the field lets the next onStart pass its null check and build a new player.
            exoPlayer = null;
        }
    }
}
