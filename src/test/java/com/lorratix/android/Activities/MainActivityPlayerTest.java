/*
 * Drives MainActivity's audio player end to end under Robolectric: each test opens the showcase,
 * taps tracks in its sections, then checks PlayerService, the stored queue, the session settings
 * and the player views. Streaming, loading related tracks and moving the panel all finish
 * asynchronously, so most steps advance the main looper and clock with playUntil, waitFor or
 * drawUntil until a condition holds. play() is the shared entry point: it answers the one-time
 * quality chooser and starts a track of New Releases, so later assertions can assume a running
 * ExoPlayer. The inherited player service controller is destroyed after each test so that no
 * playback carries into the next one.
 */
package com.lorratix.android.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.lorratix.android.Adapter.MusicRecyclerAdapter;
import com.lorratix.android.AppTestBase;
import com.lorratix.android.Entities.LikedMusicsTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.QueueTable;
import com.lorratix.android.Fragments.ArtistFragment;
import com.lorratix.android.Fragments.ProfileFragment;
import com.lorratix.android.Fragments.ProfileFragmentTest;
import com.lorratix.android.Fragments.SearchFragment;
import com.lorratix.android.Fragments.VitrinFragment;
import com.lorratix.android.R;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.Utils.PlaylistDialog;
import com.lorratix.android.Utils.QualityChooserSheet;
import com.lorratix.android.Utils.func;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * MainActivity's player (jobs 16-23). Tracks really stream from the backend stand-in through the
 * host's audio decoder (installAudioDecoder). To end a track quickly the test drags the seek bar
 * near its end and lets the clock run (playUntil): ExoPlayer's playback thread runs on SystemClock.
 */
public class MainActivityPlayerTest extends AppTestBase {

    /**
     * Set again in openShowcase before every test; all view lookups go through this activity.
     */
    private MainActivity main;
    /**
     * The showcase fragment whose mainVitrinLayout section() searches by title.
     */
    private VitrinFragment vitrin;

    @Before
    public void openShowcase() {
        assumeObjectBox();
        installAudioDecoder();
        main = launchApp(null);
        vitrin = (VitrinFragment) currentFragment();
        answerSecurityQuestion(vitrin.getView(), "yalda");
        // section() returns null until a row with that title has been added, so this polls until
        // the showcase has loaded its sections.
        waitFor("the showcase", () -> section("New Releases") != null);
    }

    @After
    public void stopPlayer() {
        // Releases the PlayerService so an ExoPlayer started in one test does not keep playing
        // into the next.
        playerController.destroy();
    }

    /** Jobs 16, 17 and 19: the first tap asks for the quality, a track is streamed in it, and at its end the next of its list follows. */
    @Test
    public void aTappedTrackStreamsInTheChosenQualityAndTheNextOfItsListFollows() {
        RecyclerView news = section("New Releases");
        // On a fresh install the first tap of a track opens the quality chooser instead of
        // playing, which is why no ExoPlayer exists yet.
        tap(news, 0);
        QualityChooserSheet chooser = (QualityChooserSheet) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertNull(service().exoPlayer);
        // R.id.first stores the quality "320", which also becomes the file name in the streamed
        // URI checked further down.
        click(chooser.findViewById(R.id.first));
        assertEquals("320", main.sessionManager.getPlayQuality());
        // the choice replays the track, with its related tracks as the queue
        waitFor("the related tracks", () -> main.relatedLoading.getVisibility() == View.GONE);
        // 1007 heads the list that replaced the playlist after the choice, and the stored queue
        // must hold the same ids in the same order.
        assertEquals(1007, main.playlist.get(0).music_id);
        assertEquals(ids(main.playlist), queue());

        // Now that a quality is stored, a tap plays at once and makes the whole New Releases list
        // the queue.
        tap(news, 1);
        assertEquals(ids(((MusicRecyclerAdapter) news.getAdapter()).musics), queue());
        // The URI is built from the track id 1101 and the stored quality 320.
        assertEquals("https://streaming.example/media/1101/320.mp3", service().currentUri.toString());
        playUntil("playback", () -> service().exoPlayer.isPlaying());
        // The panel settles into the collapsed dock only while the window is drawn, hence
        // drawUntil rather than playUntil.
        drawUntil("the dock", () -> main.slidingLayout.getPanelState() == PanelState.COLLAPSED);
        assertEquals("Bright Days", main.playerMainTitle.getText().toString());
        // Row 1 shows the equalizer mark because it is the track now playing.
        assertEquals(View.VISIBLE, equalizer(news, 1));

        // Drags to 800 short of the seek bar's end so the track finishes within a few turns and
        // 1102, the next of its list, starts.
        seek(-800);
        playUntil("the next track", () -> service().current_music_id == 1102 && service().exoPlayer.isPlaying());
        assertEquals("Summer Call", main.playerMainTitle.getText().toString());
        // The mark moves from row 1 to row 2 only after the rows are rebound, so this is polled
        // too.
        playUntil("the lists' marks", () -> equalizer(news, 2) == View.VISIBLE && equalizer(news, 1) == View.GONE);
    }

