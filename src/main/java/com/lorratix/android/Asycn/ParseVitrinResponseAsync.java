/*
 * Rebuilds the stored display sections, kept as VitrinTable rows, from a JSON array response on a
 * background thread, with one row per array entry. A non-empty response first deletes every
 * existing VitrinTable row, then writes each section with its filter, limit, title, type, order,
 * comma-joined category ids and a comma-joined list of item ids. Depending on the section type,
 * item ids come from music entries, playlists are upserted into PlayListTable by play_id, or
 * PlayListCategoriesTable is wiped and refilled. SimpleApiDelegate gets onSuccess after all
 * sections are written, onNoResults for an empty array, and onError on any exception.
 */
package com.lorratix.android.Asycn;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.PlayListCategoriesTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.PlayListTable_;
import com.lorratix.android.Entities.VitrinTable;
import com.lorratix.android.Interface.SimpleApiDelegate;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.QueryHelper;

public class ParseVitrinResponseAsync extends AsyncTask<String, Void, Integer> {

    public SimpleApiDelegate vitrinDelegate;
    public Box<VitrinTable> vitrinBox;
    public Box<PlayListTable> playListBox;
    public String json;

    /**
     * Both boxes are fetched here, on the calling thread, before doInBackground uses them.
     */
    public ParseVitrinResponseAsync(SimpleApiDelegate vitrinDelegate, String json) {
        this.vitrinDelegate = vitrinDelegate;
        vitrinBox = QueryHelper.boxFor(VitrinTable.class);
        playListBox = QueryHelper.boxFor(PlayListTable.class);
        this.json = json;
    }

    /**
     * Runs on the worker thread, and all delegate callbacks fire from it.
     */
    @Override
    public Integer doInBackground(String... strings) {
        try {
            JSONArray vitrinArray = new JSONArray(json);
            if (vitrinArray.length() > 0) {
                // Old sections are removed only once the response is known to be non-empty, so an
                // empty array leaves the stored sections untouched. The delete and the puts below
                // are separate calls, so an exception partway through leaves the old rows gone and
                // the earlier new sections stored before onError runs.
                vitrinBox.query().build().remove();
                for (int i = 0; i < vitrinArray.length(); i++) {
                    JSONObject jObj = vitrinArray.optJSONObject(i);
                    JSONArray category = jObj.optJSONArray("cat_id");
                    ArrayList<String> categories = new ArrayList<>();
                    if (category != null) {
                        if (category.length() > 0) {
                            for (int j = 0; j < category.length(); j++) {
                                // Each id becomes a string, and optInt gives 0 for a non-numeric
                                // entry, so [3, 7] becomes "3,7" and ["x"] becomes "0".
                                categories.add(category.optInt(j) + "");
                            }
                        }
                    }
                    // Stays empty when cat_id is absent or empty.
                    String cat = "";
                    if (categories.size() > 0) {
                        cat = TextUtils.join(",", categories);
                    }

                    VitrinTable vitrinTable = new VitrinTable();
                    vitrinTable.filter = jObj.optString("filter", "");
                    vitrinTable.limit = jObj.optString("limit", "");
                    vitrinTable.title = jObj.optString("title", "");
                    vitrinTable.vitrin_type = jObj.optString("type", "");
                    vitrinTable.order = jObj.optString("order", "");
                    vitrinTable.category = cat;
                    JSONArray items = jObj.optJSONArray("items");
                    String currentItems = "";
                    // Type names must match exactly. Any other type, or a missing or empty items
                    // array, leaves the section's items as an empty string.
                    if (items != null && items.length() > 0 && (vitrinTable.vitrin_type.equals("music") || vitrinTable.vitrin_type.equals("musiclist"))) {
                        for (int j = 0; j < items.length(); j++) {
                            MusicTable musicTable = func.convertJsonToMusic(items.optJSONObject(j));
                            if (musicTable != null) {
                                // Only the music_id of each converted item is kept. Ids are
                                // collected with a leading comma, so 12 then 40 gives ",12,40",
                                // which substring(1) below trims to "12,40".
                                currentItems += "," + musicTable.music_id;
                            }
                        }

                        if (currentItems.length() > 0) {
                            currentItems = currentItems.substring(1);
                        }

                    } else if (items != null && items.length() > 0 && vitrinTable.vitrin_type.equals("playlists")) {
                        currentItems = "";
                        for (int k = 0; k < items.length(); k++) {
                            JSONObject jsonObject = items.optJSONObject(k);

                            ArrayList<String> images = new ArrayList<>();

                            JSONArray imageJsonArray = jsonObject.optJSONArray("images");
                            if (imageJsonArray != null) {
                                if (imageJsonArray.length() > 0) {
                                    for (int s = 0; s < imageJsonArray.length(); s++) {
                                        images.add(imageJsonArray.optString(s));
                                    }
                                }
                            }

                            // The id is recorded before the upsert, and a missing id is recorded
                            // as 0.
                            currentItems += "," + jsonObject.optInt("id", 0);

                            PlayListTable playListTable = playListBox.query().equal(PlayListTable_.play_id
                                    , jsonObject.optInt("id", 0)).build().findFirst();
                            // An existing playlist is updated in place so put keeps its row;
                            // otherwise a new one is inserted. The field mapping matches the one
                            // the search parser uses for playlists.
                            if (playListTable != null) {
                                playListTable.name = jsonObject.optString("name", "");
                                playListTable.content = jsonObject.optString("content", "");
                                playListTable.musics_count = jsonObject.optString("musics_count", "");
                                playListTable.images = TextUtils.join(",", images);
                                playListTable.link = jsonObject.optString("link", "");
                                playListTable.type = jsonObject.optString("type_raw", "");
                                playListTable.likes = jsonObject.optString("likes", "");
                                playListTable.dislikes = jsonObject.optString("dislikes", "");
                                playListBox.put(playListTable);
                            } else {
                                playListTable = new PlayListTable(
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

                                playListBox.put(playListTable);
                            }
                        }

                        if (currentItems.length() > 0) {
                            currentItems = currentItems.substring(1);
                        }
                    } else if (items != null && items.length() > 0 && vitrinTable.vitrin_type.equals("playlistcat")) {
                        // The whole categories table is cleared for each playlistcat section that
                        // has items, so if two such sections arrive only the last one's categories
                        // remain. This section's items string stays empty.
                        Box<PlayListCategoriesTable> box = AppController.getInstance().getBoxStore().boxFor(PlayListCategoriesTable.class);
                        box.query().build().remove();
                        for (int s = 0; s < items.length(); s++) {
                            JSONObject jsonObject = items.optJSONObject(s);

                            // name uses optString without a default, which still gives an empty
                            // string when the key is missing.
                            PlayListCategoriesTable catTable = new PlayListCategoriesTable(
                                    jsonObject.optInt("id", 0),
                                    jsonObject.optString("name"),
                                    jsonObject.optString("image", "")
                            );

                            box.put(catTable);
                        }
                    }

                    // Written for every section, including those whose items stayed empty.
                    vitrinTable.items = currentItems;
                    vitrinBox.put(vitrinTable);
                }
                // Called once, after every section has been written.
                if (vitrinDelegate != null) {
                    vitrinDelegate.onSuccess();
                }
            } else {
                if (vitrinDelegate != null) {
                    vitrinDelegate.onNoResults();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (vitrinDelegate != null) {
                vitrinDelegate.onError("خطا در خواندن اطلاعات");
            }
        }
        return null;
    }
}
