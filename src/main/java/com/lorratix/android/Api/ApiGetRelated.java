/*
 * Asks the server for content related to one post and hands the returned items to
 * ParseVitrinPagesResponseAsync together with the caller's delegate. This class makes only the
 * no-data and connection-error calls itself; the success path is left to the async parser.
 */
package com.lorratix.android.Api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Asycn.ParseVitrinPagesResponseAsync;
import com.lorratix.android.app.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetRelated {

    public ApiGetVitrinPages.GetMusicDelegate relatedMusicDelegate;

    public ApiGetRelated(ApiGetVitrinPages.GetMusicDelegate listener) {
        this.relatedMusicDelegate = listener;
    }

    public void execute(int post_id, String type) {

        String tag_string_req = ApiGetRelated.class.getName();
        // type is appended to the query string exactly as given.
        String url = "https://api.example/wp-json/app_api/v1/music_related?postid=" + post_id + "&type=" + type;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String body) {
                try {
                    JSONObject response = new JSONObject(body);

                    // optString yields an empty string when code is absent, so the comparison
                    // below never meets null.
                    String code = response.optString("code");

                    // There are three outcomes: the related_is_empty code means no data, an items
                    // array goes to parsing, and a body with neither is treated as a connection
                    // error.
                    if (code.equals("related_is_empty")) {
                        if (relatedMusicDelegate != null)
                            relatedMusicDelegate.onNoData();
                    } else if (response.optJSONArray("items") != null) {
                        JSONArray arr = response.optJSONArray("items");
                        // Parsing and any success callback continue in
                        // ParseVitrinPagesResponseAsync, which receives the delegate as it is,
                        // even when null.
                        new ParseVitrinPagesResponseAsync(relatedMusicDelegate, arr).execute();
                    } else if (relatedMusicDelegate != null) {
                        relatedMusicDelegate.onConnectionError();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (relatedMusicDelegate != null)
                        relatedMusicDelegate.onConnectionError();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A 404 counts as no related items, the same as the related_is_empty code.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404
                        && relatedMusicDelegate != null) {
                    relatedMusicDelegate.onNoData();
                    return;
                }
                if (relatedMusicDelegate != null)
                    relatedMusicDelegate.onConnectionError();
            }
        });

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(12000, -1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