    /** Job 18: play/pause, next, previous, seek, shuffle, the queue list and the sliding panel (repeat: below). */
    @Test
    public void theControlsQueueListAndPanel() {
        play(1);
        PlayerService service = service();
        // Pausing keeps the ExoPlayer and only clears playWhenReady; a tap on the dock's disk
        // layout sets it again.
        click(main.playerPlayPause);
        assertFalse(service.exoPlayer.getPlayWhenReady());
        click(main.diskLayout);
        assertTrue(service.exoPlayer.getPlayWhenReady());

        click(main.playerNext);
        assertEquals(1102, service.current_music_id);
        playUntil("playback", () -> service.exoPlayer.isPlaying());
        // Previous depends on the position: here the bar is at 0 (max minus max), and at the start
        // previous goes back to the preceding track, 1101.
        seek(-main.playerProgress.getMax());
        click(main.playerPrevious);
        assertEquals(1101, service.current_music_id);
        playUntil("playback", () -> service.exoPlayer.isPlaying());
        // Halfway through, previous restarts the current track instead: the id stays 1101 and the
        // position returns to 0.
        seek(-main.playerProgress.getMax() / 2);
        click(main.playerPrevious);
        assertEquals(1101, service.current_music_id);
        assertEquals(0, service.exoPlayer.getCurrentPosition());

        // The queue before shuffling, used to check that shuffle reorders the ids without adding
        // or dropping any, and that turning shuffle off restores exactly this order.
        List<Integer> ordered = queue();
        click(main.playerShuffle);
        assertTrue(main.sessionManager.isShuffleActive());
        List<Integer> shuffled = queue();
        assertEquals(new HashSet<>(ordered), new HashSet<>(shuffled));
        assertNotEquals(ordered, shuffled);
        // In shuffle mode next follows the shuffled queue and wraps at the end: with 1101 last of
        // 6 entries, at is 6, which is not below the size, so the expected id is shuffled.get(0).
        int at = shuffled.indexOf(1101) + 1;
        click(main.playerNext);
        assertEquals((int) shuffled.get(at < shuffled.size() ? at : 0), service.current_music_id);
        click(main.playerShuffle);
        assertFalse(main.sessionManager.isShuffleActive());
        assertEquals(ordered, queue());

        // Expanded, the full player is opaque and the dock's disk layout is fully faded; the
        // alphas are only updated while the window is drawn.
        main.slidingLayout.setPanelState(PanelState.EXPANDED);
        drawUntil("the open player", () -> main.slidingLayout.getPanelState() == PanelState.EXPANDED);
        assertEquals(1f, main.playerLayout.getAlpha(), 0.01);
        assertEquals(0f, main.diskLayout.getAlpha(), 0.01);
        // A row of the open player's queue list plays the track at that position of main.playlist.
        click(main.nextRecycler.findViewHolderForAdapterPosition(4).itemView);
        assertEquals(main.playlist.get(4).music_id, service.current_music_id);
    }

