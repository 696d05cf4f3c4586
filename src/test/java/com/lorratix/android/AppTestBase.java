package com.lorratix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Activities.SplashActivity;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.app.AppController;
import com.lorratix.backend.BackendServer;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import io.objectbox.BoxStore;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/), with the lorratix.server
 * setting pointing at it. The host's part is done here: PlayerService is created and bound, as the
 * system would on MainActivity's startForegroundService/bindService.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer backend;

    protected ActivityController<MainActivity> mainController;
    protected ServiceController<PlayerService> playerController;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("lorratix.server", "http://127.0.0.1:" + backend.port());
    }

    /** ObjectBox's JVM native library is served for x86-64 only. */
    protected static void assumeObjectBox() {
        String arch = System.getProperty("os.arch");
        Assume.assumeTrue("ObjectBox's JVM library is served for x86-64 only",
                "amd64".equals(arch) || "x86_64".equals(arch));
    }

    protected static AppController app() {
        return AppController.getInstance();
    }

    /** The launcher, SplashActivity, hands on to MainActivity, which is started as the system would. */
    protected MainActivity launchApp(Uri data) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.setData(data);
        bindPlayerService();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        deliverStartedServices();
        idle();
        return mainController.get();
    }

    protected void bindPlayerService() {
        if (playerController == null) {
            playerController = Robolectric.buildService(PlayerService.class).create();
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class),
                playerController.get().onBind(new Intent()));
    }

    /** Hands each startService/startForegroundService intent for PlayerService on to the service. */
    protected void deliverStartedServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && PlayerService.class.getName().equals(started.getComponent().getClassName())) {
                playerController.withIntent(started).startCommand(0, 1);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; network replies come from other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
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
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected Fragment currentFragment() {
        return mainController.get().fragNavController.getCurrentFrag();
    }

    /** Types the answer into a screen's security question and submits it, as a user would. */
    protected static void answerSecurityQuestion(View root, String answer) {
        EditText input = root.findViewById(R.id.securityEt);
        input.setText(answer);
        click(root.findViewById(R.id.security_submit_btn));
    }

    @After
    public void releaseApp() throws Exception {
        AppController app = app();
        if (app == null) {
            return;
        }
        RequestQueue queue = (RequestQueue) field(app, "mRequestQueue");
        if (queue != null) {
            queue.stop();
        }
        BoxStore store = (BoxStore) field(app, "boxStore");
        if (store != null) {
            store.close();
        }
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
