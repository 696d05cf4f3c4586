/*
 * Exercises downloads from MainActivity's download button through DownloadService, checking the
 * rows of the DownloadTable box and the files in the music folder. Each test first plays a track
 * by launching the app with a music link. It then taps the button, picks a quality in the sheet
 * and delivers the started service intents by hand. The lorratix.server property chooses which
 * media host the service reaches, and it is read when the intents are delivered. A local
 * HttpServer and a raw socket host supply failing or never-finishing media. Their state lives in
 * stall, stalled and trickle, so stopDownloads can tear it down after each test.
 */
package com.lorratix.android.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.AppTestBase;
import com.lorratix.android.Entities.DownloadTable;
import com.lorratix.android.R;
import com.lorratix.android.Utils.QualityChooserSheet;
import com.lorratix.android.app.AppController;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Downloads (jobs 24, 17, 54) through MainActivity's download button and DownloadService. */
public class DownloadServiceTest extends AppTestBase {

    /**
     * Set by playTrack, which every test calls first.
     */
    private MainActivity main;
    /**
     * Created lazily by stallingServer and reused for the rest of the test; null means no stalling
     * host was started, which stopDownloads checks.
     */
    private ServerSocket stall;
    /**
     * The host thread adds accepted sockets while stopDownloads iterates on the test thread, so a
     * copy-on-write list keeps iteration from failing.
     */
    private final List<Socket> stalled = new CopyOnWriteArrayList<>();
    /**
     * The host thread reads this at each accept, and volatile makes the test thread's change
     * visible there; it affects only connections accepted after it is set.
     */
    private volatile boolean trickle;

    /** Jobs 24 and 17: the button asks for a quality once, then downloads the current track in it into the music folder. */
    @Test
    public void downloadsCurrentTrackInChosenQuality() throws Exception {
        assumeObjectBox();
        playTrack(1001);
        click(main.downloadProgress);
        chooseQuality(R.id.third);
        // The third option stores "64" as the session's download quality; the same value later
        // shows up in the row and in the folder name.
        assertEquals("64", app().getSessionManager().getDownloadQuality());
        assertEquals(2, main.downloadProgress.getCurrState());
        // Started services stay queued until they are delivered; without this, the service never
        // receives the download request.
        deliverStartedServices();
        waitFor("download finished", () -> rows().size() == 1 && rows().get(0).status == 6);
        DownloadTable row = rows().get(0);
        assertEquals("64", row.quality);
        assertTrue(row.url, row.url.endsWith("/1001/64.mp3"));
        // Asks the media server for the same file and compares its Content-Length with the saved
        // file's size, so a partly written file fails the check.
        HttpURLConnection media = (HttpURLConnection) new URL(AppController.rewriteUrl(row.url)).openConnection();
        assertEquals(media.getContentLengthLong(), new File(musicFolder("64"), "1001.mp3").length());
        media.disconnect();
        assertEquals(4, main.downloadProgress.getCurrState());
    }