    /** Job 18: a tap on the dock opens the player over the whole window, and back brings the dock back above the tab bar, each time. */
    @Test
    public void closingThePlayerBringsBackTheDock() {
        play(1);
        drawUntil("the dock", () -> main.slidingLayout.getPanelState() == PanelState.COLLAPSED);
        // Positions are compared inside android.R.id.content through y(), so the window decor
        // above it does not count.
        View window = main.findViewById(android.R.id.content);
        // Child 1 of the sliding layout is the panel, and the panel's first child is the dock that
        // shows while it is collapsed.
        View panel = main.slidingLayout.getChildAt(1);
        View dock = ((ViewGroup) panel).getChildAt(0);
        // Two rounds, so the second open and close starts from the state the first back press left
        // behind.
        for (int i = 0; i < 2; i++) {
            click(panel);
            drawUntil("the open player", () -> main.slidingLayout.getPanelState() == PanelState.EXPANDED);
            // Expanded, the panel spans the content area from top 0 to its bottom edge, and the
            // tab bar is pushed to or below that edge.
            assertEquals(0, y(panel));
            assertEquals(window.getHeight(), y(panel) + panel.getHeight());
            assertTrue(y(main.bottomTabLayout) >= window.getHeight());

            // Back closes the player instead of leaving the screen; the wait also skips the
            // DRAGGING state the panel passes through.
            main.onBackPressed();
            drawUntil("the closed player", () -> main.slidingLayout.getPanelState() != PanelState.EXPANDED
                    && main.slidingLayout.getPanelState() != PanelState.DRAGGING);
            assertEquals(PanelState.COLLAPSED, main.slidingLayout.getPanelState());
            assertEquals(View.VISIBLE, panel.getVisibility());
            // Collapsed again, the tab bar sits on the bottom edge and the dock ends on its top,
            // within 2 pixels.
            assertEquals(window.getHeight(), y(main.bottomTabLayout) + main.bottomTabLayout.getHeight());
            assertEquals(y(main.bottomTabLayout), y(dock) + dock.getHeight(), 2);
        }
        // The dock still works after both rounds: its disk layout pauses playback, and tab 1 still
        // opens search.
        click(main.diskLayout);
        assertFalse(service().exoPlayer.getPlayWhenReady());
        click(main.bottomTabLayout.getTabAt(1).view);
        assertTrue(currentFragment() instanceof SearchFragment);
    }

    /** A view's top within the window's content. */
    private int y(View view) {
        // Both tops come from getLocationInWindow; for a view at 300 under a content view at 24,
        // the result is 300 - 24 = 276.
        int[] at = new int[2];
        int[] content = new int[2];
        view.getLocationInWindow(at);
        main.findViewById(android.R.id.content).getLocationInWindow(content);
        return at[1] - content[1];
    }

    /**
     * Job 19 and G1: at the end of a track repeat-one plays it again, also while MainActivity is
     * paused; "none" stops at the end of the list and "all" wraps to its start.
     */
    @Test
    public void theEndOfATrackFollowsTheRepeatMode() {
        play(1);
        PlayerService service = service();
        // Each tap moves to the next repeat mode; in this test the taps give 3 (repeat one), then
        // 1 (none), then 2 (all).
        click(main.playerRepeat);
        assertEquals(3, main.sessionManager.getRepeatMode());
        seek(-800);
        // With MainActivity paused and stopped, repeat-one must be carried out by the service
        // without the activity's callbacks.
        mainController.pause().stop();
        // Two polls: first until the position is within 300 of the duration, then until the same
        // track plays again below 5000.
        playUntil("the end", () -> service.exoPlayer.getCurrentPosition() > service.exoPlayer.getDuration() - 300);
        playUntil("the same track again", () -> service.exoPlayer.getCurrentPosition() < 5000 && service.exoPlayer.isPlaying());
        assertEquals(1101, service.current_music_id);
        // Brings the activity back and lets the pending service starts and main-looper work run
        // before the list is used again.
        mainController.restart().resume();
        deliverStartedServices();
        idle();

        RecyclerView news = section("New Releases");
        // end is the last adapter position, and last is the id main.playlist holds there, which
        // requires the playlist to match the New Releases rows.
        int end = news.getAdapter().getItemCount() - 1, last = main.playlist.get(end).music_id;
        // The last row has no view holder until it is scrolled into the laid-out range, so the
        // next poll waits for it.
        news.scrollToPosition(end);
        playUntil("the last row", () -> news.findViewHolderForAdapterPosition(end) != null);
        tap(news, end);
        click(main.playerRepeat);
        assertEquals(1, main.sessionManager.getRepeatMode());
        seek(-800);
        // With repeat none, the last track ends in STATE_ENDED and the current id stays on it.
        playUntil("the end of the list", () -> service.exoPlayer.getPlaybackState() == Player.STATE_ENDED);
        assertEquals(last, service.current_music_id);

        click(main.playerRepeat);
        assertEquals(2, main.sessionManager.getRepeatMode());
        seek(-800);
        // With repeat all, the end of the last track wraps to the first entry of the playlist.
        playUntil("the start of the list", () -> service.current_music_id == main.playlist.get(0).music_id);
    }

