/*
 * Static helpers with no state of their own beyond what they reach through AppController, namely
 * the ObjectBox store and the stored default storage. convertJsonToMusic is the only writer here.
 * It merges a backend object into MusicTable and DownloadLinksTable rows and runs an album's items
 * back through itself. The copy methods move a track's fields between MusicTable, LikedMusicsTable
 * and QueueTable objects without touching any box. The folder helpers build download paths from
 * the session's storage setting, and the remaining methods are independent text and UI shortcuts.
 */
package com.lorratix.android.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorratix.android.Entities.DownloadLinksTable;
import com.lorratix.android.Entities.DownloadLinksTable_;
import com.lorratix.android.Entities.LikedMusicsTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.MusicTable_;
import com.lorratix.android.Entities.QueueTable;
import com.lorratix.android.app.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;
import unnamed.QueryHelper;

/**
 * Static helpers: digit and text conversion, the music JSON converter, table-to-table copies, the
 * download folders and a few UI shortcuts.
 */
public class func {

    /**
     * Turns the ASCII digits 0-9 into the Persian digits U+06F0-U+06F9; other characters stay.
     * null gives "".
     */
    public static String FarsiNum(String text) {
        if (text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                // Digits are contiguous in both ranges, so the offset carries over: '7' is '0' + 7
                // and becomes U+06F0 + 7, which is U+06F7.
                chars[i] = (char) ('\u06f0' + (chars[i] - '0'));
            }
        }
        return new String(chars);
    }

    /**
     * Stores one music object of the backend and returns its MusicTable row, or null when the
     * object is null or has no "id". The keys are the MusicTable field names, except "id" for
     * music_id, plus "links": {"320": url, "128": url, "64": url}. The row is found by music_id
     * (keeping its box id) and a key missing from the object keeps the stored value. Each link
     * is stored as a DownloadLinksTable row, found by its url (link is unique) or else by
     * music_id and quality. One call at a time: parsers on background threads and replies on
     * the main thread store the same tracks, and each lookup must see the other's rows.
     */
    public static synchronized MusicTable convertJsonToMusic(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // getInt throws when "id" is missing or not numeric, and the catch below turns that
            // into null; a numeric string such as "42" is accepted as 42.
            int music_id = json.getInt("id");
            Box<MusicTable> musicBox = QueryHelper.boxFor(MusicTable.class);
            // Looking the row up by music_id first means a repeat call updates the stored row
            // instead of adding a second row for the same track.
            MusicTable music = QueryHelper.findFirstEqual(musicBox, MusicTable_.music_id, music_id);
            if (music == null) {
                music = new MusicTable();
                music.music_id = music_id;
            }
            // For example, {"id": 7, "title": "X"} sent for a stored track changes only its title;
            // on a new row, the untouched fields keep whatever a fresh MusicTable holds.
            music.title = json.optString("title", music.title);
            music.type = json.optString("type", music.type);
            music.link = json.optString("link", music.link);
            music.image_url = json.optString("image_url", music.image_url);
            music.lyric_track = json.optString("lyric_track", music.lyric_track);
            // likes and views may come as numbers or as strings; both are kept as decimal strings.
            music.views = json.optString("views", music.views);
            music.likes = json.optString("likes", music.likes);
            music.artist_name = json.optString("artist_name", music.artist_name);
            music.artist_image = json.optString("artist_image", music.artist_image);
            music.artist_description = json.optString("artist_description", music.artist_description);
            // optInt also accepts a number sent as a string, so "1500" and 1500 both store 1500; a
            // value that is neither keeps the stored one.
            music.artist_followers = json.optInt("artist_followers", music.artist_followers);
            music.artist_id = json.optInt("artist_id", music.artist_id);
            music.artist_p_id = json.optInt("artist_p_id", music.artist_p_id);
            music.followed = json.optBoolean("followed", music.followed);
            music.item_ids = json.optString("item_ids", music.item_ids);
            // The track row is written before its links and items, so it is stored even when those
            // hold nothing usable; links point to it only through music_id.
            musicBox.put(music);

            JSONObject links = json.optJSONObject("links");
            if (links != null) {
                Box<DownloadLinksTable> linksBox = QueryHelper.boxFor(DownloadLinksTable.class);
                // Every key of "links" is taken as a quality label, not only 320, 128 and 64, and
                // is stored as the key string.
                Iterator<String> qualities = links.keys();
                while (qualities.hasNext()) {
                    String quality = qualities.next();
                    String url = links.optString(quality, "");
                    // An empty or missing url is skipped, so {"128": ""} leaves any stored 128
                    // link as it was.
                    if (url.equals("")) {
                        continue;
                    }
                    // A row already holding this url is reused even when it was stored under
                    // another track or quality, and it is rewritten below with this music_id and
                    // quality.
                    DownloadLinksTable row = linksBox.query()
                            .equal(DownloadLinksTable_.link, url, QueryBuilder.StringOrder.CASE_SENSITIVE)
                            .build().findFirst();
                    // With no row for the url, the row for this track and quality is reused, so a
                    // changed url overwrites the old one: if 320 moves from u1 to u2, the same row
                    // ends up holding u2.
                    if (row == null) {
                        row = linksBox.query().equal(DownloadLinksTable_.music_id, music_id)
                                .and().equal(DownloadLinksTable_.quality, quality, QueryBuilder.StringOrder.CASE_SENSITIVE)
                                .build().findFirst();
                    }
                    if (row == null) {
                        row = new DownloadLinksTable();
                    }
                    row.music_id = music_id;
                    row.quality = quality;
                    row.link = url;
                    linksBox.put(row);
                }
            }
            // An album carries its tracks, which AlbumFragment reads back from the box by item_ids.
            JSONArray items = json.optJSONArray("items");
            // Each item goes through this same method on this thread; static synchronized locks
            // are reentrant, so the nested calls do not block. Items without an id come back null
            // and are ignored, and the album row returned was stored before any item.
            for (int i = 0; items != null && i < items.length(); i++) {
                convertJsonToMusic(items.optJSONObject(i));
            }
            return music;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the listed fields into a new LikedMusicsTable without storing it; a null music throws
     * NullPointerException on the first field read.
     */
    public static LikedMusicsTable convertMusicToLikedMusic(MusicTable music) {
        LikedMusicsTable liked = new LikedMusicsTable();
        liked.music_id = music.music_id;
        liked.title = music.title;
        liked.type = music.type;
        liked.link = music.link;
        liked.image_url = music.image_url;
        liked.lyric_track = music.lyric_track;
        liked.views = music.views;
        liked.likes = music.likes;
        liked.artist_name = music.artist_name;
        liked.artist_image = music.artist_image;
        liked.artist_description = music.artist_description;
        liked.artist_followers = music.artist_followers;
        liked.artist_id = music.artist_id;
        liked.artist_p_id = music.artist_p_id;
        liked.followed = music.followed;
        liked.item_ids = music.item_ids;
        return liked;
    }

    /**
     * The reverse copy over the same fields, into a new MusicTable that is neither looked up nor
     * stored.
     */
    public static MusicTable convertLikedMusicToMusic(LikedMusicsTable liked) {
        MusicTable music = new MusicTable();
        music.music_id = liked.music_id;
        music.title = liked.title;
        music.type = liked.type;
        music.link = liked.link;
        music.image_url = liked.image_url;
        music.lyric_track = liked.lyric_track;
        music.views = liked.views;
        music.likes = liked.likes;
        music.artist_name = liked.artist_name;
        music.artist_image = liked.artist_image;
        music.artist_description = liked.artist_description;
        music.artist_followers = liked.artist_followers;
        music.artist_id = liked.artist_id;
        music.artist_p_id = liked.artist_p_id;
        music.followed = liked.followed;
        music.item_ids = liked.item_ids;
        return music;
    }

    /**
     * The same field copy into a new QueueTable, not stored; the queue row is tied to the music
     * row only by the shared music_id.
     */
    public static QueueTable convertMusicToQueue(MusicTable music) {
        QueueTable queue = new QueueTable();
        queue.music_id = music.music_id;
        queue.title = music.title;
        queue.type = music.type;
        queue.link = music.link;
        queue.image_url = music.image_url;
        queue.lyric_track = music.lyric_track;
        queue.views = music.views;
        queue.likes = music.likes;
        queue.artist_name = music.artist_name;
        queue.artist_image = music.artist_image;
        queue.artist_description = music.artist_description;
        queue.artist_followers = music.artist_followers;
        queue.artist_id = music.artist_id;
        queue.artist_p_id = music.artist_p_id;
        queue.followed = music.followed;
        queue.item_ids = music.item_ids;
        return queue;
    }

    public static MusicTable convertQueueToMusic(QueueTable queue) {
        MusicTable music = new MusicTable();
        music.music_id = queue.music_id;
        music.title = queue.title;
        music.type = queue.type;
        music.link = queue.link;
        music.image_url = queue.image_url;
        music.lyric_track = queue.lyric_track;
        music.views = queue.views;
        music.likes = queue.likes;
        music.artist_name = queue.artist_name;
        music.artist_image = queue.artist_image;
        music.artist_description = queue.artist_description;
        music.artist_followers = queue.artist_followers;
        music.artist_id = queue.artist_id;
        music.artist_p_id = queue.artist_p_id;
        music.followed = queue.followed;
        music.item_ids = queue.item_ids;
        return music;
    }

    /**
     * One half of an external stream link "https://unrefs.me/<owner>:<id>": the id in decimal.
     */
    public static String encodeIdandOwnerId(int id) {
        // The int is returned as plain decimal, so 1234 gives "1234" and a negative id keeps its
        // minus sign.
        return String.valueOf(id);
    }

    /**
     * The folder of the downloads of one quality: "<default storage>/<quality>", created when
     * missing. Without a stored default storage the app's external (else internal) files dir is
     * the base. The file of a track is "<folder>/<musicId>.mp3".
     */
    public static File findMusicFolder(Context context, int musicId, String quality) {
        String storage = AppController.getInstance().getSessionManager().getDefaultStorage();
        File base;
        if (storage != null && !storage.equals("")) {
            base = new File(storage);
        } else if (context.getExternalFilesDir(null) != null) {
            base = context.getExternalFilesDir(null);
        } else {
            base = context.getFilesDir();
        }
        // A null quality gives the base itself; with base B and quality "320" the result is B/320.
        File folder = new File(base, quality == null ? "" : quality);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * The file the download manager writes while a download runs ("<folder>/<musicId>.mp3.tmp"),
     * or null when there is none.
     */
    public static File findTempMusic(Context context, int musicId, String quality) {
        // findMusicFolder creates the quality folder even when no temp file exists, so this lookup
        // also makes that folder.
        File temp = new File(findMusicFolder(context, musicId, quality), musicId + ".mp3.tmp");
        return temp.exists() ? temp : null;
    }

    /**
     * Volley decodes a body without a charset as ISO-8859-1; this decodes those bytes again as
     * UTF-8. A string that holds characters above U+00FF was decoded with a real charset and is
     * returned as it is, and so is the input on any failure.
     */
    public static String fixEncoding(String response) {
        try {
            for (int i = 0; i < response.length(); i++) {
                if (response.charAt(i) > 0xff) {
                    return response;
                }
            }
            // Encoding as ISO-8859-1 restores the original bytes, one per char, which are then
            // read as UTF-8: "Ã©" (0xC3 0xA9) becomes "é". The decoder reports malformed bytes
            // instead of replacing them, so a body that really was Latin-1, such as a lone 0xE9,
            // throws and is returned unchanged. A null input also lands in the catch and comes
            // back as null.
            return StandardCharsets.UTF_8.newDecoder()
                    .decode(ByteBuffer.wrap(response.getBytes(StandardCharsets.ISO_8859_1)))
                    .toString();
        } catch (Exception e) {
            return response;
        }
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Hides the soft keyboard. With no focused view the window's token is used.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With nothing focused, the decor view still carries the window token, which is all
        // hideSoftInputFromWindow needs.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isValidEmail(CharSequence email) {
        // null and "" are rejected before the pattern runs; anything else must match Android's
        // EMAIL_ADDRESS pattern as a whole.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Opens the app's store page in the market app, or in the browser when there is none.
     */
    public static void openAppRating(Context context) {
        String packageName = context.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
