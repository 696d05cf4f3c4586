/*
 * Tests PlayerService by sending it what the system would: notification action intents, media keys
 * through the session, audio focus changes, headset broadcasts and failing streams. Before each
 * test, playFromTheShowcase answers the question and taps a New Releases row. It picks the quality
 * in the sheet, then taps the second row, so the service plays 1101 with the rows after it queued.
 * A custom MediaSession shadow keeps the session's button receiver and the released sessions in
 * static fields for the tests to read. press, mediaButton and playUntil run the looper or move the
 * player's clock, so the service's handlers act before the assertions.
 */
package com.lorratix.android.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.AppTestBase;
import com.lorratix.android.Entities.DownloadLinksTable;
import com.lorratix.android.Entities.DownloadLinksTable_;
import com.lorratix.android.Fragments.SearchFragment;
import com.lorratix.android.Fragments.VitrinFragment;
import com.lorratix.android.R;
import com.lorratix.android.Utils.MediaReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.objectbox.Box;

/**
 * PlayerService as the system drives it (jobs 48-53, 57, the service's side of 19). Tracks really
 * stream through the host's audio decoder; playUntil moves the clock ExoPlayer's thread runs on.
 */
@Config(shadows = PlayerServiceTest.SystemMediaSessions.class)
public class PlayerServiceTest extends AppTestBase {

    /** The system's part of media sessions: it keeps each session's media-button receiver and learns which are released. */
    @Implements(MediaSession.class)
    public static class SystemMediaSessions extends ShadowMediaSession {
        /**
         * Static so the tests can read it without a shadow instance; it holds the receiver set
         * most recently by any session.
         */
        static PendingIntent mediaButtonReceiver;
        /**
         * Never cleared, so it collects sessions across tests in one run; tests only check whether
         * one given session is in it.
         */
        static final Set<MediaSession> released = new HashSet<>();
        @RealObject MediaSession session;

        @Implementation
        protected void setMediaButtonReceiver(PendingIntent receiver) {
            mediaButtonReceiver = receiver;
        }

        @Implementation
        protected void release() {
            // Records the session, then runs the real release through the Direct reflector;
            // calling session.release() here would re-enter this shadow.
            released.add(session);
            reflector(Release.class, session).release();
        }
    }

    @ForType(MediaSession.class)
    interface Release {
        @Direct
        void release();
    }

    private MainActivity main;
    private PlayerService service;

