/*
 * Checks MainActivity's start-up under Robolectric: the stored theme, tabs and back navigation,
 * the offline banner, the update and rate prompts, and deep links. Tests that need a different
 * server reply start their own BackendServer on a free port and point the lorratix.server system
 * property at it. The old value is restored in finally, so later tests use the shared server
 * again. Launches go through launchApp and mainController, and most checks poll with waitFor while
 * replies arrive.
 */
package com.lorratix.android.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.RequestQueue;
import com.lorratix.android.Api.ApiInstallLog;
import com.lorratix.android.AppTestBase;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.PlayListTable_;
import com.lorratix.android.Entities.SuggestionsTable;
import com.lorratix.android.Fragments.AlbumFragment;
import com.lorratix.android.Fragments.ArtistFragment;
import com.lorratix.android.Fragments.PlaylistFragment;
import com.lorratix.android.Fragments.ProfileFragment;
import com.lorratix.android.Fragments.SearchFragment;
import com.lorratix.android.Fragments.VitrinFragment;
import com.lorratix.android.R;
import com.lorratix.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.QueryHelper;

/** Jobs 1-5 and 47: the start, tabs and back, the offline banner, update and rate prompts, deep links. */
public class MainActivityStartTest extends AppTestBase {

    /**
     * The site address that update.json stores; the stored URL and the opened pages are compared
     * with it plus a trailing slash.
     */
    private static final String SITE = "https://tunebox.example";

