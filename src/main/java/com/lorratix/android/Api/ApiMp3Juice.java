/*
 * Searches a third-party music host by posting the query and page number, then turns its JSONP
 * reply into MusicTable rows stored in ObjectBox. Each result is matched by its numeric id. A
 * known track is reused as stored, and a new one is saved together with one download link row
 * built from its owner id and id. The list keeps the reply's order and goes to the delegate's
 * onSuccess. Parse or database failures go to onError, and transport failures go to
 * onConnectionError. A new search first cancels pending requests under this class's tag.
 */
package com.lorratix.android.Api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Entities.DownloadLinksTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.MusicTable_;
import com.lorratix.android.Interface.SearchApiDelegate;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiMp3Juice {
    public SearchApiDelegate searchDelegate;

    public ApiMp3Juice(SearchApiDelegate searchDelegate) {
        this.searchDelegate = searchDelegate;
    }

    public void execute(final String search, final String paged) {
        String tag_json_obj = ApiMp3Juice.class.getName();
        AppController.getInstance().cancelPendingRequests(tag_json_obj);
        // cancelAll drops queued requests carrying this tag, so a cancelled older search delivers
        // no reply after a newer one starts.
        AppController.getInstance().getRequestQueue().cancelAll(tag_json_obj);

        String url = "https://my-free-mp3s.com/api/search.php?callback=";

        Request<String> obj = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        // strip the JSONP wrapper "( ... );"
                        if (response.startsWith("(")) {
                            // For "({...});" the first substring drops "(" and the second drops
                            // the last two characters ");", leaving "{...}". A reply that does not
                            // start with "(" is parsed unchanged.
                            response = response.substring(1);
                            response = response.substring(0, response.length() - 2);
                        }
                        Log.e("app", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray results = jsonObject.optJSONArray("response");
                            ArrayList<MusicTable> musicTables = new ArrayList<>();

                            Box<MusicTable> musicTableBox = AppController.getInstance().getBoxStore().boxFor(MusicTable.class);
                            Box<DownloadLinksTable> downloadLinksTableBox = AppController.getInstance().getBoxStore().boxFor(DownloadLinksTable.class);

                            // A missing or empty "response" array still calls onSuccess, with an
                            // empty list; null items in the array are skipped.
                            if (results != null && results.length() > 0) {
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject item = results.optJSONObject(i);
                                    if (item != null) {
                                        // A result without "id" is looked up and stored with
                                        // music_id 0, so every such result after the first reuses
                                        // that one row.
                                        MusicTable musicTable = musicTableBox.query().equal(MusicTable_.music_id, item.optInt("id", 0)).build().findFirst();
                                        if (musicTable == null) {
                                            musicTable = new MusicTable();
                                            musicTable.music_id = item.optInt("id", 0);
                                            // The "owner_id" value is kept in artist_followers,
                                            // and the download link below reads it from there.
                                            musicTable.artist_followers = item.optInt("owner_id", 0);
                                            musicTable.artist_name = item.optString("artist", "");
                                            musicTable.title = item.optString("title", "");
                                            musicTable.type = "track";
                                            musicTableBox.put(musicTable);
                                            DownloadLinksTable downloadLinksTable = new DownloadLinksTable();
                                            // Only newly created tracks get a link row, with
                                            // quality "64"; a track that is already stored keeps
                                            // whatever links it had.
                                            downloadLinksTable.link = "https://unrefs.me/" + func.encodeIdandOwnerId(musicTable.artist_followers) + ":" + func.encodeIdandOwnerId(musicTable.music_id);
                                            downloadLinksTable.music_id = musicTable.music_id;
                                            downloadLinksTable.quality = "64";
                                            downloadLinksTableBox.put(downloadLinksTable);
                                            musicTables.add(musicTable);
                                        } else {
                                            musicTables.add(musicTable);
                                        }
                                    }
                                }
                            }

                            if (searchDelegate != null) {
                                // Only the second argument is filled; the first and third are
                                // passed as null.
                                searchDelegate.onSuccess(null, musicTables, null);
                            }

                        } catch (Exception e) {
                            // A parse or database failure is reported to the delegate as an error.
                            e.printStackTrace();
                            if (searchDelegate != null) {
                                // The delegate receives this fixed user-facing string, not the
                                // exception text.
                                searchDelegate.onError("خطا در خواندن اطلاعات");
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (searchDelegate != null) {
                    searchDelegate.onConnectionError();
                }
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("q", search);
                params.put("paged", paged);
                return params;
            }
        };
        // The timeout is 12 s. A negative retry count means Volley makes a single attempt.
        obj.setRetryPolicy(new DefaultRetryPolicy(12000, -1, 1));
        AppController.getInstance().addToRequestQueue(obj, tag_json_obj);
    }
}
