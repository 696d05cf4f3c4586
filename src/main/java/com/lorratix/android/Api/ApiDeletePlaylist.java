/*
 * Deletes a playlist on the server by its id and reports the result through a callback interface.
 * execute builds a form POST that carries the playlist id and a Bearer token from the session,
 * then adds it to the shared Volley queue, and Volley calls one of the two listeners. The success
 * listener turns the JSON "code" field into onSuccess or onConnectionError. The error listener
 * turns HTTP 403 into onInvalidToken, 404 into onNotFound and any other failure into
 * onConnectionError.
 */
package com.lorratix.android.Api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.app.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiDeletePlaylist {
    /**
     * Receives the outcome and may be null. Every callback site checks it, so a request can be
     * sent without a listener, and setting the field to null before the reply arrives silences the
     * callbacks.
     */
    public DeletePlayListDelegate deletePlaylistDelegate;

    public ApiDeletePlaylist(DeletePlayListDelegate deletePlayListDelegate) {
        this.deletePlaylistDelegate = deletePlayListDelegate;
    }
    public void execute(final String pid) {
        String tag_json_obj = ApiDeletePlaylist.class.getName();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://media-host.example/wp-json/media_api/v1/delete_playlist",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code", "");
                            // Only the exact code "playlist_deleted" counts as success. A 200
                            // reply with any other code, or with no code (optString then gives
                            // ""), goes to onConnectionError.
                            if(code.equals("playlist_deleted")){
                                if(deletePlaylistDelegate != null){
                                    deletePlaylistDelegate.onSuccess();
                                }
                            }else {
                                if(deletePlaylistDelegate != null){
                                    deletePlaylistDelegate.onConnectionError();
                                }
                            }

                        } catch (Exception e) {
                            // A body that is not JSON makes the JSONObject constructor throw, and
                            // it is reported the same way as an unknown code.
                            e.printStackTrace();
                            if(deletePlaylistDelegate != null){
                                deletePlaylistDelegate.onConnectionError();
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
                            // A 403 means the Bearer token was refused, and it has its own
                            // callback. The return stops the generic onConnectionError branch
                            // below from also running.
                            if(deletePlaylistDelegate != null){
                                deletePlaylistDelegate.onInvalidToken();
                            }
                            return;
                        }
                        if(error != null && error.networkResponse != null
                                && error.networkResponse.statusCode == 404){
                            if(deletePlaylistDelegate != null){
                                deletePlaylistDelegate.onNotFound();
                            }
                            return;
                        }

                        if(deletePlaylistDelegate != null){
                            deletePlaylistDelegate.onConnectionError();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("playlist_id", pid);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when it sends the request and again on each retry, so
                // the token is read at send time, not when execute is called.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getSessionManager().getCOOKIE());
                return headers;
            }
        };
        // The first timeout is 20 s and up to two retries follow. With the default backoff
        // multiplier of 1, each retry adds the current timeout to itself: 20 s, then 40 s, then 80
        // s, so one execute can make three attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, tag_json_obj);
    }

    /**
     * At most one of these methods runs per execute call, and a cancelled request calls none of
     * them.
     */
    public interface DeletePlayListDelegate{
        void onSuccess();
        void onConnectionError();
        void onNotFound();
        void onInvalidToken();


    }
}
