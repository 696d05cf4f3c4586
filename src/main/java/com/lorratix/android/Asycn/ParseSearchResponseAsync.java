/*
 * Turns a search response into playlists, music items and artists on a background thread and
 * reports them to SearchApiDelegate. Playlists are also saved in the ObjectBox store: each one is
 * looked up by play_id and either updated in place or inserted, and the stored or new object is
 * what goes into the result. Music entries come from func.convertJsonToMusic, and artists are
 * built straight from JSON without being stored. The delegate gets onSuccess if any of the three
 * lists has entries, onNoResults if all are empty, and onError with a fixed message on any
 * exception.
 */
package com.lorratix.android.Asycn;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.PlayListTable_;
import com.lorratix.android.Interface.SearchApiDelegate;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseSearchResponseAsync extends AsyncTask<String, Void, Integer> {

    public SearchApiDelegate searchDelegate;
    public String json;

    public ParseSearchResponseAsync(SearchApiDelegate searchDelegate, String json) {
        this.searchDelegate = searchDelegate;
        this.json = json;
    }

    /**
     * Runs on the worker thread, and every delegate call below is made from it, not from the main
     * thread.
     */
    @Override
    public Integer doInBackground(String... strings) {
        try {
            JSONObject responseObj = new JSONObject(json);
            JSONArray playLists = responseObj.optJSONArray("playlist");
            JSONArray musicItems = responseObj.optJSONArray("music");
            JSONArray artistItems = responseObj.optJSONArray("artist");

            ArrayList<PlayListTable> playListTables = new ArrayList<>();
            ArrayList<MusicTable> musicTables = new ArrayList<>();
            ArrayList<ArtistsTable> artistsTables = new ArrayList<>();

            Box<PlayListTable> box = AppController.getInstance().getBoxStore().boxFor(PlayListTable.class);

            if (playLists != null) {
                if (playLists.length() > 0) {
                    for (int i = 0; i < playLists.length(); i++) {

                        ArrayList<String> images = new ArrayList<>();

                        // optJSONObject returns null for an entry that is not an object, and the
                        // next line then throws, which sends the whole parse to the catch and
                        // onError.
                        JSONObject jsonObject = playLists.optJSONObject(i);

                        JSONArray imageJsonArray = jsonObject.optJSONArray("images");
                        if (imageJsonArray != null) {
                            if (imageJsonArray.length() > 0) {
                                for (int k = 0; k < imageJsonArray.length(); k++) {
                                    images.add(imageJsonArray.optString(k));
                                }
                            }
                        }

                        // Built before the lookup below, and kept only when no stored playlist has
                        // this id.
                        PlayListTable playListTable = new PlayListTable(
                                jsonObject.optInt("id", 0),
                                jsonObject.optString("name", ""),
                                jsonObject.optString("musics_count", ""),
                                images,
                                jsonObject.optString("link", ""),
                                jsonObject.optString("content", ""),
                                jsonObject.optString("type_raw", ""),
                                jsonObject.optString("likes", ""),
                                jsonObject.optString("dislikes", "")
                        );

                        // A missing id becomes 0 in this lookup, so every playlist without an id
                        // matches whatever stored row has play_id 0.
                        PlayListTable storedPlayListTable = box.query().equal(PlayListTable_.play_id
                                , jsonObject.optInt("id", 0)).build().findFirst();
                        // Updating the stored object keeps its ObjectBox id, so put rewrites that
                        // row instead of adding a duplicate. Images are stored as one comma-joined
                        // string, so [a.jpg, b.jpg] becomes "a.jpg,b.jpg".
                        if (storedPlayListTable != null) {
                            storedPlayListTable.name = jsonObject.optString("name", "");
                            storedPlayListTable.content = jsonObject.optString("content", "");
                            storedPlayListTable.musics_count = jsonObject.optString("musics_count", "");
                            storedPlayListTable.images = TextUtils.join(",", images);
                            storedPlayListTable.link = jsonObject.optString("link", "");
                            storedPlayListTable.type = jsonObject.optString("type_raw", "");
                            storedPlayListTable.likes = jsonObject.optString("likes", "");
                            storedPlayListTable.dislikes = jsonObject.optString("dislikes", "");
                            box.put(storedPlayListTable);

                            playListTables.add(storedPlayListTable);
                        } else {
                            box.put(playListTable);
                            playListTables.add(playListTable);
                        }

                    }
                }
            }

            if (musicItems != null) {
                if (musicItems.length() > 0) {
                    for (int i = 0; i < musicItems.length(); i++) {
                        MusicTable musicTable = func.convertJsonToMusic(musicItems.optJSONObject(i));
                        if (musicTable != null) {
                            musicTables.add(musicTable);

                        }
                    }
                }
            }

            if (artistItems != null) {
                if (artistItems.length() > 0) {
                    for (int i = 0; i < artistItems.length(); i++) {
                        JSONObject jObj = artistItems.optJSONObject(i);
                        // Artists are only returned, not saved. biography uses optString without a
                        // default, which still gives an empty string when the key is absent, and
                        // followed defaults to false.
                        ArtistsTable artistsTable = new ArtistsTable(
                                jObj.optInt("id", 0),
                                jObj.optInt("p_id", 0),
                                jObj.optString("title", ""),
                                jObj.optString("music_count", ""),
                                jObj.optString("video_count", ""),
                                jObj.optString("album_count", ""),
                                jObj.optString("image", ""),
                                jObj.optString("cover_artist_small", ""),
                                jObj.optString("followers", ""),
                                jObj.optString("biography"),
                                jObj.optBoolean("followed", false));

                        artistsTables.add(artistsTable);
                    }
                }
            }

            if (searchDelegate != null) {
                // A single hit in any list is enough for onSuccess. For example, 0 playlists, 2
                // tracks and 0 artists still reports success, passing two empty lists.
                if (playListTables.size() > 0 || musicTables.size() > 0 || artistsTables.size() > 0) {
                    searchDelegate.onSuccess(playListTables, musicTables, artistsTables);
                } else {
                    searchDelegate.onNoResults();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (searchDelegate != null) {
                searchDelegate.onError("خطا در خواندن اطلاعات");
            }
        }
        return null;
    }
}