    /** Job 24: a download that fails on every try is dropped, and the one queued behind it starts and finishes. */
    @Test
    public void aFailedDownloadStartsTheNextQueuedOne() throws Exception {
        assumeObjectBox();
        playTrack(1001);
        // A next track exists only once the related tracks have grown the playlist past the
        // current one.
        waitFor("the related tracks", () -> main.playlist.size() > 1);
        click(main.downloadProgress);
        chooseQuality(R.id.third);
        // Every try of the first download is answered 503; the first only once the second is queued.
        CountDownLatch queued = new CountDownLatch(1);
        AtomicInteger tries = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // Only the first request waits; the retry gets its 503 at once.
            if (tries.incrementAndGet() == 1) {
                try {
                    // The 20 s bound keeps the handler thread from hanging if the test ends before
                    // the count-down.
                    queued.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException stopped) {
                    // the test is over
                }
            }
            // A response length of -1 sends the 503 with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        try {
            // Only this delivery sees the failing host; later deliveries go back to the normal
            // backend, so the queued download can succeed.
            deliverStartedServicesVia("http://127.0.0.1:" + failing.getAddress().getPort());
            click(main.playerNext);
            int next = main.playerService.getCurrent_music_id();
            click(main.downloadProgress);
            deliverStartedServices();
            idle();
            // The second row waits at 5 while the first download is still in flight.
            assertEquals(5, rows().get(1).status);
            queued.countDown();
            // two retries, 10 s apart
            waitFor("the second try", () -> tries.get() == 2);
            // A single row at 6 shows that the failed row was removed rather than kept, and that
            // the queued one then finished.
            waitFor("the queued download", () -> rows().size() == 1 && rows().get(0).status == 6);
            assertEquals(next, rows().get(0).music_id);
        } finally {
            failing.stop(0);
        }
    }

    /**
     * Job 24's branches by the row's status: 1 re-adds it with its own stored quality (not the
     * session's newer one), 5 deletes the pending row, 2 stops the download.
     */
    @Test
    public void buttonActsOnTheRowsStatus() throws Exception {
        assumeObjectBox();
        playTrack(1001);
        click(main.downloadProgress);
        chooseQuality(R.id.first);
        deliverStartedServicesVia(stallingServer());   // the 320 download stays at status 1
        // The user then sets the download quality to 64 in the settings.
        click(main.bottomTabLayout.getTabAt(0).view);
        click(currentFragment().getView().findViewById(R.id.play_setting_btn));
        click(currentFragment().getView().findViewById(R.id.third1));
        // Changing the setting leaves the existing row untouched at status 1.
        assertEquals(1, rows().get(0).status);

        click(main.downloadProgress);
        // The re-added request carries the row's own 320, not the session's new 64; peek leaves
        // the intent queued for the delivery below.
        assertEquals("320", shadowOf(app()).peekNextStartedService().getStringExtra("quality"));
        deliverStartedServices();
        idle();
        assertEquals(1, rows().size());
        assertEquals(5, rows().get(0).status);
        assertEquals(2, main.downloadProgress.getCurrState());

        click(main.downloadProgress);
        deliverStartedServices();
        idle();
        assertTrue(rows().isEmpty());
        assertEquals(1, main.downloadProgress.getCurrState());

        click(main.downloadProgress);
        // Must be set before the host accepts this download's connection, since the flag is read
        // once per accepted socket.
        trickle = true;
        deliverStartedServicesVia(stallingServer());   // this download reports progress and never completes
        // Status 2 appears only once the manager reports progress, which the trickled bytes
        // trigger within about 500 ms.
        waitFor("progress", () -> rows().get(0).status == 2);
        main.downloadProgress.performClick();
        deliverStartedServices();
        idle();
        assertTrue(rows().isEmpty());
        assertEquals(1, main.downloadProgress.getCurrState());
    }

    /** Job 54: a download cut off by removing the task is resumed by the restart that onTaskRemoved schedules. */
    @Test
    public void restartAfterTaskRemovedResumesTheDownload() throws Exception {
        assumeObjectBox();
        playTrack(1001);
        click(main.downloadProgress);
        chooseQuality(R.id.third);
        deliverStartedServicesVia(stallingServer());
        // activeDownloadId leaves -1 only once a download is running, so onTaskRemoved below has
        // one to cut off.
        waitFor("download started", () -> downloadController.get().activeDownloadId != -1);

        downloadController.get().onTaskRemoved(main.getIntent());
        DownloadTable row = rows().get(0);
        assertEquals(5, row.status);
        assertEquals(row.id, app().getSessionManager().getPendingDlID());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm restart = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, restart.type);
        // The restart is due 1000 ms after removal on the elapsed-realtime clock; Robolectric's
        // clock stays put between these calls, so the exact sum matches.
        assertEquals(SystemClock.elapsedRealtime() + 1000, restart.triggerAtTime);

        // The process dies with its download; the alarm starts a new DownloadService.
        app().getDownloadManager().cancelAll();
        // With the controller cleared, the next service can come only from the alarm.
        downloadController = null;
        alarms.fireAlarm(restart);
        deliverStartedServices();
        waitFor("download resumed", () -> rows().get(0).status == 6);
        // The pending id goes back to -1 once the resumed download completes.
        assertEquals(-1, app().getSessionManager().getPendingDlID());
        assertTrue(new File(musicFolder("64"), "1001.mp3").length() > 0);
    }

    @After
    public void stopDownloads() throws IOException {
        // Only tests that used stallingServer have sockets to close; downloads are cancelled first
        // so the service stops reading before the sockets go.
        if (stall != null) {
            app().getDownloadManager().cancelAll();
            stall.close();
            for (Socket socket : stalled) {
                // Closing each accepted socket also ends any trickle thread, whose next write then
                // throws.
                socket.close();
            }
        }
    }

    private void playTrack(int musicId) {
        // Launching with a music link makes the app show a play-quality sheet before the track is
        // prepared.
        main = launchApp(Uri.parse("https://tunebox.example/music/" + musicId));
        waitFor("play quality chooser", () -> ShadowDialog.getLatestDialog() instanceof QualityChooserSheet);
        // This picks the play quality, which is separate from the download quality the tests
        // choose later.
        chooseQuality(R.id.second);
        waitFor("track prepared", () -> main.playerService.getCurrent_music_id() == musicId);
    }

    private static void chooseQuality(int tab) {
        // Clicks the option with the given id in the latest dialog, which must already be showing.
        click(ShadowDialog.getLatestDialog().findViewById(tab));
    }

    private static List<DownloadTable> rows() {
        // Reads the rows afresh on each call, so the waitFor lambdas see the service's writes.
        return app().getBoxStore().boxFor(DownloadTable.class).getAll();
    }

    private static File musicFolder(String quality) {
        // Files go into a subfolder named after the quality, e.g. <storage>/64/1001.mp3.
        return new File(app().getSessionManager().getDefaultStorage(), quality);
    }

    /**
     * A media host that answers with headers and then never sends the body, so a download stays in
     * flight; once trickle is set, it sends 100 bytes every 100 ms (never the whole body), so the
     * download also reports progress (the manager reports it at most every 500 ms).
     */
    private String stallingServer() throws IOException {
        // Later calls reuse the one listening socket, so a second stalled download in the same
        // test reaches the same host.
        if (stall != null) {
            return "http://127.0.0.1:" + stall.getLocalPort();
        }
        // Port 0 picks a free port; 50 is the backlog of pending connections.
        stall = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread host = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = stall.accept();
                    stalled.add(socket);
                    OutputStream out = socket.getOutputStream();
                    // Content-Length promises 100000 bytes, but the trickle sends at most 300 x
                    // 100 = 30000, so the body never completes.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    out.flush();
                    if (trickle) {
                        Thread body = new Thread(() -> {
                            try {
                                for (int i = 0; i < 300; i++) {
                                    Thread.sleep(100);
                                    out.write(new byte[100]);
                                    out.flush();
                                }
                            } catch (IOException | InterruptedException stopped) {
                                // the download was stopped or the test is over
                            }
                        });
                        body.setDaemon(true);
                        body.start();
                    }
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        // Daemon threads do not keep the JVM alive; accept leaves the loop with an IOException
        // once stall is closed.
        host.setDaemon(true);
        host.start();
        return "http://127.0.0.1:" + stall.getLocalPort();
    }

    /** Delivers the started services while the app's links go to the given server. */
    private void deliverStartedServicesVia(String server) {
        // The finally restores the backend's address even if delivery throws, so later requests
        // reach the backend again.
        System.setProperty("lorratix.server", server);
        try {
            deliverStartedServices();
        } finally {
            System.setProperty("lorratix.server", "http://127.0.0.1:" + backend.port());
        }
    }
}