    /** Plays "Bright Days" (1101) with New Releases as the queue, after choosing 320 on the first tap. */
    @Before
    public void playFromTheShowcase() {
        assumeObjectBox();
        // Registers the audio decoder before any track is prepared.
        installAudioDecoder();
        main = launchApp(null);
        service = playerController.get();
        VitrinFragment vitrin = (VitrinFragment) currentFragment();
        answerSecurityQuestion(vitrin.getView(), "yalda");
        waitFor("the showcase", () -> newReleases(vitrin) != null);
        // This first tap only brings up the quality sheet; the track that plays is the second row,
        // tapped once the related tracks have loaded.
        click(newReleases(vitrin).findViewHolderForAdapterPosition(0).itemView);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.first));
        waitFor("the related tracks", () -> main.relatedLoading.getVisibility() == View.GONE);
        click(newReleases(vitrin).findViewHolderForAdapterPosition(1).itemView);
        // playUntil moves the player's clock, so isPlaying can become true while the test waits.
        playUntil("playback", () -> service.current_music_id == 1101 && service.exoPlayer.isPlaying());
    }

    @After
    public void stopPlayer() {
        // Ends the service after every test so the next setup starts with a fresh one.
        playerController.destroy();
    }

    /** Jobs 48, 49 and 53: the notification's toggle, next, previous and close, and the broadcasts they send; one media session serves them all. */
    @Test
    public void theNotificationButtonsToggleSkipAndClose() throws Exception {
        MediaSessionCompat session = service.mediaSession;
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1234, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Bright Days", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The presses below use actions 0 to 3 as previous, toggle, next and close; while playing,
        // the toggle shows the pause icon.
        assertEquals(R.drawable.pause, notification.actions[1].getIcon().getResId());

        press(notification.actions[1]);
        assertFalse(service.exoPlayer.getPlayWhenReady());
        assertEquals(R.drawable.play, shadowOf(service).getLastForegroundNotification().actions[1].getIcon().getResId());
        // The disk animation is removed on pause and the same rotation object comes back on
        // resume, so assertSame passes only if the activity reuses it.
        assertNotSame(main.diskRotation, main.diskImage.getAnimation());
        press(notification.actions[1]);
        assertTrue(service.exoPlayer.getPlayWhenReady());
        assertSame(main.diskRotation, main.diskImage.getAnimation());

        press(notification.actions[2]);
        assertEquals(1102, service.current_music_id);
        assertEquals("Summer Call", main.playerMainTitle.getText().toString());
        // Previous goes back a track only near the start of this one (the host decoder may have run it on meanwhile).
        service.seekTo(0);
        press(notification.actions[0]);
        assertEquals(1101, service.current_music_id);

        press(notification.actions[3]);
        // Close drops the player (the field becomes null), stops the service and finishes the
        // activity.
        assertNull(service.exoPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(main.isFinishing());

        // The one session served all four buttons; it is released only when the service is
        // destroyed below.
        assertSame(session, service.mediaSession);
        playerController.destroy();
        assertTrue(SystemMediaSessions.released.contains(session.getMediaSession()));
    }

    /** Job 50 and G9: media keys reach the session's callback, and MediaReceiver and the session's fallback receiver start the service with them. */
    @Test
    public void mediaButtonsControlPlaybackAndTheFallbackReachesTheService() throws Exception {
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service.exoPlayer.getPlayWhenReady());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.mediaSession.getController().getPlaybackState().getState());
        // Paused, so the position does not move on while the key is handled.
        long at = service.exoPlayer.getCurrentPosition();
        mediaButton(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // Fast-forward moves the position by exactly 5000 ms, e.g. from 12000 to 17000.
        assertEquals(at + 5000, service.exoPlayer.getCurrentPosition());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.exoPlayer.getPlayWhenReady());
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1102, service.current_music_id);
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        // After two hook presses, the skip happens only once the main looper has run 600 ms more,
        // so it comes from delayed handling rather than from the key itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1103, service.current_music_id);

        // A key the system broadcasts to the manifest's MediaReceiver is handed on to the service, as the fallback below is.
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        idle();
        // getNextStartedService removes the intent, so the queue is empty again before the
        // fallback check peeks.
        Intent handedOn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), handedOn.getComponent().getClassName());
        assertEquals(Intent.ACTION_MEDIA_BUTTON, handedOn.getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, handedOn.<KeyEvent>getParcelableExtra(Intent.EXTRA_KEY_EVENT).getKeyCode());

        // With the session idle, the system starts the session's media-button receiver with the key.
        SystemMediaSessions.mediaButtonReceiver.send(app, 0,
                new Intent().putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MEDIA_BUTTON, started.getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, started.<KeyEvent>getParcelableExtra(Intent.EXTRA_KEY_EVENT).getKeyCode());
    }

    /** Jobs 51 and 52: focus losses lower the volume or pause, a gain restores it; unplugging pauses. */
    @Test
    public void audioFocusAndUnpluggingLowerOrPause() {
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The listener the service passed with its last focus request; calling it directly is what
        // the system does on a focus change.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A duckable loss lowers the volume to 0.3 instead of pausing, and a gain sets it back to
        // 1.
        assertEquals(0.3f, service.exoPlayer.getVolume(), 0.001);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, service.exoPlayer.getVolume(), 0.001);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.exoPlayer.getPlayWhenReady());
        // A full loss also gives up focus with the same listener.
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());

        // Resumes playback first, so the unplug has something to pause.
        click(main.playerPlayPause);
        // A state of 0 in ACTION_HEADSET_PLUG means the headset was unplugged.
        service.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertFalse(service.exoPlayer.getPlayWhenReady());
    }

    /** Job 57: a stream the server no longer has is reported with its uri, id and title. */
    @Test
    public void aFailingStreamIsReported() {
        Box<DownloadLinksTable> links = app().getBoxStore().boxFor(DownloadLinksTable.class);
        // Points every stored link of 1102 at a media id the server does not serve, so the stream
        // fails whatever quality is tried.
        for (DownloadLinksTable link : links.query().equal(DownloadLinksTable_.music_id, 1102).build().find()) {
            link.link = "https://streaming.example/media/999999/" + link.quality + ".mp3";
            links.put(link);
        }
        // Counting the earlier reports limits the check to the one this failure sends.
        int before = backend.recorded("report").size();
        click(main.playerNext);
        playUntil("the report", () -> backend.recorded("report").size() > before);
        List<Map<String, String>> reports = backend.recorded("report");
        // The message joins the failing uri, an empty line, the id and the title with newlines;
        // the uri is the 320 link, the quality chosen in setup.
        assertEquals("https://streaming.example/media/999999/320.mp3\n\n1102\nSummer Call", reports.get(reports.size() - 1).get("message"));
    }

    /** A track the device's decoder fails on (its input buffers are smaller than the track's frames) stops with an error, and the service plays on. */
    @Test
    public void aTrackTheDecoderFailsOnLeavesTheServiceWorking() {
        // ExoPlayer keeps the decoders it found in a static cache, which an earlier test class may have filled with none.
        MediaCodecUtil.clearDecoderInfoCache();
        // Both buffers are 512 bytes, and the callback copies each input straight to the output.
        ShadowMediaCodec.addDecoder("host.mp3.decoder", new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> out.put(in)));
        click(main.playerNext);
        playUntil("the decoder's failure", () -> service.exoPlayer.getPlayerError() != null);
        // Putting the working decoder back before skipping shows that the failure left the service
        // usable.
        installAudioDecoder();
        click(main.playerNext);
        playUntil("the next track", () -> service.current_music_id == 1103 && service.exoPlayer.isPlaying());
    }

    /** Job 19 and G10: at the end of a track the service falls back to the links the next one has (the mp3 search site's have "64" only). */
    @Test
    public void theEndOfATrackMovesOnToATrackWithOnlyALowQualityLink() {
        click(main.bottomTabLayout.getTabAt(1).view);
        SearchFragment search = (SearchFragment) currentFragment();
        answerSecurityQuestion(search.getView(), "yalda");
        // Switches the search to the mp3 search site, whose results carry only a "64" link.
        search.mp3JuiceSwitch.setChecked(true);
        search.searchInput.setText("light");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the results", () -> search.loadingLayout.getVisibility() == View.GONE && search.musicItems.size() == 2);
        waitFor("the rows", () -> search.musicsRecycler.findViewHolderForAdapterPosition(0) != null);
        // Taking the second result's id before the tap lets the end-of-track check name its target
        // directly.
        int next = search.musicItems.get(1).music_id;
        click(search.musicsRecycler.findViewHolderForAdapterPosition(0).itemView);
        // The first result streams from the search site's link rather than the backend's.
        assertTrue(service.currentUri.toString().startsWith("https://unrefs.me/"));

        playUntil("the length of the track", () -> service.exoPlayer.getDuration() > 0);
        // Seeking to 500 ms before the end lets the track finish quickly, so the service moves on
        // by itself; the int cast holds for tracks under about 24 days.
        service.seekTo((int) service.exoPlayer.getDuration() - 500);
        playUntil("the next result", () -> service.current_music_id == next && service.exoPlayer.isPlaying());
    }

    private static RecyclerView newReleases(VitrinFragment vitrin) {
        // The showcase adds one child per section; the list sits under the child titled New
        // Releases, and null means it has not loaded yet, which the setup's waitFor polls for.
        for (int i = 0; i < vitrin.mainVitrinLayout.getChildCount(); i++) {
            TextView label = vitrin.mainVitrinLayout.getChildAt(i).findViewById(R.id.title);
            if (label != null && "New Releases".contentEquals(label.getText()))
                return vitrin.mainVitrinLayout.getChildAt(i).findViewById(R.id.musics_recycler);
        }
        return null;
    }

    /** The system sends a notification button's PendingIntent, which starts the service. */
    private void press(Notification.Action action) throws Exception {
        // Sending the PendingIntent only queues the start; deliverStartedServices runs it, and
        // idle lets the posted updates happen.
        action.actionIntent.send();
        deliverStartedServices();
        idle();
    }

    /** The system hands a media key to the active session (what the session's binder does). */
    private void mediaButton(int keyCode) {
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Calls the hidden dispatchMediaButton by reflection as the system user (package android,
        // uid 1000), which hands the key to the session's callback the way a real key press would.
        ReflectionHelpers.callInstanceMethod(service.mediaSession.getMediaSession(), "dispatchMediaButton",
                ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, new MediaSessionManager.RemoteUserInfo("android", 0, 1000)),
                ClassParameter.from(Intent.class, key));
        idle();
    }
}
