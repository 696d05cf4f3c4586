/*
 * Creates a playlist on the server and stores the returned playlist locally. execute posts the
 * name and type with the session token. When the reply code is playlist_created, the listener
 * builds a new MyPlayListTable from the reply data, saves it in ObjectBox and passes the new id to
 * onSuccess. Any other reply, a parse failure or an HTTP error other than 403 reaches
 * onConnectionError, and 403 reaches onInvalidToken.
 */
package com.lorratix.android.Api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Entities.MyPlayListTable;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiAddPlaylist {

    public AddPlaylistDelegate delegate;


    public interface AddPlaylistDelegate {
        void onSuccess(int playlist_id);

        void onInvalidToken();

        void onConnectionError();
    }


    public ApiAddPlaylist(AddPlaylistDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * playlistName and playlistType are sent unchanged as the name and type form fields.
     */
    public void execute(String playlistName, String playlistType) {
        String TAG = ApiAddPlaylist.class.getName();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/wp-json/app_api/v1/add_playlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject object = new JSONObject(response);
                    if (object.optString("code", "").equals("playlist_created")) {
                        JSONObject data = object.optJSONObject("data");

                        // A new entity has no local id, so put inserts a new row instead of
                        // updating one with the same play_id.
                        MyPlayListTable pl = new MyPlayListTable();
                        pl.play_id = data.optInt("id", 0);
                        pl.name = data.optString("name", "");
                        pl.link = data.optString("link", "");
                        pl.content = data.optString("content", "");
                        pl.type = data.optString("type_raw", "");
                        pl.musics_count = data.optString("music_count", "");
                        pl.likes = data.optString("likes", "");
                        pl.dislikes = data.optString("dislikes", "");
                        Box<MyPlayListTable> playlistMyBox = AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class);
                        playlistMyBox.put(pl);

                        if (delegate != null) {
                            // The id is read from data again, so a reply without it gives 0 both
                            // in the stored row and in the callback.
                            delegate.onSuccess(data.optInt("id", 0));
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
                // Only 403 is handled separately; 404 and failures without a response all count as
                // connection errors.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    if (delegate != null) {
                        delegate.onInvalidToken();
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

                params.put("name", playlistName);
                params.put("type", playlistType);

                return params;
            }
        };

        // Each attempt waits up to 20 s, with up to 2 retries and no growth of the timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1.0F));
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);

    }
}
