/*
 * Gives every app test a shared harness. One local BackendServer is started per JVM and its URL is
 * published in the lorratix.server system property. launchApp drives SplashActivity into
 * MainActivity and does by hand the PlayerService and DownloadService binding and start delivery
 * that Robolectric only records. Further helpers idle or advance the main looper and poll for
 * conditions whose replies come from network threads. launchApp or bindPlayerService must run
 * before deliverStartedServices, which uses playerController. The @Before and @After hooks reset
 * static state and stop players, downloads, requests and the ObjectBox store, so nothing crosses
 * from one test into the next.
 */
package com.lorratix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.coolerfall.download.DownloadManager;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Activities.SplashActivity;
import com.lorratix.android.Api.ApiGetLikedMusics;
import com.lorratix.android.Api.ApiGetUserPlaylists;
import com.lorratix.android.Services.DownloadService;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.Utils.SecurePreferences;
import com.lorratix.android.app.AppController;
import com.lorratix.backend.BackendServer;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.objectbox.BoxStore;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/), with the lorratix.server
 * setting pointing at it. The host's part is done here: PlayerService is created and bound, as the
 * system would on MainActivity's startForegroundService/bindService.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so the server outlives a test class. startBackend creates it only while it is null,
     * so all classes in one JVM share it.
     */
    protected static BackendServer backend;

    /**
     * Set by launchApp. It stays null in tests that never launch, which is why helpers such as
     * currentFragment need launchApp first.
     */
    protected ActivityController<MainActivity> mainController;
    /**
     * Created at most once per test by bindPlayerService and destroyed in releaseApp.
     */
    protected ServiceController<PlayerService> playerController;
    /**
     * Created lazily, either by bindDownloadService or by the first DownloadService start intent
     * that deliverStartedServices meets.
     */
    protected ServiceController<DownloadService> downloadController;

    /**
     * Runs before each test class. Port 0 lets the OS pick a free port. The property is rewritten
     * each time from backend.port(), so every class sees the same URL.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("lorratix.server", "http://127.0.0.1:" + backend.port());
    }

    /** ObjectBox's JVM native library is served for x86-64 only. */
    protected static void assumeObjectBox() {
        // Assume skips the test instead of failing it when the architecture is anything else, for
        // example "aarch64".
        String arch = System.getProperty("os.arch");
        Assume.assumeTrue("ObjectBox's JVM library is served for x86-64 only",
                "amd64".equals(arch) || "x86_64".equals(arch));
    }

    protected static AppController app() {
        return AppController.getInstance();
    }

    /** The launcher, SplashActivity, hands on to MainActivity, which is started as the system would. */
    protected MainActivity launchApp(Uri data) {
        // The optional data Uri rides on the ACTION_MAIN intent, so a test can launch straight
        // into a link.
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.setData(data);
        // The binder has to be registered before any activity runs, so that a bindService from the
        // app resolves to this PlayerService instance.
        bindPlayerService();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Takes the intent SplashActivity started and builds MainActivity from it, as the system
        // would.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The system starts PlayerService (onStartCommand) before the activity's connection arrives.
        mainController = Robolectric.buildActivity(MainActivity.class, next).create().start();
        // Robolectric only records startService calls. Without this step PlayerService's
        // onStartCommand would never run for the intent MainActivity sent in create or start.
        deliverStartedServices();
        mainController.postCreate(null).resume().visible();
        // Runs the main-thread work posted during launch, such as service connection callbacks,
        // before the activity is handed to the test.
        idle();
        return mainController.get();
    }

    protected void bindPlayerService() {
        // One service instance per test. Calling this again only re-registers the same binder; it
        // does not create a second service.
        if (playerController == null) {
            playerController = Robolectric.buildService(PlayerService.class).create();
        }
        // ShadowApplication answers later bindService calls for this intent with this component
        // name and the binder returned by onBind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), PlayerService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class),
                playerController.get().onBind(new Intent()));
    }

    /** Creates DownloadService once and registers its binder for bindService, as the system would. */
    protected void bindDownloadService() {
        if (downloadController == null) {
            downloadController = Robolectric.buildService(DownloadService.class).create();
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), DownloadService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
                downloadController.get().onBind(new Intent()));
    }

    /** Hands each startService/startForegroundService intent for PlayerService or DownloadService on to the service. */
    protected void deliverStartedServices() {
        // Drains the recorded start intents until none is left. Intents with no component, or for
        // any other service, are dropped. Each delivered intent gets flags 0 and startId 1.
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && PlayerService.class.getName().equals(started.getComponent().getClassName())) {
                playerController.withIntent(started).startCommand(0, 1);
            } else if (started.getComponent() != null
                    && DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                // Creates DownloadService, if needed, before its first start intent is delivered,
                // because the controller may not exist yet.
                bindDownloadService();
                downloadController.withIntent(started).startCommand(0, 1);
            }
        }
    }

    protected static void idle() {
        // Runs every task already due on the main looper without moving the clock. Delayed tasks
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; network replies come from other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 20-second wall-clock deadline. The condition is checked after each idle so that
        // replies posted by network threads are delivered first. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A short sleep between turns gives background threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The device's part of playback: Robolectric has no audio decoder, so this registers with
     * ShadowMediaCodecList/ShadowMediaCodec an "audio/mpeg" decoder that passes its input through
     * as output. ExoPlayer (PlayerService, PlayerActivity) then really loads and extracts the
     * stand-in's MP3 stream, feeds its silent frames through it to the shadow AudioTrack and
     * reaches the end of the track. Call it before the first track is prepared.
     */
    protected static void installAudioDecoder() {
        // The MIME type in this format is what the codec list entry advertises. The same name,
        // "host.mp3.decoder", ties that entry to the decoder registered below.
        android.media.MediaFormat format = new android.media.MediaFormat();
        format.setString(android.media.MediaFormat.KEY_MIME, android.media.MediaFormat.MIMETYPE_AUDIO_MPEG);
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("host.mp3.decoder")
                .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).build())
                .build());
        // Input and output buffers are 8192 bytes each, and the lambda copies every input buffer
        // unchanged into the output.
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("host.mp3.decoder",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    /**
     * Like waitFor, but moves the clock (SystemClock) on by 50 ms each turn. ExoPlayer's playback
     * thread and PlayerService's 1 s progress updates are scheduled on that clock, so a track only
     * plays on while it moves.
     */
    protected static void playUntil(String what, BooleanSupplier condition) {
        // Every poll first advances the main looper's clock by 50 ms and runs what falls due. A 1
        // s progress update therefore fires after about 20 turns.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * Runs the login's submit, then the main looper until the requests that the login's reply
     * makes (ApiGetLikedMusics, ApiGetUserPlaylists) are answered, as they are long before a
     * person's next tap.
     */
    protected static void submitLogin(Runnable submit) {
        // A concurrent set, so tags added by the queue's finished callbacks are seen by the
        // polling condition.
        Set<Object> answered = ConcurrentHashMap.newKeySet();
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered.add(request.getTag());
        // The listener is registered before submit runs, so no request can finish unobserved.
        // Requests are matched by tag, so this only works while those two requests are tagged with
        // their class names.
        app().getRequestQueue().addRequestFinishedListener(listener);
        submit.run();
        waitFor("the login's liked tracks and playlists", () -> answered.containsAll(
                List.of(ApiGetLikedMusics.class.getName(), ApiGetUserPlaylists.class.getName())));
        app().getRequestQueue().removeRequestFinishedListener(listener);
    }

    protected static void click(View view) {
        // The idle lets handlers posted by the click, such as fragment transactions, run before
        // the test goes on.
        view.performClick();
        idle();
    }

    protected static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected Fragment currentFragment() {
        // Reads MainActivity's fragNavController, so launchApp must have run.
        return mainController.get().fragNavController.getCurrentFrag();
    }

    /** Types the answer into a screen's security question and submits it, as a user would. */
    protected static void answerSecurityQuestion(View root, String answer) {
        EditText input = root.findViewById(R.id.securityEt);
        input.setText(answer);
        click(root.findViewById(R.id.security_submit_btn));
    }

    /** POSTs a url-encoded form straight to the backend stand-in, as another client would; returns the body. */
    protected static String backendPost(String path, String token, String form) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + backend.port() + path).openConnection();
        // Writing a body makes HttpURLConnection send a POST. A null token sends no Authorization
        // header.
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (java.io.OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // Status codes of 400 and above are read from the error stream, so a failing call returns
        // its body instead of throwing.
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** SecurePreferences keeps its first instance in a static field, which would carry one test's settings into the next. */
    @Before
    public void freshPreferences() {
        SecurePreferences.instance = null;
    }

    @After
    public void releaseApp() throws Exception {
        // AppCompat remembers every activity it has seen and recreates them all when the night
        // mode changes; activities left from this test would be recreated in a later one.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActiveDelegates");
        // The field is private and static, so access must be opened before it can be read with a
        // null target.
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // Players and downloads of this test must not run on into the next one.
        if (playerController != null) {
            playerController.destroy();
        }
        // With no app instance there is no download manager, queue or store to release.
        AppController app = app();
        if (app == null) {
            return;
        }
        // These fields are looked up by name. If they are renamed in AppController,
        // getDeclaredField throws and the teardown fails.
        DownloadManager downloads = (DownloadManager) field(app, "downloadManager");
        if (downloads != null) {
            downloads.cancelAll();
        }
        RequestQueue queue = (RequestQueue) field(app, "mRequestQueue");
        if (queue != null) {
            // Cancelled requests are not delivered, so no late reply reaches the next test.
            queue.cancelAll((RequestQueue.RequestFilter) request -> true);
            // stop also ends the queue's worker threads, so none of them outlive the test.
            queue.stop();
        }
        // Parsers (AsyncTasks, run one after another) still running or waiting must finish before
        // the store is closed under them, which crashes ObjectBox's native code: a task queued
        // behind them runs only when they are done.
        CountDownLatch parsersDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(parsersDone::countDown);
        // The wait is capped at 10 s and its result is ignored, so the store is closed after the
        // timeout either way.
        parsersDone.await(10, TimeUnit.SECONDS);
        BoxStore store = (BoxStore) field(app, "boxStore");
        if (store != null) {
            // Closed last, after downloads, requests and queued parsers have been stopped or
            // drained.
            store.close();
        }
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField only searches the runtime class itself, so the field must be declared
        // on that class and not inherited.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
