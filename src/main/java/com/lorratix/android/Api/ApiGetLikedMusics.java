/*
 * Requests the signed-in user's liked songs with a bearer token, replaces the local
 * LikedMusicsTable contents with the returned songs, and reports the outcome through a
 * LikedMusicsDelegate. execute builds a Volley GET and queues it. Volley then calls either the
 * response listener, which parses and stores the songs, or the error listener, which maps HTTP
 * status codes to delegate callbacks. Every callback checks the delegate for null, so with a null
 * delegate the table update still runs but nobody is told.
 */
package com.lorratix.android.Api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Entities.LikedMusicsTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ApiGetLikedMusics {

    public LikedMusicsDelegate likedMusicsDelegate;

    public ApiGetLikedMusics(LikedMusicsDelegate listener) {
        this.likedMusicsDelegate = listener;
    }

    public void execute() {

        String tag_string_req = ApiGetLikedMusics.class.getName();
        String url = "https://api.example/wp-json/app_api/v1/get_liked_posts";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONArray json = new JSONArray(response);

                    ArrayList<MusicTable> musics = new ArrayList<>();

                    // An empty array goes to onNoData and leaves the stored likes as they are; the
                    // table is emptied only when the server returns at least one item.
                    if (json.length() > 0) {

                        //clear dao
                        Box<LikedMusicsTable> likedMusicsTableBox = AppController.getInstance().getBoxStore()
                                .boxFor(LikedMusicsTable.class);
                        // Removing every row before the loop makes the table mirror this response,
                        // so a song liked earlier but absent now is dropped.
                        likedMusicsTableBox.query().build().remove();

                        for (int i = 0; i < json.length(); i++) {
                            MusicTable musicTable = func.convertJsonToMusic(json.optJSONObject(i));

                            // Entries that convertJsonToMusic turns into null are skipped, so the
                            // list given to onSuccess can be shorter than the array, or even
                            // empty.
                            if (musicTable != null) {
                                musics.add(musicTable);

                                // like
                                likedMusicsTableBox.put(func.convertMusicToLikedMusic(musicTable));
                            }
                        }

                        if (likedMusicsDelegate != null)
                            likedMusicsDelegate.onSuccess(musics);

                    } else {
                        if (likedMusicsDelegate != null)
                            likedMusicsDelegate.onNoData();
                    }

                } catch (Exception e) {
                    // Any failure here, such as a body that is not a JSON array, reports
                    // onConnectionError; rows already removed or stored before the failure stay
                    // that way.
                    e.printStackTrace();
                    if (likedMusicsDelegate != null)
                        likedMusicsDelegate.onConnectionError();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A 403 means the token was refused and goes to onInvalidToken, and a 404 goes to
                // onNoData; any other failure, including a timeout with no networkResponse, goes
                // to onConnectionError.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 403
                        && likedMusicsDelegate != null) {
                    likedMusicsDelegate.onInvalidToken();
                    return;
                }
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404
                        && likedMusicsDelegate != null) {
                    likedMusicsDelegate.onNoData();
                    return;
                }
                if (likedMusicsDelegate != null)
                    likedMusicsDelegate.onConnectionError();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token comes from the session manager's getCOOKIE() and is read when Volley
                // builds the headers, not when execute runs.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getSessionManager().getCOOKIE());
                return headers;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(12000, -1, 1.0f));
        // Each attempt has a 12-second timeout, and a retry count below one means Volley sends the
        // request once without retrying; the class-name tag groups these requests in the shared
        // queue.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Adds onInvalidToken to the success, no-data and connection-error callbacks it inherits,
     * which the listeners above call.
     */
    public interface LikedMusicsDelegate extends ApiGetVitrinPages.GetMusicDelegate {

        void onInvalidToken();

    }
}
