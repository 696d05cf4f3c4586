/*
 * Adds a music to one of the user's playlists on the server and mirrors the updated playlist into
 * the local ObjectBox store. execute builds an authenticated form POST with the playlist and post
 * ids and queues it. When the reply code is music_added_to_playlist, the success listener
 * overwrites the matching local MyPlayListTable row with the returned fields and then calls
 * onSuccess. Any other code, a parse failure or an HTTP error is reported through the delegate,
 * with 403 and 404 handled separately. The delegate is set at construction and may be null.
 */
package com.lorratix.android.Api;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Entities.MyPlayListTable;
import com.lorratix.android.Entities.MyPlayListTable_;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiAddMusicToPlaylist {

    public AddMusicToPlayListDelegate delegate;


    public interface AddMusicToPlayListDelegate {
        void onSuccess();

        void onInvalidToken();

        void onConnectionError();

        void onNotFound();
    }


    public ApiAddMusicToPlaylist(AddMusicToPlayListDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * playlist_id is sent as the playlist_id field and music_id as the post_id field.
     */
    public void execute(String playlist_id, String music_id) {
        String TAG = ApiAddMusicToPlaylist.class.getName();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/wp-json/app_api/v1/add_music_to_playlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optString("code", "").equals("music_added_to_playlist")) {

                        JSONObject data = object.optJSONObject("data");


                        Box<MyPlayListTable> playlistMyBox = AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class);
                        // The local row is matched on play_id equal to the id in the reply, and a
                        // missing id becomes 0. If data is absent, the call on it throws
                        // NullPointerException, and the catch turns that into onConnectionError.
                        MyPlayListTable editable = playlistMyBox.query().equal(MyPlayListTable_.play_id, data.optInt("id", 0)).build().findFirst();
                        // When the playlist is not stored locally, nothing is written, but
                        // onSuccess is still called.
                        if (editable != null) {
                            ArrayList<String> imagesList = new ArrayList<>();

                            JSONArray images = data.optJSONArray("images");
                            if (images != null && images.length() > 0) {
                                for (int i = 0; i < images.length(); i++) {
                                    imagesList.add(images.optString(i));
                                }
                            }

                            // Every field is overwritten, so a field missing from the reply
                            // becomes an empty string, or 0 for the id, instead of keeping its old
                            // value.
                            editable.play_id = data.optInt("id", 0);
                            editable.name = data.optString("name", "");
                            editable.link = data.optString("link", "");
                            editable.content = data.optString("content", "");
                            editable.type = data.optString("type_raw", "");
                            editable.musics_count = data.optString("music_count", "");
                            editable.likes = data.optString("likes", "");
                            editable.dislikes = data.optString("dislikes", "");

                            // ["x.jpg","y.jpg"] is stored as "x.jpg,y.jpg", the comma format the
                            // adapters split. An empty or missing array stores an empty string,
                            // which the adapters show as a placeholder.
                            editable.images = TextUtils.join(",", imagesList);
                            // The row came from a query and keeps its ObjectBox id, so put updates
                            // it instead of adding a new row.
                            playlistMyBox.put(editable);
                        }


                        if (delegate != null) {
                            delegate.onSuccess();
                        }

                    } else {
                        // A reply with any other code is reported in the same way as a network
                        // failure.
                        if (delegate != null) {
                            delegate.onConnectionError();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (delegate != null) {
                        delegate.onConnectionError();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 403 goes to onInvalidToken and 404 to onNotFound. Everything else, including a
                // failure with no response, is a connection error.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    if (delegate != null) {
                        delegate.onInvalidToken();
                    }
                } else if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    if (delegate != null) {
                        delegate.onNotFound();
                    }
                } else {
                    if (delegate != null) {
                        delegate.onConnectionError();
                    }
                }
            }
        }) {

            //            getHeaders
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The stored session cookie is sent as a bearer token, read each time the request
                // asks for its headers.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getSessionManager().getCOOKIE());
                return headers;
            }

            // getParams
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("playlist_id", playlist_id);
                params.put("post_id", music_id);

                return params;
            }
        };

        // Each attempt waits up to 20 s, with up to 2 retries; a backoff multiplier of 1 keeps the
        // timeout from growing.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1.0F));
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);

    }
}