    /** Jobs 20 and 21: like and add to a playlist need a login; then they reach the server. */
    @Test
    public void likeAndAddToAPlaylistAfterLoggingIn() throws Exception {
        play(1);
        // While logged out, like opens the profile tab and add opens no PlaylistDialog.
        click(main.playerLikeBtn);
        assertTrue(currentFragment() instanceof ProfileFragment);
        click(main.findViewById(R.id.player_add_btn));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PlaylistDialog);
        // System.nanoTime makes the address unique per run, so signing up cannot collide with an
        // account left on the same server by an earlier run.
        ProfileFragmentTest.logIn((ProfileFragment) currentFragment(), "listener" + System.nanoTime() + "@example.com");

        // likes is the count before the tap; the label shows numbers through func.FarsiNum, so the
        // expected text is converted the same way.
        int likes = Integer.parseInt(main.playlist.get(1).likes);
        click(main.playerLikeBtn);
        waitFor("the like", () -> main.playerLikes.getText().toString().equals(func.FarsiNum("" + (likes + 1)))
                && app().getBoxStore().boxFor(LikedMusicsTable.class).count() == 1);
        assertEquals(1101, app().getBoxStore().boxFor(LikedMusicsTable.class).getAll().get(0).music_id);
        click(main.playerLikeBtn);
        // Both the count shown and the stored like: a refreshed row can show the count first.
        waitFor("the unlike", () -> main.playerLikes.getText().toString().equals(func.FarsiNum("" + likes))
                && app().getBoxStore().boxFor(LikedMusicsTable.class).count() == 0);

        click(main.findViewById(R.id.player_add_btn));
        PlaylistDialog dialog = (PlaylistDialog) ShadowDialog.getLatestDialog();
        // A typed name creates a new playlist that holds the current track.
        dialog.nameInput.setText("Road");
        click(dialog.findViewById(R.id.yes_btn));
        // Waits for the dialog to close and for the success toast text; the server should then
        // report 1 track in that playlist.
        waitFor("the added toast", () -> !dialog.isShowing() && "آهنگ مورد نظر با موفقیت به پلی لیست افزوده شد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", myPlaylist().getString("music_count"));

