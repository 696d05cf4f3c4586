/*
 * Edits a playlist's name, type and description on the server. On success it copies the server's
 * returned version into the local ObjectBox MyPlayListTable row that has the same play_id. execute
 * posts the four form fields with a Bearer token. The response listener checks the "code" field,
 * updates the local row if one exists, and then calls onSuccess. Failures are mapped as in the
 * delete call: 403 goes to onInvalidToken, 404 to onNotFound, and any other failure, parse error
 * or unexpected code to onConnectionError.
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

public class ApiEditPlaylist {
    /**
     * Receives the outcome and may be null. Each callback site checks it before calling.
     */
    public EditPlayListDelegate editPlaylistDelegate;

    public ApiEditPlaylist(EditPlayListDelegate editPlaylistDelegate) {
        this.editPlaylistDelegate = editPlaylistDelegate;
    }
    /**
     * pid is the server playlist id as a string. All four values go into the form body unchanged
     * through getParams below.
     */
    public void execute(final String pid, final String name, final String type, final String description) {
        String tag_json_obj = ApiEditPlaylist.class.getName();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://media-host.example/wp-json/media_api/v1/edit_playlist",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code", "");
                            if(code.equals("playlist_edited")){
                                // The updated playlist is read from "data". If that key is
                                // missing, object is null, the lookup on the next lines throws,
                                // and the catch reports onConnectionError.
                                JSONObject object = jsonObject.optJSONObject("data");
                                Box<MyPlayListTable> myPlayListTableBox = AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class);
                                // The local row is matched by the id the server returns, not by
                                // the pid passed to execute. A missing "id" falls back to 0.
                                MyPlayListTable myPlayListTable = myPlayListTableBox.query().equal(MyPlayListTable_.play_id, object.optInt("id", 0)).build().findFirst();
                                // When there is no local row, nothing is written here, but
                                // onSuccess still runs below.
                                if(myPlayListTable != null){
                                    ArrayList<String> images = new ArrayList<>();
                                    JSONArray imgs = object.optJSONArray("images");
                                    // Images arrive as a JSON array and are stored joined with
                                    // commas, e.g. ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg". An
                                    // empty or missing array stores "".
                                    if(imgs != null && imgs.length() > 0){
                                        for(int i = 0; i < imgs.length(); i++){
                                            images.add(imgs.optString(i));
                                        }
                                    }
                                    myPlayListTable.play_id = object.optInt("id", 0);
                                    myPlayListTable.name = object.optString("name", "");
                                    myPlayListTable.link = object.optString("link", "");
                                    myPlayListTable.content = object.optString("content", "");
                                    // The local type takes the server's "type_raw" value and
                                    // musics_count takes "music_count". A missing key overwrites
                                    // the stored value with "".
                                    myPlayListTable.type = object.optString("type_raw", "");
                                    myPlayListTable.musics_count = object.optString("music_count", "");
                                    myPlayListTable.likes = object.optString("likes", "");
                                    myPlayListTable.dislikes = object.optString("dislikes", "");
                                    myPlayListTable.images = TextUtils.join(",", images);

                                    // The entity was loaded from this box and keeps its id, so
                                    // ObjectBox's put updates that same row instead of inserting a
                                    // new one.
                                    myPlayListTableBox.put(myPlayListTable);
                                }
                                if(editPlaylistDelegate != null){
                                    editPlaylistDelegate.onSuccess();
                                }
                            }else {
                                if(editPlaylistDelegate != null){
                                    editPlaylistDelegate.onConnectionError();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if(editPlaylistDelegate != null){
                                editPlaylistDelegate.onConnectionError();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handle error
                        if(error != null && error.networkResponse != null
                                && error.networkResponse.statusCode == 403){
                            if(editPlaylistDelegate != null){
                                editPlaylistDelegate.onInvalidToken();
                            }
                            return;
                        }
                        if(error != null && error.networkResponse != null
                                && error.networkResponse.statusCode == 404){
                            if(editPlaylistDelegate != null){
                                editPlaylistDelegate.onNotFound();
                            }
                            return;
                        }

                        if(editPlaylistDelegate != null){
                            editPlaylistDelegate.onConnectionError();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("description", description);
                params.put("type", type);
                params.put("playlist_id", pid);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getSessionManager().getCOOKIE());
                return headers;
            }
        };
        // The retry policy is the same as the delete call's: a 20 s first timeout and up to two
        // retries, each doubling the timeout, so the server can receive the edit up to three
        // times.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, tag_json_obj);
    }

    /**
     * At most one of these runs per execute call. onSuccess runs after the local row, if any, has
     * been written.
     */
    public interface EditPlayListDelegate{
        void onSuccess();
        void onConnectionError();
        void onNotFound();
        void onInvalidToken();


    }
}
