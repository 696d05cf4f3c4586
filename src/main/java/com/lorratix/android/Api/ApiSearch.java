/*
 * Runs a backend search by posting only the non-empty filters and hands the raw reply to
 * ParseSearchResponseAsync together with the delegate. Before sending, it cancels earlier requests
 * under its tag and clears the queue's cache, so a cancelled older search delivers no reply after
 * a newer one starts. A transport failure calls onConnectionError directly.
 */
package com.lorratix.android.Api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Asycn.ParseSearchResponseAsync;
import com.lorratix.android.Interface.SearchApiDelegate;
import com.lorratix.android.app.AppController;

import java.util.HashMap;
import java.util.Map;

public class ApiSearch {
    public SearchApiDelegate searchDelegate;

    public ApiSearch(SearchApiDelegate searchDelegate) {
        this.searchDelegate = searchDelegate;
    }

    public void execute(final String search, final String type, final String limit, final String paged) {
        String tag_json_obj = ApiSearch.class.getName();
        AppController.getInstance().cancelPendingRequests(tag_json_obj);
        AppController.getInstance().getRequestQueue().cancelAll(tag_json_obj);
        AppController.getInstance().getRequestQueue().getCache().clear();
        Request<String> obj = new StringRequest(Request.Method.POST, "https://app-backend.example/wp-json/app_api/v1/search",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        Log.e("app", response);
                        // Parsing and delegate callbacks for a successful reply are left to
                        // ParseSearchResponseAsync, and a null delegate is passed to it as is.
                        new ParseSearchResponseAsync(searchDelegate, response).execute();

                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (searchDelegate != null) {
                    searchDelegate.onConnectionError();
                }
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Empty strings mean "not set" and are omitted. For example,
                // execute("rock","","","2") posts only search and paged.
                if (!search.equals("")) {
                    params.put("search", search);
                }
                if (!type.equals("")) {
                    params.put("type", type);
                }
                if (!limit.equals("")) {
                    params.put("limit", limit);
                }
                if (!paged.equals("")) {
                    params.put("paged", paged);
                }
                return params;
            }
        };
        // The timeout is 12 s, with a single attempt.
        obj.setRetryPolicy(new DefaultRetryPolicy(12000, -1, 1));
        AppController.getInstance().addToRequestQueue(obj, tag_json_obj);
    }
}
