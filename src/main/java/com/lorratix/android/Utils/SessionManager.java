/*
 * Persists the app's session and settings as typed key/value pairs in one SecurePreferences store
 * opened under a fixed name, so every SessionManager instance reads and writes the same data. Each
 * setter does a single put followed by commit, and each getter reads the same key with a fallback
 * value, so a setter and its getter must use the identical key string, spelled exactly as it is
 * here. logOutUser also reaches into the app's ObjectBox store: it empties four entity boxes and
 * then resets the login fields, leaving playback, theme, update and URL settings as they were.
 */
package com.lorratix.android.Utils;

import android.content.Context;

import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.Entities.LikedMusicsTable;
import com.lorratix.android.Entities.LikedPlayListIdsTable;
import com.lorratix.android.Entities.MyPlayListTable;
import com.lorratix.android.app.AppController;

import java.lang.ref.WeakReference;

public class SessionManager {

    /**
     * Public, so other code can use the store directly with keys of its own; such keys must not
     * collide with the ones used below.
     */
    public SecurePreferences preferences;

    /**
     * The context is taken out of the WeakReference at construction time; if its referent has
     * already been cleared, get() yields null and that null is what reaches
     * SecurePreferences.getInstance.
     */
    public SessionManager(WeakReference<Context> context) {
        preferences = SecurePreferences.getInstance(context.get(), "Vavmusic");
    }

    public void setPassedSecurity(boolean check) {
        preferences.putBoolean("PASSED_SECURITY", check);
        preferences.commit();
    }

    /**
     * Reads with false as the fallback, so a store where setPassedSecurity was never called
     * reports not passed.
     */
    public boolean hasPassedSecurity() {
        return preferences.getBoolean("PASSED_SECURITY", false);
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean flag) {
        preferences.putBoolean("logged_in", flag);
        preferences.commit();
    }

    public void setPlayQuality(String playQuality) {
        preferences.putString("play_quality", playQuality);
        preferences.commit();
    }

    public void setActiveMusicId(int musicId) {
        preferences.putInt("active_music_id", musicId);
        preferences.commit();
    }

