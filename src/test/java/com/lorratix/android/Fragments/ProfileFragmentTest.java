/*
 * Exercises the Profile tab's account features through the running app against a local HTTP
 * backend: the two-step email then password form, registration, password reset, logout, renaming,
 * settings screens, the support form and the outgoing links. Static helpers talk to the same
 * server directly (call, api, token, account) to set up or read back a user's server-side state.
 * answering puts a private HttpServer in the backend's place to force one reply for one path. Each
 * test gets a fresh email from newAccount, so accounts never collide between tests. Results are
 * read from fragment fields, toasts, the latest dialog, the session manager and ObjectBox counts.
 * The server address comes from the "lorratix.server" property, which every swap restores.
 */
package com.lorratix.android.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Activities.SplashActivity;
import com.lorratix.android.AppTestBase;
import com.lorratix.android.Entities.LikedMusicsTable;
import com.lorratix.android.Entities.MyPlayListTable;
import com.lorratix.android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/** Account jobs of the Profile tab (jobs.md 37-46), through the app against the backend stand-in. */
public class ProfileFragmentTest extends AppTestBase {

    /**
     * Static, so it keeps counting across the tests of a run; together with the nanoTime suffix it
     * keeps every email unique.
     */
    private static int users;
    String email;

    @Before
    public void newAccount() {
        assumeObjectBox();
        // The counter is incremented before use, so the first address begins with "user1-".
        email = "user" + (++users) + "-" + System.nanoTime() + "@example.com";
    }