        // After next, the dialog lists the playlist just created, and choosing its row 0 adds the
        // second track to it.
        click(main.playerNext);
        click(main.findViewById(R.id.player_add_btn));
        PlaylistDialog again = (PlaylistDialog) ShadowDialog.getLatestDialog();
        RecyclerView lists = again.findViewById(R.id.playlists_recycler);
        playUntil("the user's playlists", () -> lists.findViewHolderForAdapterPosition(0) != null);
        click(lists.findViewHolderForAdapterPosition(0).itemView);
        click(again.findViewById(R.id.yes_btn));
        waitFor("the second track", () -> "2".equals(myPlaylist().optString("music_count")));
    }

    /** Job 22: the more sheet shares the track's title and link, and opens its artist's page. */
    @Test
    public void theMoreSheetSharesTheTrackAndOpensItsArtist() {
        play(1);
        click(main.findViewById(R.id.player_more_btn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.share_layout));
        // The share is sent as a chooser whose EXTRA_INTENT is the ACTION_SEND intent, with the
        // title, a blank line and the track link as text.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Bright Days\n\nhttps://tunebox.example/music/1101", send.getStringExtra(Intent.EXTRA_TEXT));

        click(main.findViewById(R.id.player_more_btn));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Following the artist closes the sheet and opens ArtistFragment for the track's artist,
        // whose tracks then load.
        click(sheet.findViewById(R.id.follow_artist_layout));
        assertFalse(sheet.isShowing());
        ArtistFragment artist = (ArtistFragment) currentFragment();
        assertEquals("Sara Nik", artist.getArguments().getString("artist_name"));
        waitFor("the artist's tracks", () -> artist.shuffleBtnText.getVisibility() == View.VISIBLE && !artist.musicList.isEmpty());
    }

    /** Job 23: a music video pauses the track and plays in PlayerActivity. */
    @Test
    public void aMusicVideoPausesTheTrackAndPlaysInItsOwnScreen() {
        play(1);
        // Row 0 of Music Videos is video 3003; tapping it pauses the audio and starts
        // PlayerActivity instead of queuing the video.
        tap(section("Music Videos"), 0);
        assertFalse(service().exoPlayer.getPlayWhenReady());
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(3003, video.getIntExtra("music_id", 0));

        // The started intent is passed to a PlayerActivity that Robolectric builds; its link uses
        // the same id and quality form as audio tracks.
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, video).setup();
        assertEquals("https://streaming.example/media/3003/320.mp3", screen.get().link);
        playUntil("the video", () -> screen.get().exoPlayer.isPlaying());
        // Stopping the screen releases its player, so the field is null afterwards.
        screen.pause().stop();
        assertNull(screen.get().exoPlayer);
    }

    private PlayerService service() {
        return playerController.get();
    }

    /**
     * Returns the recycler of the showcase row whose title matches, or null while no such row
     * exists, which the waits rely on.
     */
    private RecyclerView section(String title) {
        for (int i = 0; i < vitrin.mainVitrinLayout.getChildCount(); i++) {
            TextView label = vitrin.mainVitrinLayout.getChildAt(i).findViewById(R.id.title);
            if (label != null && title.contentEquals(label.getText()))
                return vitrin.mainVitrinLayout.getChildAt(i).findViewById(R.id.musics_recycler);
        }
        return null;
    }

    /** playUntil, with the host drawing the window each turn: the sliding panel moves in computeScroll, which drawing calls. */
    private void drawUntil(String what, BooleanSupplier condition) {
        // A 1 by 1 bitmap is enough: only the draw pass matters, because it runs computeScroll;
        // the pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        playUntil(what, () -> {
            main.getWindow().getDecorView().draw(canvas);
            return condition.getAsBoolean();
        });
    }

    private static void tap(RecyclerView list, int position) {
        // Throws a NullPointerException if the row is not laid out, so callers scroll or wait for
        // it first.
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static int equalizer(RecyclerView list, int position) {
        // VISIBLE on the row of the playing track and GONE elsewhere, as the assertions compare.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.equalizer).getVisibility();
    }

    /** Plays a track of New Releases with that list as the queue, after choosing the quality on the first tap. */
    private void play(int position) {
        // Row 0 is always tapped first: on a fresh install that tap opens the chooser, whose first
        // option plays row 0 with its related tracks; only then is the requested row tapped.
        tap(section("New Releases"), 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.first));
        waitFor("the related tracks", () -> main.relatedLoading.getVisibility() == View.GONE);
        tap(section("New Releases"), position);
        playUntil("playback", () -> service().exoPlayer.isPlaying());
    }

    /**
     * Drags the seek bar to its end plus offset (offset < 0); the 1 s progress updates must not
     * move it while it is held (G2).
     */
    private void seek(int offset) {
        SeekBar bar = main.playerProgress;
        // Waits until the track's length is known, because with a max of 0 the drag would have no
        // range.
        playUntil("the track's length", () -> bar.getMax() > 0);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Starts a touch drag; while it is held, the activity's periodic progress updates must
        // leave the bar alone.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() + offset);
        int held = bar.getProgress();
        // 1500 ms covers at least one of the 1 s updates, and the progress must still be the
        // dragged value afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(held, bar.getProgress());
        // Releasing the bar is what hands the held position to the player.
        drag.onStopTrackingTouch(bar);
    }

    private static List<Integer> ids(List<MusicTable> musics) {
        return musics.stream().map(m -> m.music_id).collect(Collectors.toList());
    }

    private static List<Integer> queue() {
        // The ids of the stored QueueTable rows in the order the box returns them, which the tests
        // compare with playlist and adapter order.
        return app().getBoxStore().boxFor(QueueTable.class).getAll().stream().map(q -> q.music_id).collect(Collectors.toList());
    }

    private JSONObject myPlaylist() {
        try {
            return new JSONObject(backendPost("/wp-json/app_api/v1/get_user_playlists", main.sessionManager.getCOOKIE(), ""))
                    .getJSONArray("items").getJSONObject(0);
        } catch (Exception e) {
            // Any network or JSON error becomes an AssertionError, so the method can be called
            // inside waitFor's lambdas, which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }
}