    /**
     * Reads with fallback 0, and any exception from the read also ends as 0 after its stack trace
     * is printed, so callers cannot tell a missing id, a stored 0 and a failed read apart.
     */
    public int getActiveMusicId() {
        int musicId = 0;
        try {
            musicId = preferences.getInt("active_music_id", 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return musicId;
    }

    public void setShuffle(boolean shuffle) {
        preferences.putBoolean("shuffle", shuffle);
        preferences.commit();
    }

    public boolean isShuffleActive() {
        return preferences.getBoolean("shuffle", false);
    }

    public void setRepeatMode(int value) {
        preferences.putInt("repeat_mode", value);
        preferences.commit();
    }

    /**
     * The result depends on the path: a key never written gives the fallback 2, while an exception
     * during the read leaves the initial 0, so 0 can come back even when 0 was never stored.
     */
    public int getRepeatMode() {
        int mode = 0;
        try {
            mode = preferences.getInt("repeat_mode", 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mode;
    }

    /**
     * Falls back to an empty string, which callers see before setPlayQuality has ever been called.
     */
    public String getPlayQuality() {
        return preferences.getString("play_quality", "");
    }

    /**
     * Falls back to "auto" rather than an empty string, unlike the other string settings here.
     */
    public String getThemeMode() {
        return preferences.getString("theme_mode", "auto");
    }

    public void setThemeMode(String value) {
        preferences.putString("theme_mode", value);
        preferences.commit();
    }

    public void setDownloadQuality(String downloadQuality) {
        preferences.putString("download_quality", downloadQuality);
        preferences.commit();
    }

    public String getDownloadQuality() {
        return preferences.getString("download_quality", "");
    }

    public void setCookie(String cookie) {
        preferences.putString("cookie", cookie);
        preferences.commit();
    }

    /**
     * Reads the key "cookie"; logOutUser writes an empty string back into it.
     */
    public String getCOOKIE() {
        return preferences.getString("cookie", "");
    }

    public String getFcmId() {
        return preferences.getString("fcm_id", "");
    }

    public void setFcmId(String fcm_id) {
        preferences.putString("fcm_id", fcm_id);
        preferences.commit();
    }

    public void setDisplayName(String display_name) {
        preferences.putString("display_name", display_name);
        preferences.commit();
    }

    /**
     * Falls back to a fixed non-empty label, but logOutUser stores an empty string under this key,
     * so after a logout the stored empty value is what the getter reads.
     */
    public String getDisplayName() {
        return preferences.getString("display_name", "کاربر مهمان");
    }

    public void setEmail(String email) {
        preferences.putString("email", email);
        preferences.commit();
    }

    public String getEMAIL() {
        return preferences.getString("email", "");
    }

    public void setUserId(int user_id) {
        preferences.putInt("user_id", user_id);
        preferences.commit();
    }

    public int getUserId() {
        int userId = 0;
        try {
            userId = preferences.getInt("user_id", 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return userId;
    }

    /**
     * The key is spelled pending_downlod_id in both this setter and its getter; a change to one
     * spelling must be made in both.
     */
    public void setPendingDlId(long dl_id) {
        preferences.putLong("pending_downlod_id", dl_id);
        preferences.commit();
    }

    public long getPendingDlID() {
        // The fallback is -1L, so a caller can tell an unset entry from a stored id of 0.
        return preferences.getLong("pending_downlod_id", -1L);
    }

    public void setLatestVersion(int version) {
        preferences.putInt("latest_version", version);
        preferences.commit();
    }

    public int getLatestVersion() {
        int version = 0;
        try {
            version = preferences.getInt("latest_version", 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return version;
    }

    public void setMinimumVersion(int version) {
        preferences.putInt("minimum_version", version);
        preferences.commit();
    }

    public int getMinimumVersion() {
        int version = 0;
        try {
            version = preferences.getInt("minimum_version", 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return version;
    }

    public void setOptionalUpdateMessage(String msg) {
        preferences.putString("optional_update_message", msg);
        preferences.commit();
    }

    /**
     * Writes the key force_update, which getMinForceUpdateVersion reads back under a different
     * method name.
     */
    public void setForceUpdate(int version) {
        preferences.putInt("force_update", version);
        preferences.commit();
    }

    public void setForceUpdateMessage(String msg) {
        preferences.putString("force_update_message", msg);
        preferences.commit();
    }

    /**
     * Unlike the other int getters, this read is not wrapped in a try block, so an exception from
     * the store propagates to the caller.
     */
    public int getMinForceUpdateVersion() {
        return preferences.getInt("force_update", 0);
    }

    public String getForceUpdateMessage() {
        return preferences.getString("force_update_message", "");
    }

    public String getOptionalUpdateMessage() {
        return preferences.getString("optional_update_message", "");
    }

    public void setRegistered(boolean value) {
        preferences.putBoolean("registered", value);
        preferences.commit();
    }

    public boolean isRegistered() {
        return preferences.getBoolean("registered", false);
    }

    /**
     * The key is spelled site_urll here and in getSiteUrl; both must change together.
     */
    public void setSiteUrl(String url) {
        preferences.putString("site_urll", url);
        preferences.commit();
    }

    public String getSiteUrl() {
        return preferences.getString("site_urll", "");
    }

    public void setDefaultStorage(String value) {
        preferences.putString("default_storage", value);
        preferences.commit();
    }

    public void setNotificationEnabled(boolean state) {
        preferences.putBoolean("notificaton_enabled", state);
        preferences.commit();
    }

    /**
     * Key spelled notificaton_enabled; the fallback is true, so notifications count as enabled
     * until setNotificationEnabled(false) is stored.
     */
    public boolean isNotificationEnabled() {
        return preferences.getBoolean("notificaton_enabled", true);
    }

    public String getDefaultStorage() {
        return preferences.getString("default_storage", "");
    }

    /**
     * There is no increment helper: a caller bumps the count by reading getRateOpenCount, adding
     * to it and passing the sum back here.
     */
    public void setRateOpenCount(int value) {
        preferences.putInt("rate_open_count", value);
        preferences.commit();
    }

    public int getRateOpenCount() {
        int count = 0;
        try {
            count = preferences.getInt("rate_open_count", 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return count;
    }

    public void setKey_app_download_url(String value) {
        preferences.putString("key_app_download_url", value);
        preferences.commit();
    }

    public void setKey_api_url(String value) {
        preferences.putString("key_api_url", value);
        preferences.commit();
    }

    public String getKey_app_download_url() {
        return preferences.getString("key_app_download_url", "");
    }

    public String getKey_api_url() {
        return preferences.getString("key_api_url", "");
    }

    /**
     * Each query().build().remove() has no conditions, so it deletes every object in its box. The
     * four boxes are emptied before the session keys are reset, and each reset below commits on
     * its own, five commits in all.
     */
    public void logOutUser() {
        AppController.getInstance().getBoxStore().boxFor(LikedPlayListIdsTable.class).query().build().remove();
        AppController.getInstance().getBoxStore().boxFor(LikedMusicsTable.class).query().build().remove();
        AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class).query().build().remove();
        AppController.getInstance().getBoxStore().boxFor(ArtistsTable.class).query().build().remove();
        setLoggedIn(false);
        setCookie("");
        setEmail("");
        setDisplayName("");
        setUserId(0);
    }
}
