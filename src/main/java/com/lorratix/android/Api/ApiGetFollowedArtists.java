/*
 * Downloads the list of artists the signed-in user follows and replaces the contents of the local
 * ObjectBox ArtistsTable box with it. execute sends a POST with a Bearer token and no body fields.
 * The success listener expects a JSON array, clears the box, stores one ArtistsTable per element
 * and then calls onSuccess. An empty array leaves the box untouched and calls onNoData. A 403
 * becomes onInvalidToken, and any other Volley error or parse failure becomes onConnectionError.
 */
package com.lorratix.android.Api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetFollowedArtists {
    /**
     * Receives the outcome and may be null. Each callback site checks it before calling.
     */
    public FollowApiDelegate followedArtistsDelegate;

    public ApiGetFollowedArtists(FollowApiDelegate followedArtistsDelegate) {
        this.followedArtistsDelegate = followedArtistsDelegate;
    }

    public void execute() {
        String tag_json_obj = ApiGetFollowedArtists.class.getName();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://media-host.example/wp-json/media_api/v1/followed_artists",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a top-level JSON array. An object or an error body
                            // throws here and ends in onConnectionError.
                            JSONArray array = new JSONArray(response);
                            // Only a non-empty list clears the box, so after an empty reply the
                            // artists stored earlier stay in place.
                            if(array.length() > 0){
                                Box<ArtistsTable> artistsTableBox = AppController.getInstance().getBoxStore().boxFor(ArtistsTable.class);
                                // Removes every stored artist before refilling the box. After a
                                // full pass, the box holds one row per element of the reply.
                                artistsTableBox.query().build().remove();
                                for(int i = 0; i < array.length(); i++){
                                    // An element that is not an object gives null here, and the
                                    // constructor call then throws. The catch reports
                                    // onConnectionError, with the box already cleared and only the
                                    // earlier elements stored.
                                    JSONObject jsonObject = array.optJSONObject(i);

                                    // The defaults match the artist branch of ApiGetDataByUrl: 0
                                    // for ids, "" for text and false for followed.
                                    ArtistsTable artistsTable = new ArtistsTable(
                                            jsonObject.optInt("id", 0),
                                            jsonObject.optInt("p_id", 0),
                                            jsonObject.optString("title", ""),
                                            jsonObject.optString("music_count", ""),
                                            jsonObject.optString("video_count", ""),
                                            jsonObject.optString("album_count", ""),
                                            jsonObject.optString("image", ""),
                                            jsonObject.optString("cover_artist_small", ""),
                                            jsonObject.optString("followers", "")
                                            , jsonObject.optString("biography")
                                            , jsonObject.optBoolean("followed", false)
                                    );
                                    // Each artist is written with its own put, not in one batch
                                    // put after the loop.
                                    artistsTableBox.put(artistsTable);

                                }
                                if(followedArtistsDelegate != null){
                                    followedArtistsDelegate.onSuccess();
                                }
                            }else {
                                if(followedArtistsDelegate != null){
                                    followedArtistsDelegate.onNoData();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if(followedArtistsDelegate != null){
                                followedArtistsDelegate.onConnectionError();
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
                            if(followedArtistsDelegate != null){
                                followedArtistsDelegate.onInvalidToken();
                            }
                            return;
                        }
                        if(followedArtistsDelegate != null){
                            followedArtistsDelegate.onConnectionError();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getSessionManager().getCOOKIE());
                return headers;
            }
        };
        // The timeout is 12 s, and with -1 retries the request is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(
                12000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, tag_json_obj);
    }


/**
 * At most one of these runs per execute call. onSuccess and onNoData both mean the request
 * succeeded and differ only in whether the list had entries.
 */
public interface FollowApiDelegate{
    void onSuccess();
    void onNoData();
    void onConnectionError();

    void onInvalidToken();
}

}