    /** The backend as another client of the same server sees it (the user's server-side state). */
    static String call(String path, String token, String... form) throws Exception {
        // Every request is a POST with a form body, because setDoOutput is on, sent to the
        // backend's port on the loopback address.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + path).openConnection();
        c.setDoOutput(true);
        // A null token sends no Authorization header, as for the register and token requests.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        StringBuilder body = new StringBuilder();
        // form holds name/value pairs and must have an even length; for example ("email", e,
        // "password", "secret") gives "email=…&password=secret", with values URL-encoded and names
        // left as they are.
        for (int i = 0; i < form.length; i += 2)
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        // The body is written even when form is empty, so the request still goes out as a POST
        // with an empty body.
        try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes("UTF-8")); }
        // Statuses of 400 and up are read from the error stream, so refusals return their body
        // instead of throwing; the "\A" delimiter makes next() return the whole stream as one
        // token.
        try (Scanner s = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    static JSONObject api(String path, String token, String... form) throws Exception {
        // Error bodies are parsed too; callers read only the fields they expect.
        return new JSONObject(call(path, token, form));
    }

    static String token(String email, String password) throws Exception {
        // getString throws JSONException when the reply has no token, as for a wrong password.
        return api("/wp-json/jwt-auth/v1/token", null, "username", email, "password", password).getString("token");
    }

    /** An account that exists on the server (password "secret"); returns a token of it. */
    static String account(String email) throws Exception {
        // The register reply is ignored; only the token request that follows shows that the
        // account exists.
        api("/wp-json/app_api/v1/register", null, "email", email, "password", "secret");
        return token(email, "secret");
    }

    /**
     * Runs the steps with a server of the test's own in the stand-in's place, one that answers
     * requests for path with this status and body (others with 404); returns the forms sent to path.
     */
    static List<String> answering(String path, int status, String body, Runnable steps) throws Exception {
        // CopyOnWriteArrayList, because the server's handler adds forms on its own thread while
        // the test thread reads the list afterwards.
        List<String> forms = new CopyOnWriteArrayList<>();
        HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", exchange -> {
            // Only requests whose path equals path get the body; all others get an empty reply and
            // count as unmatched.
            byte[] reply = path.equals(exchange.getRequestURI().getPath()) ? body.getBytes(StandardCharsets.UTF_8) : new byte[0];
            // The request body is recorded only for matched requests, so the list holds one form
            // per matching request, in the order they arrived.
            if (reply.length > 0) forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 tells HttpServer that the 404 has no body.
            exchange.sendResponseHeaders(reply.length > 0 ? status : 404, reply.length > 0 ? reply.length : -1);
            try (OutputStream o = exchange.getResponseBody()) { o.write(reply); }
        });
        own.start();
        String server = System.getProperty("lorratix.server");
        // The app's requests made while steps runs go to this server; the old address is put back
        // and the server stopped in finally, even when steps throws.
        System.setProperty("lorratix.server", "http://127.0.0.1:" + own.getAddress().getPort());
        try {
            steps.run();
        } finally {
            System.setProperty("lorratix.server", server);
            own.stop(0);
        }
        // Returned after the stop, so no further request can add to the list.
        return forms;
    }

    /** Opens the Profile tab through the bottom tab bar. */
    static ProfileFragment profileTab(MainActivity main) {
        click(main.bottomTabLayout.getTabAt(0).view);
        // The fragment is read from the navigation controller after the click, and the cast fails
        // if tab 0 does not hold the profile.
        return (ProfileFragment) main.fragNavController.getCurrentFrag();
    }

    ProfileFragment openProfile() {
        // The app is launched only once per test, so openProfile can be called again, for example
        // after a logout, on the same activity.
        if (mainController == null) launchApp(null);
        return profileTab(mainController.get());
    }

    static void submit(ProfileFragment profile, String text) {
        profile.loginTextField.setText(text);
        // The same button drives both steps; the fragment's state decides whether the text counts
        // as an email or a password.
        click(profile.getView().findViewById(R.id.submit_btn));
    }

    static void waitForStep2(ProfileFragment profile) {
        // The tests treat the button's text becoming visible again as the sign that an answer was
        // handled, and state 2 marks the password step.
        waitFor("the password step", () -> profile.state == 2 && profile.loginButtonText.getVisibility() == View.VISIBLE);
    }

    /** Email, then password, through the form; returns when the login's follow-ups are answered. */
    public static void logIn(ProfileFragment profile, String email) {
        submit(profile, email);
        waitForStep2(profile);
        submitLogin(() -> submit(profile, "secret"));
        // The login layout going away marks the signed-in header.
        waitFor("the signed-in header", () -> profile.loginLayout.getVisibility() == View.GONE);
    }

    ProfileFragment logIn() throws Exception {
        // The account is made directly on the server first, so the email step finds an existing
        // user.
        account(email);
        ProfileFragment profile = openProfile();
        logIn(profile, email);
        return profile;
    }

    static String sheetText() {
        // Reads the message of the latest dialog, which is the confirmation sheet shown after a
        // screen goes back.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_content)).getText().toString();
    }

    static <T> long count(Class<T> table) {
        // Counts the rows of the entity's box in the app's local ObjectBox store.
        return app().getBoxStore().boxFor(table).count();
    }

    @Test
    public void job37_logInChecksTheAccountRejectsAWrongPasswordThenLoadsTheLibrary() throws Exception {
        // The server-side library is set up before logging in: one playlist and one like of item
        // 1004, which login must copy into the local tables.
        String token = account(email);
        int playlist = api("/wp-json/app_api/v1/add_playlist", token, "name", "Road", "type", "2").getJSONObject("data").getInt("id");
        call("/wp-json/app_api/v1/like_post?status=3&id=1004&type=likeThis", token);
        ProfileFragment profile = openProfile();

        submit(profile, email);
        waitForStep2(profile);
        // isNewUser false shows that the email check found the registered account.
        assertFalse(profile.isNewUser);

        // A wrong password must only show the toast and leave the session logged out.
        submit(profile, "wrong");
        waitFor("the wrong password toast", () -> "نام کاربری / کلمه عبور صحیح نمی باشد".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app().getSessionManager().isLoggedIn());

        submit(profile, "secret");
        // Both counts at 1 show that login fetched the playlists and the likes; the display name
        // shown is the part of the email before '@'.
        waitFor("the library", () -> count(MyPlayListTable.class) == 1 && count(LikedMusicsTable.class) == 1);
        assertEquals(View.GONE, profile.loginLayout.getVisibility());
        assertEquals(email.substring(0, email.indexOf('@')), profile.displayNameText.getText().toString());
        assertEquals(playlist, app().getBoxStore().boxFor(MyPlayListTable.class).getAll().get(0).play_id);
        assertEquals(1004, app().getBoxStore().boxFor(LikedMusicsTable.class).getAll().get(0).music_id);
    }

    @Test
    public void job38_aNewEmailRegistersThenLogsIn() throws Exception {
        ProfileFragment profile = openProfile();
        submit(profile, email);
        waitForStep2(profile);
        // A fresh email is unknown to the server, so the password step will register it.
        assertTrue(profile.isNewUser);

        // A refusal answered 404 shows the message of its body, and the form takes the next try.
        answering("/wp-json/app_api/v1/register", 404, "{\"code\":\"existing_user_email\",\"message\":\"This e-mail is already registered\"}",
                () -> {
                    submit(profile, "pw1");
                    waitFor("the server's message", () -> "This e-mail is already registered".equals(ShadowToast.getTextOfLatestToast()));
                });
        // After the refusal the button text is visible again, so the form takes another
        // submission.
        assertEquals(View.VISIBLE, profile.loginButtonText.getVisibility());

        // The click is made without idling, so the field can be cleared while the request is in
        // flight; registration must still use the password read at the click.
        profile.loginTextField.setText("pw1");
        profile.getView().findViewById(R.id.submit_btn).performClick();
        // The user clears the field while the account is being made.
        profile.loginTextField.setText("");
        waitFor("the answer", () -> profile.loginButtonText.getVisibility() == View.VISIBLE);
        assertTrue(app().getSessionManager().isLoggedIn());
        assertEquals(View.GONE, profile.loginLayout.getVisibility());
        // A non-empty token for "pw1" shows that the account was made with the password entered
        // before the field was cleared.
        assertFalse(token(email, "pw1").isEmpty());
    }

    @Test
    public void anInvalidEmailIsRefusedBeforeAnyRequest() {
        ProfileFragment profile = openProfile();
        // Refused locally: the toast is there without any waiting and state stays 1, so no request
        // was made.
        submit(profile, "not-an-email");
        assertEquals("ایمیل وارد شده معتبر نمی باشد", ShadowToast.getTextOfLatestToast());
        assertEquals(1, profile.state);
        assertEquals(View.VISIBLE, profile.loginButtonText.getVisibility());
    }

    @Test
    public void job39_resetPasswordFromThePasswordStep() throws Exception {
        account(email);
        ProfileFragment profile = openProfile();
        submit(profile, email);
        waitForStep2(profile);
        click(profile.forgetPassText);
        ResetPasswordFragment reset = (ResetPasswordFragment) currentFragment();
        View send = reset.getView().findViewById(R.id.submit_btn);

        // An address the server does not know gives the error toast, and the screen stays open for
        // another try.
        reset.emailField.setText("nobody-" + email);
        click(send);
        waitFor("the unknown e-mail toast", () -> "کاربری با این ایمیل ثبت وجود ندارد".equals(ShadowToast.getTextOfLatestToast()));

        reset.emailField.setText(email);
        click(send);
        waitFor("the way back", () -> currentFragment() instanceof ProfileFragment);
        assertEquals("ایمیل جهت تغییر رمز عبور برایتان ارسال شد", sheetText());
        // backend.recorded("reset") lists the forms the server received for resets, and the known
        // email must be among them.
        assertTrue(backend.recorded("reset").contains(Map.of("email", email)));
    }

    @Test
    public void job40_logOutHappensOnlyOnYes() throws Exception {
        // The like is made on the server so that logout can be seen emptying the local liked
        // table.
        call("/wp-json/app_api/v1/like_post?status=3&id=1004&type=likeThis", account(email));
        ProfileFragment profile = openProfile();
        logIn(profile, email);
        waitFor("the liked tracks", () -> count(LikedMusicsTable.class) == 1);
        View logout = profile.getView().findViewById(R.id.nav_logout);

        click(logout);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // "No" only closes the sheet; the session stays logged in.
        click(sheet.findViewById(R.id.no_btn));
        assertFalse(sheet.isShowing());
        assertTrue(app().getSessionManager().isLoggedIn());

        click(logout);
        sheet = ShadowDialog.getLatestDialog();
        click(sheet.findViewById(R.id.yes_btn));
        assertFalse(sheet.isShowing());
        assertFalse(app().getSessionManager().isLoggedIn());
        // Logout empties the local liked tracks, and the profile shows the login form again.
        assertEquals(0, count(LikedMusicsTable.class));
        assertEquals(View.VISIBLE, openProfile().loginLayout.getVisibility());
    }

    @Test
    public void job41_changeTheDisplayName() throws Exception {
        ProfileFragment profile = logIn();
        click(profile.getView().findViewById(R.id.name_layout));
        EditNameFragment edit = (EditNameFragment) currentFragment();
        // The surrounding spaces are typed on purpose; both the header and the server must show
        // the trimmed name.
        edit.nameEditText.setText(" Neda ");
        click(edit.getView().findViewById(R.id.submit_btn));
        waitFor("the way back", () -> currentFragment() instanceof ProfileFragment);
        assertEquals("نام شما با موفقیت تغییر یافت", sheetText());
        assertEquals("Neda", ((ProfileFragment) currentFragment()).displayNameText.getText().toString());
        // The token reply carries user_display_name, which confirms that the server stored the new
        // name.
        assertEquals("Neda", api("/wp-json/jwt-auth/v1/token", null, "username", email, "password", "secret")
                .getString("user_display_name"));

        // Back while the next name is sent leaves only the rename screen.
        click(profile.getView().findViewById(R.id.name_layout));
        edit = (EditNameFragment) currentFragment();
        edit.nameEditText.setText("Sara");
        // The back press comes before the reply is handled; the rename must still finish, and the
        // activity must stay open on the profile.
        edit.getView().findViewById(R.id.submit_btn).performClick();
        mainController.get().onBackPressed();
        waitFor("the next name", () -> "Sara".equals(app().getSessionManager().getDisplayName()));
        idle();
        assertTrue(currentFragment() instanceof ProfileFragment);
        assertFalse(mainController.get().isFinishing());
    }

    @Test
    public void job41_aRejectedTokenOnRenameLogsTheUserOut() throws Exception {
        ProfileFragment profile = logIn();
        click(profile.getView().findViewById(R.id.name_layout));
        EditNameFragment edit = (EditNameFragment) currentFragment();
        // A token the server refuses replaces the session's cookie, so the rename request fails
        // and the app must log out.
        app().getSessionManager().setCookie("no-longer-accepted-by-the-server");
        edit.nameEditText.setText("Neda");
        click(edit.getView().findViewById(R.id.submit_btn));
        waitFor("the logout", () -> !app().getSessionManager().isLoggedIn());
        assertEquals(View.VISIBLE, ((ProfileFragment) currentFragment()).loginLayout.getVisibility());
    }

    @Test
    public void job42_qualitySettingsForPlayAndDownload() {
        click(openProfile().getView().findViewById(R.id.play_setting_btn));
        QualitySettingFragment quality = (QualitySettingFragment) currentFragment();
        click(quality.play128Button);
        click(quality.download64Button);
        // The chosen qualities are stored as the strings "128" and "64".
        assertEquals("128", app().getSessionManager().getPlayQuality());
        assertEquals("64", app().getSessionManager().getDownloadQuality());
    }

    @Test
    public void job43_theThemeIsStoredAndTheAppRestartsThroughTheSplash() {
        ProfileFragment profile = openProfile();
        MainActivity main = mainController.get();
        click(profile.getView().findViewById(R.id.theme_setting_btn));
        click(((ThemeSettingFragment) currentFragment()).nightButton);
        assertEquals("night", app().getSessionManager().getThemeMode());
        // Choosing night stores the mode and finishes MainActivity, which starts the splash.
        assertTrue(main.isFinishing());
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash hands on to a new MainActivity, whose onCreate applies the stored mode (not
        // created here: AppCompat's process-wide mode change would recreate the activities other
        // tests left behind).
        Intent restart = shadowOf(Robolectric.buildActivity(SplashActivity.class, splash).setup().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void job44_theNotificationsToggle() {
        click(openProfile().getView().findViewById(R.id.notification_setting_btn));
        NotificationSettingFragment setting = (NotificationSettingFragment) currentFragment();
        // Inactive and then active shows that each button sets its own value instead of toggling.
        click(setting.inactiveButton);
        assertFalse(app().getSessionManager().isNotificationEnabled());
        click(setting.activeButton);
        assertTrue(app().getSessionManager().isNotificationEnabled());
    }

    @Test
    public void job45_theSupportFormReachesTheBackendAsFeedback() {
        click(openProfile().getView().findViewById(R.id.nav_support));
        SupportFragment support = (SupportFragment) currentFragment();
        support.nameEditText.setText("Ali");
        support.mobileEditText.setText("0912");
        support.emailEditText.setText(email);
        support.textEditText.setText("The app is great");
        click(support.submitButton);
        waitFor("the way back", () -> currentFragment() instanceof ProfileFragment);
        // The recorded feedback form must carry every field as typed, plus platform "android".
        assertTrue(backend.recorded("feedback").contains(Map.of("name", "Ali", "mobile", "0912", "email", email,
                "text", "The app is great", "platform", "android")));
    }

    @Test
    public void job46_theProfileLinksStartTheirIntents() {
        View view = openProfile().getView();
        // Each click's started intent is taken from the shadow activity in turn, so the checks
        // follow the order of the clicks.
        ShadowActivity main = shadowOf(mainController.get());
        click(view.findViewById(R.id.nav_distribute_music));
        assertEquals("https://streaming-app.example/distribute", main.getNextStartedActivity().getDataString());
        click(view.findViewById(R.id.nav_submit_review));
        assertEquals("market://details?id=com.lorratix.android", main.getNextStartedActivity().getDataString());
        click(view.findViewById(R.id.nav_share));
        // The started intent wraps the send intent under EXTRA_INTENT.
        Intent share = main.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
        click(view.findViewById(R.id.privacy_policy));
        assertEquals("https://streaming-app.example/privacy-policy/", main.getNextStartedActivity().getDataString());
    }

    @Test
    public void aRejectedTokenLogsTheUserOut() throws Exception {
        ProfileFragment profile = logIn();
        // The same refused-token setup as the rename case, reached here by opening the liked
        // tracks.
        app().getSessionManager().setCookie("no-longer-accepted-by-the-server");
        click(profile.getView().findViewById(R.id.liked_musics_menu));
        waitFor("the logout", () -> !app().getSessionManager().isLoggedIn());
        assertEquals(View.VISIBLE, ((ProfileFragment) currentFragment()).loginLayout.getVisibility());
    }
}
