/*
 * Posts a like action for one playlist, sending playlist_id and type as form parameters plus a
 * bearer token from the session manager. When the reply's code is playlist_liked, the playlist
 * object in data refreshes the matching MyPlayListTable row if one already exists. No row is
 * created otherwise, and onSuccess follows either way. HTTP 403 gives onInvalidToken; any other
 * code, exception or network error gives onConnectionError.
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
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiLikePlaylist {
    public LikeApiDelegate delegate;

    public ApiLikePlaylist(LikeApiDelegate delegate){
        this.delegate = delegate;
    }

    /**
     * type is forwarded unchanged as the type parameter; this class does not check its value.
     */
    public void execute(int playlistId, String type){
        String cacheTag = ApiLikePlaylist.class.getName();
        StringRequest request = new StringRequest(Request.Method.POST, "https://streaming.example/wp-json/app_api/v1/like_playlist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.optString("code", "");
                            // Any other code, including a missing one read as "", is reported as a
                            // connection error even though the request itself succeeded.
                            if(code.equals("playlist_liked")) {
                                JSONObject item = object.optJSONObject("data");
                                BoxStore boxStore = AppController.getInstance().getBoxStore();
                                Box<MyPlayListTable> myPlayListBox = boxStore.boxFor(MyPlayListTable.class);
                                MyPlayListTable currentPlayList = myPlayListBox.query()
                                        .equal(MyPlayListTable_.play_id, item.optInt("id", 0))
                                        .build().findFirst();
                                // Only a playlist already stored locally is updated. Liking one
                                // that is not in the box changes nothing locally.
                                if (currentPlayList != null) {
                                    ArrayList<String> images = new ArrayList<>();
                                    JSONArray imageArray = item.optJSONArray("images");
                                    if (imageArray != null && imageArray.length() > 0) {
                                        for (int j = 0; j < imageArray.length(); j++) {
                                            images.add(imageArray.optString(j));
                                        }
                                    }
                                    // play_id is set to the same id the row was found by, so its
                                    // value does not change.
                                    currentPlayList.play_id = item.optInt("id", 0);
                                    currentPlayList.name = item.optString("name", "");
                                    currentPlayList.link = item.optString("link", "");
                                    currentPlayList.content = item.optString("content", "");
                                    currentPlayList.type = item.optString("type_raw", "");
                                    currentPlayList.musics_count = item.optString("music_count", "");
                                    currentPlayList.likes = item.optString("likes", "");
                                    currentPlayList.dislikes = item.optString("dislikes", "");
                                    currentPlayList.images = TextUtils.join(",", images);
                                    // put on the found entity keeps its ObjectBox id, so it
                                    // updates the row in place.
                                    myPlayListBox.put(currentPlayList);
                                }
                                // This is reached whether or not a local row existed.
                                if(delegate != null)
                                    delegate.onSuccess();
                            }
                            else{
                                if(delegate != null)
                                    delegate.onConnectionError();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(delegate != null)
                                delegate.onConnectionError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 403 is mapped to onInvalidToken, and the early return keeps
                        // onConnectionError from also firing.
                        if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 403){
                            if (delegate != null)
                                delegate.onInvalidToken();
                            return;
                        }
                        if (delegate != null)
                            delegate.onConnectionError();
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read from the session manager each time Volley builds the headers.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getSessionManager().getCOOKIE());
                return headers;
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as a URL-encoded POST body, so a playlistId of 42 is sent as
                // "42".
                Map<String, String> params = new HashMap<>();
                params.put("playlist_id", "" + playlistId);
                params.put("type", type);
                return params;
            }
        };
                // The timeout is 12 s, and with -1 retries Volley makes no second attempt.
                request.setRetryPolicy(new DefaultRetryPolicy(12000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(request, cacheTag);
            }


            /**
             * onSuccess means the server confirmed the like, onInvalidToken means HTTP 403, and
             * onConnectionError covers every other outcome.
             */
            public interface LikeApiDelegate {
                void onInvalidToken();
                void onConnectionError();
                void onSuccess();
            }
}
