/*
 * Plays a track opened from a link and downloads it and two related tracks through the player's
 * download button. It then opens the downloads screen with DownloadService bound and checks that a
 * tap plays the files as a queue and a long press deletes the file and the row. Completion is read
 * from DownloadTable rows in ObjectBox, and expected file paths are built from the session's
 * default storage.
 */
package com.lorratix.android.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.AppTestBase;
import com.lorratix.android.Entities.DownloadTable;
import com.lorratix.android.R;
import com.lorratix.android.Utils.QualityChooserSheet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The downloads screen (job 25) and playback of downloaded tracks from their files. */
public class DownloadsFragmentTest extends AppTestBase {

    private MainActivity main;

    /**
     * Job 25: the bound screen lists the downloads; a tap plays them as the queue from their files
     * (play_music's local branch, then PlayerService.playMusic's on the notification's next); a
     * long press deletes the file and the row, also after the screen was left before the service
     * answered, and plays nothing.
     */
    @Test
    public void downloadsScreenPlaysFilesAndDeletesOnLongPress() throws Exception {
        assumeObjectBox();
        // Launching with a track link makes MainActivity offer the quality chooser and then
        // prepare track 1001.
        main = launchApp(Uri.parse("https://tunebox.example/music/1001"));
        waitFor("play quality chooser", () -> ShadowDialog.getLatestDialog() instanceof QualityChooserSheet);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.second));
        waitFor("track prepared", () -> main.playerService.getCurrent_music_id() == 1001);
        click(main.downloadProgress);
        // The chooser is answered only for the first download. The later downloads below tap
        // downloadProgress without answering any dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.third));
        downloadAndWait(1);
        waitFor("related tracks", () -> main.nextRecycler.getAdapter().getItemCount() > 2);
        // Row 1 of the next list is a track other than 1001, asserted below, so the second
        // download is of a different id.
        row(main.nextRecycler, 1).performClick();
        idle();
        int second = main.playerService.getCurrent_music_id();
        assertNotEquals(1001, second);
        click(main.downloadProgress);
        downloadAndWait(2);
        // Right after its download the playing track still streams over https. Only the downloads
        // screen switches playback to the files.
        assertEquals("https", main.playerService.currentUri.getScheme());
        row(main.nextRecycler, 2).performClick();
        idle();
        int third = main.playerService.getCurrent_music_id();
        assertNotEquals(second, third);
        click(main.downloadProgress);
        downloadAndWait(3);

        // The binder is registered before the screen opens, so the fragment's bindService receives
        // it.
        bindDownloadService();
        click(main.bottomTabLayout.getTabAt(0).view);
        click(currentFragment().getView().findViewById(R.id.downloaded_musics_menu));
        // Delivers the start intent for DownloadService that opening the screen produced.
        deliverStartedServices();
        DownloadsFragment downloads = (DownloadsFragment) currentFragment();
        waitFor("service bound", () -> downloads.downloadService != null);
        assertEquals(3, downloads.downloadsRecycler.getAdapter().getItemCount());

        // Row 0 holds track 1001, whose file must now be the current Uri.
        row(downloads.downloadsRecycler, 0).performClick();
        idle();
        assertEquals(Uri.fromFile(file(1001)), main.playerService.currentUri);
        // Notification action 2 is sent as the next button. Its intent reaches PlayerService as a
        // started service, which deliverStartedServices hands on.
        shadowOf(playerController.get()).getLastForegroundNotification().actions[2].actionIntent.send();
        deliverStartedServices();
        assertEquals(Uri.fromFile(file(second)), main.playerService.currentUri);

        // Long-pressing row 0 deletes track 1001. The activity is then paused and stopped before
        // the reply can be idled through.
        row(downloads.downloadsRecycler, 0).performLongClick();
        // The user leaves the app before the service's broadcast arrives, then comes back.
        mainController.pause().stop();
        idle();
        mainController.start();
        deliverStartedServices();
        mainController.resume();
        // Passing this wait shows the deletion still reached the screen even though it was away
        // when the service answered.
        waitFor("the rows again", () -> downloads.downloadsRecycler.getAdapter().getItemCount() == 2);
        assertFalse(file(1001).exists());
        assertEquals(2, app().getBoxStore().boxFor(DownloadTable.class).count());

        // A finger held on the playing track's row deletes it; lifting the finger plays nothing,
        // not the row the next download moved into.
        longPress(row(downloads.downloadsRecycler, 0));
        assertFalse(file(second).exists());
        assertEquals(1, app().getBoxStore().boxFor(DownloadTable.class).count());
        // The current Uri is unchanged, which shows that lifting the finger started no playback.
        assertEquals(Uri.fromFile(file(second)), main.playerService.currentUri);
    }

    private static void longPress(View row) {
        // The DOWN event is stamped with the current uptime. Advancing the main looper 100 ms past
        // the long-press timeout lets the row's long-press callback fire before the UP, and (10,
        // 10) lies inside the row.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    private void downloadAndWait(int finished) {
        deliverStartedServices();
        // Counts the rows whose status is 6 and needs exactly the number given. The three calls
        // pass 1, 2 and 3 in turn because earlier downloads stay counted.
        waitFor("download finished", () -> app().getBoxStore().boxFor(DownloadTable.class).getAll()
                .stream().filter(d -> d.status == 6).count() == finished);
    }

    private static File file(int musicId) {
        // For example, track 1001 is expected at 64/1001.mp3 under the default storage.
        return new File(app().getSessionManager().getDefaultStorage(), "64/" + musicId + ".mp3");
    }

    private static View row(RecyclerView recycler, int position) {
        // The idle first lets pending adapter changes be laid out.
        // findViewHolderForAdapterPosition only returns holders that are attached.
        idle();
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }
}