    @Test
    public void startBuildsTabsWithStoredThemeAndRunsStartupRequests() throws Exception {
        assumeObjectBox();
        // Stored before launch so that onCreate applies it.
        app().getSessionManager().setThemeMode("night");
        // A server of its own: install logs of earlier tests' launches may still reach the shared one.
        BackendServer own = BackendServer.start(0);
        String server = System.getProperty("lorratix.server");
        System.setProperty("lorratix.server", "http://127.0.0.1:" + own.port());
        // "night" differs from the default mode, so AppCompat recreates the activity and each
        // onCreate posts the start-up requests: a second install log goes out when the first
        // reply is not back yet. Install logs queued and not yet answered:
        AtomicInteger installsInFlight = new AtomicInteger();
        // Counts install-log requests by their tag: +1 when queued, -1 when finished and 0 for
        // other events, so 0 means every install log sent so far has had its reply.
        app().getRequestQueue().addRequestEventListener((request, event) -> {
            if (ApiInstallLog.class.getName().equals(request.getTag())) {
                installsInFlight.addAndGet(event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1
                        : event == RequestQueue.RequestEvent.REQUEST_FINISHED ? -1 : 0);
            }
        });
        try {
            MainActivity main = launchApp(null);
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            assertEquals(Configuration.UI_MODE_NIGHT_YES, main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
            assertEquals(3, main.bottomTabLayout.getTabCount());
            assertTrue(currentFragment() instanceof VitrinFragment);
            // Waits for all start-up effects together, including no install log still in flight,
            // so the recorded count read next can no longer grow.
            waitFor("suggestions, install log and update.json", () -> QueryHelper.boxFor(SuggestionsTable.class).count() > 0
                    && app().getSessionManager().isRegistered() && app().getSessionManager().getSiteUrl().equals(SITE + "/")
                    && installsInFlight.get() == 0);
            int installs = own.recorded("install").size();
            // At least one rather than exactly one, because the recreated activity may send a
            // second install log.
            assertTrue(installs >= 1);

            // Once registered, a later start sends no install log.
            mainController.pause().stop().destroy();
            // Cleared so that the wait below only passes once the second start has fetched
            // suggestions again.
            QueryHelper.boxFor(SuggestionsTable.class).removeAll();
            launchApp(null);
            waitFor("the suggestions", () -> QueryHelper.boxFor(SuggestionsTable.class).count() > 0);
            // The count is unchanged, so the start after registration sent no install log.
            assertEquals(installs, own.recorded("install").size());
        } finally {
            // Later tests start in the default ("auto") mode.
            if (mainController != null) {
                mainController.pause().stop().destroy();
            }
            // Resets the process-wide default night mode that the stored "night" theme changed.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            own.stop();
            System.setProperty("lorratix.server", server);
        }
    }

    @Test
    public void tabsSwitchAndBackWalksHistoryThenExitsThroughFinisher() {
        assumeObjectBox();
        MainActivity main = launchApp(null);
        // Child 0 of the tab layout is the strip whose children are the tab views in order.
        ViewGroup tabs = (ViewGroup) main.bottomTabLayout.getChildAt(0);
        click(tabs.getChildAt(1));
        assertTrue(currentFragment() instanceof SearchFragment);
        click(tabs.getChildAt(0));
        assertTrue(currentFragment() instanceof ProfileFragment);

        // Back retraces the tab history from profile to search to the showcase without starting
        // any activity.
        main.onBackPressed();
        idle();
        assertTrue(currentFragment() instanceof SearchFragment);
        main.onBackPressed();
        idle();
        assertTrue(currentFragment() instanceof VitrinFragment);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back on the first tab leaves the app by starting FinisherActivity and finishing
        // MainActivity.
        main.onBackPressed();
        idle();
        assertEquals(FinisherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineBannerFollowsConnectivity() {
        assumeObjectBox();
        MainActivity main = launchApp(null);
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // Saved so connectivity can be restored afterwards; a null active network below means
        // offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        // The banner reacts to the CONNECTIVITY_ACTION broadcast, so one is sent after each change
        // to the shadow.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, main.internetBox.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.GONE, main.internetBox.getVisibility());
    }

    @Test
    public void newerVersionShowsOptionalSheetWhoseYesOpensTheSite() throws Exception {
        assumeObjectBox();
        // The two numbers set the versions update.json reports: 22 and 23 give the optional sheet
        // here, while 23 and 23 in the next test force the update.
        BackendServer newer = BackendServer.start(0, 22, 23);
        String server = System.getProperty("lorratix.server");
        System.setProperty("lorratix.server", "http://127.0.0.1:" + newer.port());
        try {
            MainActivity main = launchApp(null);
            waitFor("the update sheet", () -> main.updateDialog != null && main.updateDialog.isShowing());
            assertEquals("A new version is available.",
                    ((TextView) main.updateDialog.findViewById(R.id.content_text)).getText().toString());
            // An optional update leaves the app running.
            assertFalse(main.isFinishing());
            // Yes opens the site stored from update.json through an ACTION_VIEW intent.
            click(main.updateDialog.findViewById(R.id.yes));
            Intent site = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals(SITE + "/", site.getDataString());
        } finally {
            System.setProperty("lorratix.server", server);
            newer.stop();
        }
    }

    @Test
    public void minimumVersionAboveForcesUpdateEvenWhenTheServerIsThenUnreachable() throws Exception {
        assumeObjectBox();
        BackendServer newer = BackendServer.start(0, 23, 23);
        String server = System.getProperty("lorratix.server");
        System.setProperty("lorratix.server", "http://127.0.0.1:" + newer.port());
        try {
            MainActivity main = launchApp(null);
            // A forced update finishes MainActivity and starts ForceUpdateActivity.
            waitFor("the forced update", main::isFinishing);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(ForceUpdateActivity.class.getName(), next.getComponent().getClassName());
            ForceUpdateActivity force = Robolectric.buildActivity(ForceUpdateActivity.class, next).setup().get();
            assertEquals("This version is no longer supported. Please update the app.",
                    ((TextView) force.findViewById(R.id.message_text)).getText().toString());
            click(force.findViewById(R.id.update_btn));
            assertEquals(SITE + "/", shadowOf(force).getNextStartedActivity().getDataString());

            // update.json fails: the stored minimum still applies.
            newer.stop();
            mainController.pause().stop().destroy();
            MainActivity again = launchApp(null);
            waitFor("the forced update after a network error", again::isFinishing);
            assertEquals(ForceUpdateActivity.class.getName(),
                    shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.setProperty("lorratix.server", server);
            newer.stop();
        }
    }

    @Test
    public void ratePromptOnTheFourthLaunchThenEveryEighth() {
        assumeObjectBox();
        // Three launches, each idled 6 s so that any delayed prompt would have appeared; none
        // shows a dialog.
        for (int launch = 1; launch <= 3; launch++) {
            launchApp(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertNull("no prompt on launch " + launch, ShadowDialog.getLatestDialog());
            mainController.pause().stop().destroy();
        }
        // Waits until update.json has stored its optional message, so the check below can tell the
        // rate sheet from an update sheet.
        waitFor("update.json's optional message", () -> !app().getSessionManager().getOptionalUpdateMessage().isEmpty());
        MainActivity main = launchApp(null);
        // The counter reads -4 on the fourth launch, when the prompt shows; tapping yes sets it to
        // 10.
        assertEquals(-4, app().getSessionManager().getRateOpenCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The sheet asks for a rating; it does not show the update message that update.json stored.
        assertEquals("Enjoying Lorratix? Please take a moment to rate it.",
                ((TextView) rate.findViewById(R.id.content_text)).getText().toString());
        click(rate.findViewById(R.id.yes));
        // Yes opens the store page of the app's package.
        assertEquals("market://details?id=com.lorratix.android", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(10, app().getSessionManager().getRateOpenCount());
    }

    @Test
    public void deepLinksOpenArtistTrackAlbumVideoAndPlaylist() {
        assumeObjectBox();
        // A quality chosen earlier, so the track plays without the first-use chooser.
        app().getSessionManager().setPlayQuality("128");
        // A cold start from an artist link opens ArtistFragment.
        MainActivity main = launchApp(Uri.parse(SITE + "/artist/103"));
        waitFor("the artist page", () -> currentFragment() instanceof ArtistFragment);

        // Later links arrive through newIntent; a track link plays the track and puts its title in
        // the player.
        mainController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/music/1002")));
        waitFor("the track", () -> app().getSessionManager().getActiveMusicId() == 1002);
        assertEquals("City Lights", main.playerMainTitle.getText().toString());

        mainController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/music/2001")));
        // The same /music/ path leads to a track, an album or a video depending on the id: 1002
        // plays, 2001 opens an album, 3001 starts the video player.
        waitFor("the album page", () -> currentFragment() instanceof AlbumFragment);

        // Without a scheme, https:// is put in front.
        mainController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tunebox.example/music/3001")));
        waitFor("the video player", () -> {
            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
            // can still read its music_id.
            Intent started = shadowOf(main).peekNextStartedActivity();
            return started != null && PlayerActivity.class.getName().equals(started.getComponent().getClassName());
        });
        assertEquals(3001, shadowOf(main).getNextStartedActivity().getIntExtra("music_id", 0));

        mainController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/playlist/503")));
        waitFor("the playlist page", () -> currentFragment() instanceof PlaylistFragment);
        // The playlist opened by link is also stored locally under its id.
        assertEquals("Rock Hours", QueryHelper.boxFor(PlayListTable.class).query()
                .equal(PlayListTable_.play_id, 503).build().findFirst().name);
    }

    /**
     * Issue 22: a cold start from a track link plays the linked track once the player connects,
     * not the active track of an earlier run, and a later rebind does not start it again.
     */
    @Test
    public void aColdStartFromATrackLinkPlaysTheLinkedTrack() {
        assumeObjectBox();
        app().getSessionManager().setPlayQuality("320");
        // This earlier run leaves 1002 as the active track.
        MainActivity earlier = launchApp(null);
        mainController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/music/1002")));
        waitFor("the earlier track", () -> earlier.playerService.getCurrent_music_id() == 1002);
        mainController.pause().stop().destroy();
        // Destroying the service and clearing its controller makes the next launch a cold start
        // with a new PlayerService.
        playerController.destroy();
        playerController = null;

        MainActivity main = launchApp(Uri.parse(SITE + "/music/1005"));
        // Once the service connects, the linked 1005 must play rather than the stored 1002.
        waitFor("the linked track", () -> main.playerService != null && main.playerService.getCurrent_music_id() == 1005);
        assertTrue(main.playerService.getPlayer().getPlayWhenReady());
        assertEquals("Old Garden", main.playerMainTitle.getText().toString());
        waitFor("related tracks", () -> main.nextRecycler.getAdapter().getItemCount() > 1);

        // Pauses, then stops and restarts the activity, which rebinds; the link must not play
        // again, so playWhenReady stays false and the id stays 1005.
        main.playerService.getPlayer().setPlayWhenReady(false);
        mainController.pause().stop().start().resume();
        idle();
        assertEquals(1005, main.playerService.getCurrent_music_id());
        assertFalse(main.playerService.getPlayer().getPlayWhenReady());
    }
}
