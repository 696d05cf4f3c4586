/*
 * Sends an authenticated GET for the user's liked playlists. For each returned object it either
 * refreshes the PlayListTable row with the same play_id or inserts a new one, and it adds the id
 * to LikedPlayListIdsTable when no row has it yet. Rows are only added or changed here, never
 * removed, so playlists unliked on the server stay in both tables. The delegate hears only the
 * outcome: onSuccess after the whole page is stored, onNoResults for an empty or missing items
 * array or a 404, and onConnectionError for parse, storage or network failures.
 */
package com.lorratix.android.Api;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Entities.LikedPlayListIdsTable;
import com.lorratix.android.Entities.LikedPlayListIdsTable_;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.PlayListTable_;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.QueryHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of the user's liked playlists, upserts them into PlayListTable and marks each as
 * followed in LikedPlayListIdsTable, the tables LikedPlaylistsFragment and PlaylistFragment read.
 */
public class ApiGetUserLikedPlaylists {

    /**
     * Receives one callback per finished request; when it is null, results are still stored but
     * nobody is told.
     */
    public GetUserPlaylistsDelegate userPlaylistsDelegate;

    public ApiGetUserLikedPlaylists(GetUserPlaylistsDelegate listener) {
        this.userPlaylistsDelegate = listener;
    }

    /**
     * query must not be null; pass "" for no category filter. The argument page is sent as the
     * page number, while the page size stays 50.
     */
    public void execute(int page, String query) {

        String tag_string_req = ApiGetUserLikedPlaylists.class.getName();
        String url = "https://api.example/wp-json/app_api/v1/get_user_liked_playlists?limit=50&paged=" + page;

        // For example, page 2 with "rock" gives a URL ending in &paged=2&category=rock.
        if (!query.equals(""))
            url += "&category=" + query;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String body) {
                try {

                    body = func.fixEncoding(body);

                    JSONObject response = new JSONObject(body);

                    Box<PlayListTable> playListTableBox = AppController.getInstance().getBoxStore()
                            .boxFor(PlayListTable.class);

                    JSONArray arr = response.optJSONArray("items");

                    if (arr != null && arr.length() > 0) {

                        for (int i = 0; i < arr.length(); i++) {
                            // optJSONObject returns null for a non-object entry, and the optInt
                            // call below then throws; that aborts the page and reports
                            // onConnectionError, with earlier entries already stored.
                            JSONObject object = arr.optJSONObject(i);

                            //playlist
                            PlayListTable playListTable = playListTableBox.query()
                                    .equal(PlayListTable_.play_id, object.optInt("id", 0))
                                    .build()
                                    .findFirst();

                            // update
                            if (playListTable != null) {
                                // Image URLs are collected from the images array; a missing or
                                // empty array gives an empty list.
                                ArrayList<String> images = new ArrayList<>();

                                JSONArray imagesArray = object.optJSONArray("images");
                                if (imagesArray != null && imagesArray.length() > 0)
                                    for (int j = 0; j < imagesArray.length(); j++)
                                        images.add(imagesArray.optString(j));

                                playListTable.name = object.optString("name", "");
                                playListTable.content = object.optString("content", "");
                                playListTable.musics_count = object.optString("musics_count", "");
                                // The images are stored as one comma-joined string, so two images
                                // a and b give "a,b" and no images give "".
                                playListTable.images = TextUtils.join(",", images);
                                playListTable.link = object.optString("link", "");
                                playListTable.type = object.optString("type_raw", "");
                                playListTable.likes = object.optString("likes", "");
                                playListTable.dislikes = object.optString("dislikes", "");
                                // Calling put on a row read from the box overwrites that row
                                // rather than adding a new one; fields not set above, such as
                                // item_ids, keep their old values.
                                playListTableBox.put(playListTable);
                            } else {
                                // This collects the images the same way as the update branch, but
                                // here the list is passed to the constructor as it is.
                                ArrayList<String> images = new ArrayList<>();

                                JSONArray imagesArray = object.optJSONArray("images");
                                if (imagesArray != null && imagesArray.length() > 0)
                                    for (int j = 0; j < imagesArray.length(); j++)
                                        images.add(imagesArray.optString(j));

                                //insert
                                PlayListTable table = new PlayListTable(
                                        object.optInt("id", 0),
                                        object.optString("name", ""),
                                        object.optString("musics_count", ""),
                                        images,
                                        object.optString("link", ""),
                                        object.optString("content", ""),
                                        object.optString("type_raw", ""),
                                        object.optString("likes", ""),
                                        object.optString("dislikes", ""));
                                // A new row gets the same JSON fields as an update, passed in this
                                // order: id, name, musics_count, images, link, content, type_raw,
                                // likes, dislikes.
                                playListTableBox.put(table);
                            }
                            // Every playlist from this endpoint is followed.
                            if (QueryHelper.findFirstEqual(AppController.getInstance().getBoxStore().boxFor(LikedPlayListIdsTable.class).query(), LikedPlayListIdsTable_.play_id, object.optInt("id", 0)) == null)
                                AppController.getInstance().getBoxStore().boxFor(LikedPlayListIdsTable.class).put(new LikedPlayListIdsTable(object.optInt("id", 0)));
                        }

                        // onSuccess carries no data, so the page has to be read from the two
                        // tables; because an id is marked liked only when it is missing, fetching
                        // the same page twice adds no duplicate marks.
                        if (userPlaylistsDelegate != null)
                            userPlaylistsDelegate.onSuccess();

                    } else {

                        // A missing or empty items array leaves both tables as they were.
                        if (userPlaylistsDelegate != null)
                            userPlaylistsDelegate.onNoResults();

                    }


                } catch (Exception e) {
                    // This is reached on a non-JSON body, a non-object entry or a storage error;
                    // entries stored before the failure remain.
                    e.printStackTrace();
                    if (userPlaylistsDelegate != null)
                        userPlaylistsDelegate.onConnectionError();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a 404 maps to onNoResults; unlike ApiGetLikedMusics, a 403 gets no separate
                // callback and reports onConnectionError.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404
                        && userPlaylistsDelegate != null) {
                    userPlaylistsDelegate.onNoResults();
                    return;
                }
                if (userPlaylistsDelegate != null)
                    userPlaylistsDelegate.onConnectionError();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read from the session manager's getCOOKIE() when Volley builds the
                // request headers.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getSessionManager().getCOOKIE());
                return headers;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(12000, -1, 1.0f));
        // Each attempt has a 12-second timeout, and there are no retries; the request is tagged
        // with the class name in the shared queue.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * onSuccess takes no list because the results go to the database, not to the caller.
     */
    public interface GetUserPlaylistsDelegate {
        void onSuccess();

        void onNoResults();

        void onConnectionError();
    }
}
