/*
 * Sends an unauthenticated GET to the install endpoint. When the JSON reply has ok set to true, it
 * marks the session as registered before calling onSuccess. A false or missing ok, an unparsable
 * body and any network error all end in onConnectionError.
 */
package com.lorratix.android.Api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Interface.SimpleApiDelegate;
import com.lorratix.android.app.AppController;

import org.json.JSONObject;

public class ApiInstallLog {

    public SimpleApiDelegate delegate;

    public ApiInstallLog(SimpleApiDelegate delegate){
        this.delegate = delegate;
    }

    public void execute(){
        String cacheTag = ApiInstallLog.class.getName();

        StringRequest request = new StringRequest(Request.Method.GET, "https://streaming.example/app_files/bot/install.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // optBoolean yields false when ok is absent, so only a true value
                            // counts. The registered flag is set before the delegate runs, so the
                            // callback already sees it.
                            if(object.optBoolean("ok")){
                                AppController.getInstance().getSessionManager().setRegistered(true);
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
                        if (delegate != null)
                            delegate.onConnectionError();
                    }
                });
        // This call retries, unlike the other calls in this package. The first timeout is 20 s
        // with up to two retries, and the default backoff multiplier of 1 doubles each timeout,
        // giving 20 s, 40 s and 80 s over at most three attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, cacheTag);
    }
}
