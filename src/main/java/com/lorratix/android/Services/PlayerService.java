/*
 * Runs the app's audio playback as an Android service. playMusic picks a downloaded file or a
 * stored stream link for a track id, and prepareExoPlayerFromURL builds a new ExoPlayer for it,
 * then refreshes the media session and the foreground notification. Queue moves read the
 * QueueTable rows from ObjectBox and find their place by SessionManager's active music id.
 * Notification buttons, media keys, device disconnects, audio-focus loss and track ends all lead
 * to togglePlay, playNext, playPrevious or a seek, and the UI hears of changes through broadcasts
 * on CUSTOM_INTENT. onStartCommand has to run before playback, because it creates the
 * AudioManager, the media session and the playback-state builder that the later calls use.
 */
package com.lorratix.android.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Api.ApiReport;
import com.lorratix.android.Entities.DownloadLinksTable;
import com.lorratix.android.Entities.DownloadLinksTable_;
import com.lorratix.android.Entities.DownloadTable;
import com.lorratix.android.Entities.DownloadTable_;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.MusicTable_;
import com.lorratix.android.Entities.QueueTable;
import com.lorratix.android.R;
import com.lorratix.android.Utils.SessionManager;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import unnamed.QueryHelper;

/**
 * Implements the focus listener itself, so each requestAudioFocus(this, ...) and
 * abandonAudioFocus(this) below refers to the same listener, and onAudioFocusChange receives the
 * results.
 */
