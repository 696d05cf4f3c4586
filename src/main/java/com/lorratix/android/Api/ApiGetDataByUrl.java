/*
 * Asks the server to resolve a URL into one of three kinds of item and returns that item as a
 * typed object. execute posts the URL as a form field without an auth header. The reply's
 * "data_type" chooses the branch. "music" is converted by func.convertJsonToMusic. "artist" is
 * built into an ArtistsTable. "playlist" is built into a PlayListTable and is also inserted into,
 * or merged with, the local ObjectBox PlayListTable box. onResponse receives the type string and
 * the one matching object, with the other two arguments null. Parse failures and Volley errors
 * both end in onError.
 */
package com.lorratix.android.Api;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.PlayListTable_;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetDataByUrl {
    /**
     * Receives the outcome and may be null. Each callback site checks it before calling.
     */
    public GetDataByUrlDelegate dataByUrlDelegate;

    public ApiGetDataByUrl(GetDataByUrlDelegate dataByUrlDelegate) {
        this.dataByUrlDelegate = dataByUrlDelegate;
    }

    /**
     * url is the link to resolve. It travels in the request body, while the endpoint address stays
     * fixed.
     */
    public void execute(String url) {
        String tag_json_obj = ApiGetDataByUrl.class.getName();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://media-host.example/wp-json/media_api/v1/get_data_by_url",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String type = jsonObject.optString("data_type", "");
                            // The whole top-level object is the item itself. There is no "data"
                            // wrapper, unlike the edit playlist reply.
                            if (type.equals("music")) {
                                MusicTable musicTable = func.convertJsonToMusic(jsonObject);
                                if (dataByUrlDelegate != null) {
                                    dataByUrlDelegate.onResponse(type, musicTable, null, null);
                                }
                            } else if (type.equals("artist")) {
                                // Missing numbers become 0 and missing text becomes "", so the
                                // constructor never receives null. "biography" uses optString
                                // without a default, which in Android's org.json also returns ""
                                // for a missing key.
                                ArtistsTable artistsTable = new ArtistsTable(
                                        jsonObject.optInt("id", 0),
                                        jsonObject.optInt("p_id", 0),
                                        jsonObject.optString("title", ""),
                                        jsonObject.optString("music_count", ""),
                                        jsonObject.optString("video_count", ""),
                                        jsonObject.optString("album_count", ""),
                                        jsonObject.optString("image", ""),
                                        jsonObject.optString("cover_artist_small", ""),
                                        jsonObject.optString("followers", ""),
                                        jsonObject.optString("biography"),
                                        jsonObject.optBoolean("followed", false)
                                );
                                if (dataByUrlDelegate != null) {
                                    dataByUrlDelegate.onResponse(type, null, null, artistsTable);
                                }
                            } else if (type.equals("playlist")) {
                                // The returned object keeps the images as a list. The comma-joined
                                // form is written only into an existing stored row below.
                                ArrayList<String> images = new ArrayList<>();
                                JSONArray imgs = jsonObject.optJSONArray("images");
                                if (imgs != null && imgs.length() > 0) {
                                    for (int i = 0; i < imgs.length(); i++) {
                                        images.add(imgs.optString(i));
                                    }
                                }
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
                                Box<PlayListTable> playListTableBox = AppController.getInstance().getBoxStore().boxFor(PlayListTable.class);
                                // Looks for a stored playlist with the same play_id, so a playlist
                                // resolved more than once keeps a single local row.
                                PlayListTable dbPlaylist = playListTableBox.query().equal(PlayListTable_.play_id, playListTable.play_id).build().findFirst();
                                // An existing row keeps its content and type and gets only images,
                                // name, likes, dislikes, link and musics_count refreshed. The
                                // count comes from the key "musics_count", while the edit playlist
                                // reply uses "music_count".
                                if (dbPlaylist != null) {
                                    dbPlaylist.images = TextUtils.join(",", images);
                                    dbPlaylist.name = jsonObject.optString("name", "");
                                    dbPlaylist.likes = jsonObject.optString("likes", "");
                                    dbPlaylist.dislikes = jsonObject.optString("dislikes", "");
                                    dbPlaylist.link = jsonObject.optString("link", "");
                                    dbPlaylist.musics_count = jsonObject.optString("musics_count", "");

                                    playListTableBox.put(dbPlaylist);

                                } else {


                                    // A playlist not stored yet is inserted exactly as it was
                                    // built from the reply.
                                    playListTableBox.put(playListTable);

                                }
                                if (dataByUrlDelegate != null) {
                                    // In both cases the caller gets the freshly parsed object, not
                                    // the stored row.
                                    dataByUrlDelegate.onResponse(type, null, playListTable, null);
                                }
                            }

                        } catch (Exception e) {
                            // Any exception thrown in the branches above, including a body that is
                            // not JSON, is reported as onError.
                            e.printStackTrace();
                            if (dataByUrlDelegate != null) {
                                dataByUrlDelegate.onError();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handle error
                        if(error != null && error.networkResponse != null){
                            // A 404 and every other failure both end in onError, so the caller
                            // cannot tell them apart.
                            if(error != null && error.networkResponse != null
                                    && error.networkResponse.statusCode == 404){
                                if(dataByUrlDelegate != null){
                                    dataByUrlDelegate.onError();
                                    return;
                                }
                            }
                        }
                        if (dataByUrlDelegate != null) {
                            dataByUrlDelegate.onError();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The URL is the only form field, and no Authorization header is added for this
                // call.
                params.put("url", url);
                return params;
            }
        };
        // The timeout is 12 s, and with -1 retries Volley's retry check fails at once, so there is
        // a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(
                12000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, tag_json_obj);
    }

    /**
     * onResponse receives type "music", "artist" or "playlist", and only the argument that matches
     * that type is non-null.
     */
    public interface GetDataByUrlDelegate {
        void onError();

        void onResponse(String type, MusicTable musicTable, PlayListTable playListTable, ArtistsTable artistsTable);
    }
}
