/*
 * Requests the vitrin endpoint without auth and hands the raw, unparsed body to
 * ParseVitrinResponseAsync together with the delegate, which takes over reporting the result.
 * Failures are split only into 404, reported as onNoResults, and everything else, reported as
 * onConnectionError.
 */
package com.lorratix.android.Api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Asycn.ParseVitrinResponseAsync;
import com.lorratix.android.Interface.SimpleApiDelegate;
import com.lorratix.android.app.AppController;

public class ApiGetVitrin {

    public SimpleApiDelegate delegate;

    public ApiGetVitrin(SimpleApiDelegate delegate){
        this.delegate = delegate;
    }

    public void execute(){
        // This clears the entire cache of the shared request queue before each call, dropping
        // cached responses of other endpoints too.
        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest request = new StringRequest(Request.Method.GET, "https://streaming.example/wp-json/app_api/v1/vitrin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new ParseVitrinResponseAsync(delegate, response).execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 404){
                            if (delegate != null)
                                delegate.onNoResults();
                        }
                        else {
                            if (delegate != null)
                                delegate.onConnectionError();
                        }
                    }
                });
        // The timeout is 10 s, and with -1 retries there is no second attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is tagged with the literal "vitrin" rather than a class name.
        AppController.getInstance().addToRequestQueue(request, "vitrin");
    }
}
