/*
 * Fetches one page of the signed-in user's playlists, twenty per page, sending a bearer token from
 * the session manager, and mirrors each returned item into two ObjectBox boxes before reporting
 * back. Inside onResponse every item is upserted by its id into MyPlayListTable and into
 * PlayListTable. Only the MyPlayListTable rows are collected and passed to the delegate's
 * onSuccess, in server order. An empty or missing items array, HTTP 404, HTTP 401 and any other
 * failure each map to one delegate callback, and every callback is guarded by a null check on the
 * public delegate field.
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
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.PlayListTable_;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetUserPlaylists {
    /**
     * Receives one callback per completed request and may be null. Each listener reads this field
     * when the response arrives, not when execute is called.
     */
    public GetUserPlaylistsDelegate delegate;

    public ApiGetUserPlaylists(GetUserPlaylistsDelegate delegate){
        this.delegate = delegate;
    }

    public void execute(int page){
        String cacheTag = ApiGetUserPlaylists.class.getName();
        // page is appended unchanged, so page 3 requests limit=20&paged=3; no bounds check is made
        // here.
        String path = "https://streaming.example/wp-json/app_api/v1/get_user_playlists?limit=20&paged=" + page;
        StringRequest request = new StringRequest(Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The raw body goes through func.fixEncoding before parsing. Any parse
                            // or database exception below is caught at the end and reported as a
                            // connection error, not as no results.
                            String fixedResponse = func.fixEncoding(response);
                            JSONObject res = new JSONObject(fixedResponse);

                            BoxStore boxStore = AppController.getInstance().getBoxStore();
                            Box<MyPlayListTable> myPlayListBox = boxStore.boxFor(MyPlayListTable.class);
                            Box<PlayListTable> playListBox = boxStore.boxFor(PlayListTable.class);
                            JSONArray jsonArray = res.optJSONArray("items");
                            ArrayList<MyPlayListTable> myPlayList = new ArrayList<>();
                            // A missing items key and an empty array both lead to onNoResults, so
                            // the delegate never gets onSuccess with an empty list.
                            if(jsonArray != null && jsonArray.length() > 0){
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.optJSONObject(i);
                                    // Both lookups use the item's id, with 0 when the key is
                                    // absent, and take the first match, so only that row is
                                    // updated if several share one play_id.
                                    MyPlayListTable currentMyPlayList = myPlayListBox.query()
                                            .equal(MyPlayListTable_.play_id, item.optInt("id", 0))
                                            .build().findFirst();

                                    PlayListTable currentPlaylist = playListBox.query()
                                            .equal(PlayListTable_.play_id, item.optInt("id", 0))
                                            .build().findFirst();


                                    // Image strings are collected in array order. For existing
                                    // rows they are stored joined by commas, so ["a.jpg","b.jpg"]
                                    // becomes "a.jpg,b.jpg". New rows receive the list itself
                                    // through the constructor.
                                    ArrayList<String> images = new ArrayList<>();
                                    JSONArray imageArray = item.optJSONArray("images");
                                    if(imageArray != null && imageArray.length() > 0){
                                        for (int j = 0; j < imageArray.length(); j++) {
                                            images.add(imageArray.optString(j));
                                        }
                                    }
                                    // For an existing row, every synced field is overwritten, with
                                    // "" for missing keys. The found object keeps its ObjectBox
                                    // id, so put updates it in place.
                                    if(currentMyPlayList != null){
                                        currentMyPlayList.name = item.optString("name", "");
                                        currentMyPlayList.content = item.optString("content", "");
                                        currentMyPlayList.musics_count = item.optString("musics_count", "");
                                        currentMyPlayList.images = TextUtils.join(",", images);
                                        currentMyPlayList.link = item.optString("link", "");
                                        currentMyPlayList.type = item.optString("type_raw", "");
                                        currentMyPlayList.likes = item.optString("likes", "");
                                        currentMyPlayList.dislikes = item.optString("dislikes", "");

                                        myPlayListBox.put(currentMyPlayList);

                                        myPlayList.add(currentMyPlayList);
                                    }
                                    else{
                                        // With no local row yet, a new entity is built from the
                                        // item and put stores it as a new row.
                                        MyPlayListTable newMyPlayList = new MyPlayListTable(
                                                item.optInt("id", 0),
                                                item.optString("name", ""),
                                                item.optString("musics_count", ""),
                                                images,
                                                item.optString("link", ""),
                                                item.optString("content", ""),
                                                item.optString("type_raw", ""),
                                                item.optString("likes", ""),
                                                item.optString("dislikes", ""));
                                        myPlayListBox.put(newMyPlayList);
                                        myPlayList.add(newMyPlayList);
                                    }

                                    // PlayListTable gets the same upsert, but its rows are only
                                    // stored, not added to the list sent to the delegate.
                                    if(currentPlaylist != null){
                                        currentPlaylist.name = item.optString("name", "");
                                        currentPlaylist.content = item.optString("content", "");
                                        currentPlaylist.musics_count = item.optString("musics_count", "");
                                        currentPlaylist.images = TextUtils.join(",", images);
                                        currentPlaylist.link = item.optString("link", "");
                                        currentPlaylist.type = item.optString("type_raw", "");
                                        currentPlaylist.likes = item.optString("likes", "");
                                        currentPlaylist.dislikes = item.optString("dislikes", "");
                                        playListBox.put(currentPlaylist);
                                    }
                                    else{
                                        playListBox.put(new PlayListTable(
                                                item.optInt("id", 0),
                                                item.optString("name", ""),
                                                item.optString("musics_count", ""),
                                                images,
                                                item.optString("link", ""),
                                                item.optString("content", ""),
                                                item.optString("type_raw", ""),
                                                item.optString("likes", ""),
                                                item.optString("dislikes", "")));
                                    }
                                }
                                // This is called once after the whole loop, so the delegate sees
                                // the list only after every item has been written.
                                if(delegate != null)
                                    delegate.onSuccess(myPlayList);
                            }
                            else if(delegate != null)
                                delegate.onNoResults();
                        }
                        catch (Exception e) {
                            // Any exception ends here, including a JSON parse failure or a
                            // database error part-way through the loop. Items written before the
                            // failure stay stored.
                            e.printStackTrace();
                            if(delegate != null)
                                delegate.onConnectionError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Status codes are read only when Volley attached a network response.
                        // Timeouts and connection failures carry none and fall through to
                        // onConnectionError.
                        if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 404){
                            if (delegate != null)
                                delegate.onNoResults();
                        }
                        else if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 401){
                            if (delegate != null)
                                delegate.onInvalidToken();
                        }
                        else {
                            if (delegate != null)
                                delegate.onConnectionError();
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read each time Volley builds the request headers, not when execute
                // is called.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getSessionManager().getCOOKIE());
                return headers;
            }
        };
        // The initial timeout is 12000 ms. With a retry count of -1, Volley's DefaultRetryPolicy
        // allows no retry, so the first timeout goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(12000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued under the class's full name as its tag, which is shared by every
        // request made from this class.
        AppController.getInstance().addToRequestQueue(request, cacheTag);
    }


    /**
     * onSuccess carries the stored MyPlayListTable rows, onNoResults covers an empty page or 404,
     * onInvalidToken covers 401, and onConnectionError covers every other failure.
     */
    public interface GetUserPlaylistsDelegate {
        void onInvalidToken();
        void onNoResults();
        void onConnectionError();
        void onSuccess(List<MyPlayListTable> list);
    }
}
