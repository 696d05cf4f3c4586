/*
 * Loads up to 50 songs of one playlist by id, returns them to a GetPlayListItemsDelegate, and
 * records their ids on the local PlayListTable row for that playlist. execute queues an
 * unauthenticated Volley GET. The response listener parses the items array, writes the id list and
 * then calls onSuccess. The error listener maps a 404 to onNoResults and every other failure to
 * onConnectionError.
 */
package com.lorratix.android.Api;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.PlayListTable_;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetPlaylistItems {

    public GetPlayListItemsDelegate playListItemsDelegate;

    public ApiGetPlaylistItems(GetPlayListItemsDelegate listener) {
        this.playListItemsDelegate = listener;
    }

    /**
     * play_id is final because the anonymous listener reads it later to find the matching playlist
     * row.
     */
    public void execute(final int play_id) {

        String tag_string_req = ApiGetPlaylistItems.class.getName();
        String url = "https://api.example/wp-json/app_api/v1/vitrinplaylistmusics?limit=50&playid=" + play_id;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String body) {
                try {
                    ArrayList<MusicTable> musicTables = new ArrayList<>();

                    body = func.fixEncoding(body);
                    JSONObject response = new JSONObject(body);

                    JSONArray arr = response.optJSONArray("items");

                    // A missing items key and an empty array both lead to onNoResults, with the
                    // stored playlist left untouched.
                    if (arr != null && arr.length() > 0) {

                        ArrayList<String> item_ids = new ArrayList<>();

                        for (int i = 0; i < arr.length(); i++) {
                            MusicTable musicTable = func.convertJsonToMusic(arr.optJSONObject(i));
                            // Items that fail conversion are left out of both the returned list
                            // and the saved ids, so the two keep the same order and length.
                            if (musicTable != null) {
                                musicTables.add(musicTable);
                                item_ids.add(musicTable.music_id + "");
                            }
                        }

                        // save song ids into playlist
                        Box<PlayListTable> playListTableBox = AppController.getInstance().getBoxStore()
                                .boxFor(PlayListTable.class);

                        // Only the first row with this play_id is read and updated.
                        PlayListTable playListTable = playListTableBox.query()
                                .equal(PlayListTable_.play_id, play_id)
                                .build().findFirst();

                        // If the playlist has no local row, the ids are saved nowhere, yet
                        // onSuccess still receives the songs.
                        if (playListTable != null) {
                            // The ids are stored as a comma-joined string, so songs with ids 7 and
                            // 12 give "7,12"; this replaces the earlier list rather than adding to
                            // it.
                            playListTable.item_ids = TextUtils.join(",", item_ids);
                            playListTableBox.put(playListTable);
                        }

                        if (playListItemsDelegate != null)
                            playListItemsDelegate.onSuccess(musicTables);

                    } else {

                        if (playListItemsDelegate != null)
                            playListItemsDelegate.onNoResults();

                    }


                } catch (Exception e) {
                    // A body that fails to parse, or a database error, reports onConnectionError,
                    // even though the network call itself succeeded.
                    e.printStackTrace();
                    if (playListItemsDelegate != null)
                        playListItemsDelegate.onConnectionError();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A 404 is read as an empty playlist; timeouts and other statuses report
                // onConnectionError.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404
                        && playListItemsDelegate != null) {
                    playListItemsDelegate.onNoResults();
                    return;
                }
                if (playListItemsDelegate != null)
                    playListItemsDelegate.onConnectionError();
            }
        });

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(12000, -1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    public interface GetPlayListItemsDelegate {
        void onSuccess(List<MusicTable> musicTables);

        void onNoResults();

        void onConnectionError();
    }
}
