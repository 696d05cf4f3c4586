/*
 * execute sends the playlist id and music id as an authenticated form POST and queues it. The
 * response listener checks the reply code, updates only musics_count of the stored MyPlayListTable
 * whose play_id matches data.id, and then calls onSuccess. Replies with any other code, and bodies
 * that fail to parse, go to onConnectionError; HTTP 403 and 404 go to onInvalidToken and
 * onNotFound. The stored images and other fields of the row stay as they were.
 */
package com.lorratix.android.Api;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server to remove a music from a playlist. On the expected response code, it refreshes the
 * track count of the local playlist row matching the returned id.
 */
public class ApiDeleteMusicFromPlaylist {

    public DeleteMusicFromPlayListDelegate delegate;


    public interface DeleteMusicFromPlayListDelegate {
        void onSuccess();

        void onInvalidToken();

        void onConnectionError();

        void onNotFound();
    }


    public ApiDeleteMusicFromPlaylist(DeleteMusicFromPlayListDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * music_id is sent as post_id, the same field name ApiAddMusicToPlaylist uses.
     */
    public void execute(String playlist_id, String music_id) {
        String TAG = ApiDeleteMusicFromPlaylist.class.getName();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/wp-json/app_api/v1/delete_music_from_playlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optString("code", "").equals("music_added_to_playlist")) {

                        JSONObject data = object.optJSONObject("data");

                        Box<MyPlayListTable> playlistMyBox = AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class);
                        // data.id is read with a default of 0. A reply without data throws here
                        // and ends in onConnectionError through the catch.
                        MyPlayListTable editable = playlistMyBox.query().equal(MyPlayListTable_.play_id, data.optInt("id", 0)).build().findFirst();
                        if (editable != null) {
                            // The playlist row stays; only its track count follows the reply.
                            editable.musics_count = data.optString("music_count", "");
                            // The queried row keeps its ObjectBox id, so put updates it in place.
                            playlistMyBox.put(editable);
                        }

                        // onSuccess fires even when no local row matched, so it does not show
                        // whether the stored row changed.
                        if (delegate != null) {
                            delegate.onSuccess();
                        }

                    } else {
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
                // 403 goes to onInvalidToken and 404 to onNotFound. All other failures are
                // connection errors.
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

        // Same timeout and retry settings as the other playlist calls: up to 20 s per attempt and
        // 2 retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1.0F));
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);

    }
}