public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Handed to bound clients, which call getServerInstance on it to reach this service object.
     */
    public IBinder binder = new LocalBinder();
    /**
     * Replaced by a new instance for every track in prepareExoPlayerFromURL, and set to null by
     * the close action and onDestroy, so most callers check it for null first.
     */
    public SimpleExoPlayer exoPlayer;
    /**
     * Created lazily by the first prepare or play on the calling thread; it posts and cancels
     * progressRunnable.
     */
    public Handler handler;
    /**
     * Action of every broadcast this service sends. The extra tells the kind: "reload" after
     * playMusic, "notify" after a new player is prepared, "progress" with "max" each second while
     * playing, "play", "pause" and "close".
     */
    public static String CUSTOM_INTENT = "com.lorratix.android.Services.custom_broadcast_intent";

    public AudioManager audioManager;

    /**
     * Created anew on each onStartCommand. updateMediaSession and the player listener both set its
     * state and push it to the media session.
     */
    public PlaybackStateCompat.Builder playbackStateBuilder;
    public SessionManager sessionManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        initServices();
        return binder;
    }

    public int getCurrent_music_id() {
        return current_music_id;
    }

    /**
     * Id of the track last handed to prepareExoPlayerFromURL, and 0 before that. The notification
     * and the media session look up its MusicTable row. It is kept apart from SessionManager's
     * active music id, which queue navigation uses.
     */
    public int current_music_id = 0;


    public NotificationManager notificationManager;

    public ExoPlayer getPlayer() {
        return exoPlayer;
    }

    /**
     * Fetches the shared SessionManager and the system NotificationManager. It is called from both
     * onCreate and onBind, and everything that reads session settings or posts notifications
     * depends on it.
     */
    public final void initServices() {
        sessionManager = AppController.getInstance().getSessionManager();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }


    /**
     * Plays a track by id, preferring a downloaded file over a stored stream link. If audio focus
     * is refused, it returns before touching the player, the active id or the broadcast.
     */
    public final void playMusic(int music_id) {

        // audioManager is only set in onStartCommand, so this needs the service to have been
        // started, not just bound.
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }

        Box<DownloadTable> downloadTableBox = QueryHelper.boxFor(DownloadTable.class);
        Box<DownloadLinksTable> downloadLinksTableBox = QueryHelper.boxFor(DownloadLinksTable.class);

        // The DownloadTable row for this id, if any, holds the quality the file was saved at, and
        // that quality selects the folder.
        DownloadTable downloadTable = QueryHelper.findFirstEqual(downloadTableBox.query(), DownloadTable_.music_id, music_id);

        File mediaFile = null;

        if (downloadTable != null) {
            // The local file is expected as "<music_id>.mp3" inside the folder
            // func.findMusicFolder returns for that quality; for example, id 42 saved at "128" is
            // looked for as 42.mp3 in that folder.
            File folder = func.findMusicFolder(PlayerService.this, music_id, downloadTable.quality);
            if (folder.isDirectory()) {
                mediaFile = new File(folder, downloadTable.music_id + ".mp3");
            }
        }

        // A download row whose folder isn't a directory, or whose file is missing, falls through
        // to the stream links.
        if (mediaFile != null && mediaFile.exists()) {
            Uri mediaUri = Uri.fromFile(mediaFile);

            // The active id is set only when something is actually prepared, because playNext and
            // playPrevious find their queue position by this id.
            sessionManager.setActiveMusicId(music_id);
            prepareExoPlayerFromURL(mediaUri, music_id, true);
        } else {
            // The stream link falls back as in MainActivity.play_music: the session's play
            // quality, then "128", then "64". If none exists, nothing is prepared, but the reload
            // broadcast below is still sent.
            DownloadLinksTable downloadLinksTable = null;
            // Each query runs only while no row has been found, so the first quality present in
            // this order wins; with the session quality missing but "128" stored, the 128 link
            // plays.
            for (String quality : new String[]{sessionManager.getPlayQuality(), "128", "64"}) {
                if (downloadLinksTable == null)
                    downloadLinksTable = downloadLinksTableBox.query()
                            .equal(DownloadLinksTable_.music_id, music_id)
                            .and().equal(DownloadLinksTable_.quality, quality)
                            .build().findFirst();
            }
            if (downloadLinksTable != null) {
                sessionManager.setActiveMusicId(music_id);
                prepareExoPlayerFromURL(Uri.parse(downloadLinksTable.link), music_id, true);
            }
        }
        // Sent whether or not a source was found.
        Intent intent = new Intent();
        intent.setAction(CUSTOM_INTENT);
        intent.putExtra("reload", true);
        sendBroadcast(intent);
        if (audioManager != null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }


    /**
     * Rebuilds the media-style notification with id 1234 from current_music_id and the player
     * state, and each call replaces the earlier one because the id stays the same. On Android O
     * and up it goes through startForeground, so every call also keeps the service in the
     * foreground.
     */
    public final void updateNotification() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MEDIA_BUTTON);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // All four button intents use request code 0 but differ in action, so the system keeps
        // them as separate PendingIntents; onStartCommand dispatches on these action strings.
        Intent playIntent = new Intent(this, PlayerService.class);
        playIntent.setAction("toggle");
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent nextIntent = new Intent(this, PlayerService.class);
        nextIntent.setAction("next");
        PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent prevIntent = new Intent(this, PlayerService.class);
        prevIntent.setAction("previous");
        PendingIntent pendingPrevIntent = PendingIntent.getService(this, 0, prevIntent, 0);

        Intent closeIntent = new Intent(this, PlayerService.class);
        closeIntent.setAction("close");
        PendingIntent pendingCloseIntent = PendingIntent.getService(this, 0, closeIntent, 0);


        // Channels are required from Android O. Creating the channel again on each call is
        // harmless, since an existing channel id keeps its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "my_vav_channel",
                    "vavmusic",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The middle button shows pause while playWhenReady is true and play otherwise, so each
        // toggle has to call this method again to flip the icon.
        int playPauseResource = R.drawable.play;
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            playPauseResource = R.drawable.pause;
        }


        // When no MusicTable row matches current_music_id (for example id 0 before any track is
        // prepared, as in onCreate), the else branch builds the same notification without title,
        // text or artwork.
        MusicTable musicTable = QueryHelper.findFirstEqual(QueryHelper.queryFor(MusicTable.class), MusicTable_.music_id, current_music_id);
        if (musicTable != null) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_vav_channel")
                    .setContentTitle(Html.fromHtml(musicTable.title))
                    .setContentText(Html.fromHtml(musicTable.artist_name))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setSmallIcon(R.drawable.logo_notif)
                    .setContentIntent(pendingIntent)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle())
                    .setOngoing(true)
                    .addAction(R.drawable.rewind, "", pendingPrevIntent)
                    .addAction(playPauseResource, "", pendingPlayIntent)
                    .addAction(R.drawable.fast_forward, "", pendingNextIntent)
                    .addAction(R.drawable.cancel, "", pendingCloseIntent);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(1234, builder.build());
            } else {
                notificationManager.notify(1234, builder.build());
            }

            // Glide loads the artwork into a FutureTarget. ArtworkTask waits on it off the main
            // thread and calls back on the main thread, where the same builder is posted again
            // with the large icon. The notification therefore appears first without the image,
            // then with it.
            FutureTarget<Bitmap> futureTarget = Glide.with(PlayerService.this)
                    .asBitmap()
                    .load(musicTable.image_url).submit();

            new ArtworkTask(new ArtworkTask.ArtworkCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    builder.setLargeIcon(bitmap);
                    // The target is released once its bitmap is in the builder. If loading fails,
                    // the callback does not run and the first notification stays as it is.
                    Glide.with(PlayerService.this).clear(futureTarget);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForeground(1234, builder.build());
                    } else {
                        notificationManager.notify(1234, builder.build());
                    }
                }
            }).execute(futureTarget);


        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_vav_channel")
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setSmallIcon(R.drawable.logo_notif)
                    .setContentIntent(pendingIntent)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle())
                    .setOngoing(true)
                    .addAction(R.drawable.rewind, "", pendingPrevIntent)
                    .addAction(playPauseResource, "", pendingPlayIntent)
                    .addAction(R.drawable.fast_forward, "", pendingNextIntent)
                    .addAction(R.drawable.cancel, "", pendingCloseIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(1234, builder.build());
            } else {
                notificationManager.notify(1234, builder.build());
            }

        }

    }


    /**
     * Advances to the queue entry after the active music id, in the order query.find() returns.
     * The scan keeps the last match, so with a duplicate id the later position counts: ids [5, 9,
     * 5] with active 5 give index 2, which has no next. If the id is not found or is last, shuffle
     * mode wraps to the first entry. Normal mode wraps only when the repeat mode is 2 and
     * otherwise does nothing. An empty queue does nothing in either mode.
     */
    public final void playNext() {

        Box<QueueTable> queueTableBox = AppController.getInstance().getBoxStore().boxFor(QueueTable.class);
        Query<QueueTable> query = queueTableBox.query().build();
        List<QueueTable> queueTables = query.find();

        if (sessionManager.isShuffleActive()) {
            int index = -1;
            for (int i = 0; i < queueTables.size(); i++) {
                if (queueTables.get(i).music_id == sessionManager.getActiveMusicId()) {
                    index = i;
                }
            }
            if (index != -1) {
                index++;
                if (index < queueTables.size()) {
                    playMusic(queueTables.get(index).music_id);
                    return;
                }
            }
            if (queueTables.size() > 0) {
                playMusic(queueTables.get(0).music_id);
                return;
            }
        } else {

            int index = -1;
            for (int i = 0; i < queueTables.size(); i++) {
                if (queueTables.get(i).music_id == sessionManager.getActiveMusicId()) {
                    index = i;
                }
            }
            if (index != -1) {
                index++;
                if (index < queueTables.size()) {
                    playMusic(queueTables.get(index).music_id);
                    return;
                }
            }
            if (queueTables.size() > 0) {
                if (sessionManager.getRepeatMode() == 2) {
                    playMusic(queueTables.get(0).music_id);
                    return;
                }
            }
        }


    }


    /**
     * Moves to the queue entry before the active music id, found with the same last-match scan as
     * playNext. At the first entry, or with an id not in the queue, shuffle mode falls back to the
     * first queue entry and normal mode does nothing.
     */
    public final void playPrevious() {


        // Restart the current track once more than 5% of it has been played
        if (exoPlayer != null) {
            long position = exoPlayer.getCurrentPosition();
            long total = exoPlayer.getDuration();

            // Integer division: at 12,000 ms of 200,000 ms, 1,200,000 / 200,000 = 6, so the track
            // restarts; at 9,000 ms the result is 4 and the previous entry plays instead.
            long percent = (position * 100) / total;
            if (percent > 5) {
                exoPlayer.seekTo(0);
                return;
            }
        }



        Box<QueueTable> queueTableBox = AppController.getInstance().getBoxStore().boxFor(QueueTable.class);
        Query<QueueTable> query = queueTableBox.query().build();
        List<QueueTable> queueTables = query.find();

        if (sessionManager.isShuffleActive()) {

            int index = -1;
            for (int i = 0; i < queueTables.size(); i++) {
                if (queueTables.get(i).music_id == sessionManager.getActiveMusicId()) {
                    index = i;
                }
            }
            if (index != -1) {
                index--;
                if (index >= 0) {
                    playMusic(queueTables.get(index).music_id);
                    return;
                }
            }

            if (queueTables.size() > 0) {
                playMusic(queueTables.get(0).music_id);
                return;
            }

        } else {
            int index = -1;
            for (int i = 0; i < queueTables.size(); i++) {
                if (queueTables.get(i).music_id == sessionManager.getActiveMusicId()) {
                    index = i;
                }
            }

            if (index != -1) {
                index--;
                if (index >= 0) {
                    playMusic(queueTables.get(index).music_id);
                    return;
                }
            }

        }

    }

    /**
     * Here current_music_id is 0 and exoPlayer is null, so unless a MusicTable row has id 0 the
     * notification is the untitled one with a play icon. On O and up it also puts the service in
     * the foreground at once.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initServices();
        updateNotification();
    }


    /**
     * Records whether deviceStateReceiver is registered, so that close, onDestroy and
     * onTaskRemoved unregister it only while it is. onStartCommand registers the receiver and sets
     * this on every call.
     */
    public boolean receiverRegistered = false;

    /**
     * Pauses playback when audio output goes away: a wired headset unplugged (state 0), Bluetooth
     * turning off or off, or a Bluetooth link dropping. Each case calls togglePlay only while
     * playWhenReady is true, so it can pause but never start playback.
     */
    public BroadcastReceiver deviceStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        // isInitialStickyBroadcast skips the last headset state, which the system
                        // replays on registration. Without it, each re-registration in
                        // onStartCommand could pause playback.
                        if (exoPlayer != null && exoPlayer.getPlayWhenReady() && !isInitialStickyBroadcast()) {
                            togglePlay();
                        }
                        break;
                }
            } else if (intent != null && intent.getAction() != null) {

                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            if (exoPlayer != null && exoPlayer.getPlayWhenReady() && !isInitialStickyBroadcast()) {
                                togglePlay();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            if (exoPlayer != null && exoPlayer.getPlayWhenReady() && !isInitialStickyBroadcast()) {
                                togglePlay();
                            }
                            break;
                    }
                } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {

                    if (exoPlayer != null && exoPlayer.getPlayWhenReady() && !isInitialStickyBroadcast()) {
                        togglePlay();
                    }

                }
            }


        }


    };

    public MediaSessionCompat mediaSession;


    /**
     * Handles media-button key events routed to the session. updateMediaSession sets a new
     * instance on every call, so clickCount starts again from 0 with each one.
     */
    public class MediaButtonCallback extends MediaSessionCompat.Callback {

        /**
         * Counts headset-hook presses inside one 500 ms window; the delayed runnable resets it to
         * 0.
         */
        public int clickCount = 0;

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            if (!Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())){
                return false;
            }

            KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int action = keyEvent.getAction();
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (action == KeyEvent.ACTION_DOWN ||
                            action == KeyEvent.ACTION_MULTIPLE) {
                        // Fast forward and rewind move by 5,000 ms per key-down or repeated event.
                        exoPlayer.seekTo(exoPlayer.getCurrentPosition() + 5000);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (action == KeyEvent.ACTION_DOWN) {
                        invokeNext(getPlayerService());
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (action == KeyEvent.ACTION_DOWN) {
                        invokePrevious(getPlayerService());
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (action == KeyEvent.ACTION_DOWN) {
                        togglePlay();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    // Rewind acts only past 6,000 ms, so the new position stays above 1,000 ms; at
                    // exactly 6,000 ms nothing happens.
                    if((action==KeyEvent.ACTION_DOWN || action==KeyEvent.ACTION_MULTIPLE) &&
                            exoPlayer.getCurrentPosition()>6000) {
                        exoPlayer.seekTo(exoPlayer.getCurrentPosition() - 5000);
                    }
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    // One click toggles playback, two clicks within the delay skip to the next track
                    if (action == KeyEvent.ACTION_DOWN) {
                        // Only the first press schedules the runnable; later presses in the window
                        // just raise the count. Two presses within 500 ms leave clickCount at 2
                        // when it fires, so playNext runs. Three presses reach 3, match neither
                        // case and only reset the count.
                        clickCount++;
                        final int delay=500;
                        Handler handler=new Handler();
                        Runnable r=new Runnable(){public void run(){
                            if (clickCount == 1) {
                                getPlayerService().togglePlay();
                            }
                            if (clickCount == 2) {
                                playNext();
                            }
                            clickCount=0;
                        }};
                        if (clickCount==1)
                            handler.postDelayed(r, delay);
                    }
                    break;
                default:
                    break;
            }

            return super.onMediaButtonEvent(mediaButtonIntent);
        }


        private PlayerService getPlayerService() {
            return PlayerService.this;
        }
    }

    /**
     * Binds this service to the media session and publishes the playback state and track metadata.
     * It runs from onStartCommand and from each prepareExoPlayerFromURL, which sets
     * current_music_id first so the metadata describes the new track.
     */
    public final void updateMediaSession() {

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCaptioningEnabled(true);

        // Media-button intents sent through this PendingIntent reach onStartCommand with
        // ACTION_MEDIA_BUTTON, where MediaButtonReceiver.handleIntent hands them to the session
        // callback.
        PendingIntent mediaButtonReceiver = PendingIntent.getService(this, 0, new Intent (Intent.ACTION_MEDIA_BUTTON, null, PlayerService.this, PlayerService.class) ,0);
        if (mediaButtonReceiver != null) {
            mediaSession.setMediaButtonReceiver(mediaButtonReceiver);
        }
        mediaSession.setCallback(new MediaButtonCallback());

        mediaSession.setActive(true);

        // The state comes from playWhenReady alone, with position 0 and speed 1. The player
        // listener replaces it with the real position once the player is ready or buffering.
        int playbackState = PlaybackStateCompat.STATE_PAUSED;
        if (exoPlayer !=null && exoPlayer.getPlayWhenReady()){
            playbackState = PlaybackStateCompat.STATE_PLAYING;
        }

        // Without a MusicTable row, the session keeps its earlier metadata and only the playback
        // state below changes.
        MusicTable musicTable = QueryHelper.findFirstEqual(QueryHelper.queryFor(MusicTable.class), MusicTable_.music_id, getCurrent_music_id());
        if (musicTable != null){
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, musicTable.artist_name)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, musicTable.title)
                                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 300)
                                            .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 0)
                                                    .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);

            mediaSession.setMetadata(builder.build());

            // Metadata is set first without artwork. It is set again from the same builder once
            // ArtworkTask delivers the bitmap, which goes under both art keys.
            FutureTarget<Bitmap> futureTarget = Glide.with(this).asBitmap().load(musicTable.image_url).submit();
            new ArtworkTask(new ArtworkTask.ArtworkCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                    mediaSession.setMetadata(builder.build());
                    Glide.with(PlayerService.this).clear(futureTarget);
                }
            }).execute(futureTarget);
        }
        playbackStateBuilder.setState(playbackState, 0, 1).setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE);
        mediaSession.setPlaybackState(playbackStateBuilder.build());
    }

    /**
     * Waits on a Glide FutureTarget on AsyncTask's background thread, then passes the bitmap to
     * the callback on the main thread, where the notification and session updates are made.
     */
    public static class ArtworkTask extends AsyncTask<FutureTarget, Void, Bitmap>
    {
        public interface ArtworkCallback
        {
            public void onBitmapReady(Bitmap bitmap);
        }

        private ArtworkCallback callback;

        public ArtworkTask(ArtworkCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public Bitmap doInBackground(FutureTarget[] targets)
        {
            Bitmap b = null;

            try
            {
                // get() blocks until Glide finishes or fails. A failure or an interruption is
                // logged and leaves b null.
                b = (Bitmap)targets[0].get();
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            return b;
        }

        @Override
        public void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);
            // A null bitmap skips the callback, so the caller's builder keeps its earlier state
            // without artwork.
            if (result != null)
                callback.onBitmapReady(result);
        }
    }


    /**
     * Runs for each start request, including the PendingIntents from the notification buttons and
     * the media session. Every call fetches the AudioManager, registers the device receiver, makes
     * sure a media session exists with a fresh playback-state builder, and then dispatches on the
     * intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        audioManager = (AudioManager) PlayerService.this.getSystemService(Context.AUDIO_SERVICE);

        IntentFilter deviceStateFilter = new IntentFilter();
        deviceStateFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        deviceStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        deviceStateFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        deviceStateFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(deviceStateReceiver, deviceStateFilter);
        receiverRegistered = true;

        // The session is created once and reused, while updateMediaSession applies its flags,
        // receiver and callback again on each call.
        if (mediaSession == null) {
            mediaSession = new MediaSessionCompat(this, "vavmusic");
        }
        playbackStateBuilder = new PlaybackStateCompat.Builder();
        updateMediaSession();

        if (intent != null) {


            // A "start" extra takes precedence over the action. The action strings match those set
            // on the notification's PendingIntents in updateNotification.
            if (intent.getBooleanExtra("start", false)) {
                togglePlay();
            } else if (intent.getAction() != null && intent.getAction().equals("toggle")) {
                togglePlay();
            } else if (intent.getAction() != null && intent.getAction().equals("next")) {
                playNext();
            } else if (intent.getAction() != null && intent.getAction().equals("previous")) {
                playPrevious();
            } else if (intent.getAction() != null && intent.getAction().equals("close")) {
                // Close tells the UI, removes notifications, releases the player and the receiver,
                // then leaves the foreground and stops the service, which leads on to onDestroy.
                Intent closeIntent = new Intent();
                closeIntent.setAction(CUSTOM_INTENT);
                closeIntent.putExtra("close", true);
                sendBroadcast(closeIntent);

                notificationManager.cancelAll();

                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(false);
                    exoPlayer.release();
                    exoPlayer = null;
                }

                if (receiverRegistered) {
                    unregisterReceiver(deviceStateReceiver);
                    receiverRegistered = false;
                }

                stopForeground(true);
                stopSelf();

            } else {
                // Any other intent, a media-button one included, only refreshes the notification
                // before the session gets it below.
                updateNotification();
            }
        }


        // handleIntent passes an ACTION_MEDIA_BUTTON intent carrying a key event to the session,
        // which calls MediaButtonCallback. It ignores other intents and a null intent.
        try {
            MediaButtonReceiver.handleIntent(mediaSession, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Service's default result asks the system to restart the service after it is killed. On
        // such a restart the intent arrives null, which is what the null check above covers.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Static entry points that MediaButtonCallback and the player listener use to call
     * playPrevious and playNext on a given instance.
     */
    public static void invokePrevious(PlayerService playerService) {
        playerService.playPrevious();
    }

    public static void invokeNext(PlayerService playerService) {
        playerService.playNext();
    }

    /**
     * Lets a bound component in the same process get this service object directly and call its
     * public methods.
     */
    public class LocalBinder extends Binder {
        public PlayerService getServerInstance() {
            return PlayerService.this;
        }
    }

    /**
     * Reacts to focus changes for the requests made in playMusic, prepareExoPlayerFromURL and
     * togglePlay. Transient loss and ducking both lower the volume to 0.3 and keep playing;
     * permanent loss pauses and gives focus up; any gain sets the volume back to 1.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
                exoPlayer.setVolume(0.3f);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (exoPlayer != null) {
                if (exoPlayer.getPlayWhenReady()) {
                    togglePlay();
                }
            }
            // After focus is abandoned, playback that starts later has to request it again, as
            // togglePlay and prepareExoPlayerFromURL do.
            audioManager.abandonAudioFocus(this);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
                exoPlayer.setVolume(0.3f);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
            if (exoPlayer != null) {
                exoPlayer.setVolume(1);
            }
        }
    }

    /**
     * Each teardown step checks its own null value or flag, so it can run after close has already
     * done part of the work.
     */
    @Override
    public void onDestroy() {
        if (exoPlayer != null) {
            exoPlayer.stop(true);
            exoPlayer.release();
            exoPlayer = null;
        }
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        if (mediaSession != null) {
            mediaSession.release();
        }



        if (receiverRegistered) {
            unregisterReceiver(deviceStateReceiver);
            receiverRegistered = false;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        stopForeground(true);
        super.onDestroy();


    }

    /**
     * Runs when the app's task is removed and repeats most of onDestroy's teardown. Here the
     * exoPlayer field keeps its reference, the media session is not released and the service is
     * not stopped.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {


        if (exoPlayer != null) {
            exoPlayer.stop(true);
            exoPlayer.release();
        }
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }

        if (receiverRegistered) {
            unregisterReceiver(deviceStateReceiver);

            receiverRegistered = false;


        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        stopForeground(true);
        super.onTaskRemoved(rootIntent);
    }


    /**
     * Builds a new ExoPlayer for a URI and makes it the current player. The old player is released
     * first, so only one exists at a time. The new one gets a listener for errors and state
     * changes, progress updates start, and the UI and the notification are refreshed. With play
     * false, the source is prepared but not started and no focus is requested.
     */
    public void prepareExoPlayerFromURL(final Uri uri, int music_id, boolean play) {


        Log.e("vav", "playing from " + uri.toString());
        // Both fields are set before updateMediaSession and updateNotification run, so the session
        // and the notification show the new track.
        current_music_id = music_id;
        currentUri = uri;

        if (exoPlayer != null) {
            exoPlayer.release();
        }

        updateMediaSession();

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // Buffer durations in ms: at least 600 s, at most 8,000 s, 3 s buffered before playback
        // starts and 10 s after a rebuffer. The -1 target size leaves the byte limit to the
        // player's default calculation, and time thresholds take priority over that size.
        LoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator)
                .setBufferDurationsMs(600000, 8000000, 3000, 10000).setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true).build();

        exoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "vavmusic"), null);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The player loads the string returned by AppController.rewriteUrl, while currentUri and
        // error reports keep the URI as it was given.
        MediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(AppController.rewriteUrl(uri.toString())));
        // playWhenReady is set before prepare, so when play is true playback starts as soon as
        // enough is buffered.
        exoPlayer.setPlayWhenReady(play);
        exoPlayer.prepare(audioSource);
        exoPlayer.setVolume(1);

        if (play) {
            if (audioManager != null) {
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }


        exoPlayer.addListener(new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // Only source errors are reported, and only when their message is present and does
                // not contain "Unable to connect". The report is the URI, followed by the track's
                // id and title on their own lines when the track is known.
                if (e != null && e.type == ExoPlaybackException.TYPE_SOURCE && e.getSourceException() != null && e.getSourceException().getMessage() != null && !e.getSourceException().getMessage().contains("Unable to connect")) {

                    String report = uri.toString();
                    MusicTable musicTable = QueryHelper.findFirstEqual(QueryHelper.queryFor(MusicTable.class), MusicTable_.music_id, current_music_id);
                    if (musicTable != null) {
                        report += "\n\n" + musicTable.music_id + "\n" + musicTable.title;
                    }
                    new ApiReport().execute(report);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The end of a track follows the repeat mode here, whether or not MainActivity is
                // resumed: repeat-one (3) plays the same track again, the other modes advance the
                // queue the same way the notification's next does.
                if (playbackState == Player.STATE_ENDED && sessionManager.getRepeatMode() == 3) {
                    exoPlayer.seekTo(0);
                } else if (playbackState == Player.STATE_ENDED) {
                    invokeNext(PlayerService.this);
                } else if (playbackState == ExoPlayer.STATE_READY) {
                    // Ready and buffering states copy the player's position into the session,
                    // replacing the position 0 that updateMediaSession set; the idle state changes
                    // nothing here.
                    playbackStateBuilder.setState(playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, exoPlayer.getCurrentPosition(), 1f);
                    mediaSession.setPlaybackState(playbackStateBuilder.build());
                } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    playbackStateBuilder.setState(PlaybackStateCompat.STATE_BUFFERING, exoPlayer.getCurrentPosition(), 1f);
                    mediaSession.setPlaybackState(playbackStateBuilder.build());
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });


        // Each post starts a progress chain that goes on for as long as playWhenReady stays true.
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(progressRunnable);


        // "notify" tells the UI that a new track has been prepared.
        Intent intent = new Intent();
        intent.setAction(CUSTOM_INTENT);
        intent.putExtra("notify", true);
        sendBroadcast(intent);

        updateNotification();
    }

    /**
     * Passes the position straight to the current player, which has to exist.
     */
    public void seekTo(int positionMs) {
        exoPlayer.seekTo(positionMs);
    }

    /**
     * Sends position and duration each second while playWhenReady is true, and stops rescheduling
     * itself once it is false. That is why togglePlay and prepareExoPlayerFromURL post it again
     * when playback resumes.
     */
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {

                Intent intent = new Intent();
                intent.setAction(CUSTOM_INTENT);
                int progress = (int) exoPlayer.getCurrentPosition();
                int max = (int) exoPlayer.getDuration();
                intent.putExtra("progress", progress);
                intent.putExtra("max", max);
                // At position 0 the broadcast is skipped, so nothing goes out before playback has
                // advanced; the reschedule below still happens.
                if (exoPlayer.getCurrentPosition() != 0) {
                    sendBroadcast(intent);
                }

                long delay = TimeUnit.SECONDS.toMillis(1);
                if (exoPlayer.getPlayWhenReady()) {
                    handler.postDelayed(progressRunnable, delay);
                }
            }

        }
    };

    /**
     * The URI last given to prepareExoPlayerFromURL, before rewriting.
     */
    public Uri currentUri;


    /**
     * Flips playWhenReady on the current player and tells the UI, doing nothing when there is no
     * player. Pausing refreshes the notification so its button shows play. Resuming also restarts
     * the progress broadcasts, requests focus again and refreshes the notification.
     */
    public void togglePlay() {

        if (exoPlayer == null) {
            return;
        }

        if (exoPlayer.getPlayWhenReady()) {
            exoPlayer.setPlayWhenReady(false);

            Intent intent = new Intent();
            intent.setAction(CUSTOM_INTENT);
            intent.putExtra("pause", true);
            sendBroadcast(intent);
            updateNotification();
        } else {
            exoPlayer.setPlayWhenReady(true);

            Intent intent = new Intent();
            intent.setAction(CUSTOM_INTENT);
            intent.putExtra("play", true);
            sendBroadcast(intent);

            if (handler == null) {
                handler = new Handler();
            }
            handler.post(progressRunnable);
            if (audioManager != null) {
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            updateNotification();
        }
    }
}
