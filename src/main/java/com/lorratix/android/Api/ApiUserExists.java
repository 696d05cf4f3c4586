/*
 * Asks the server whether an account exists for an email address and reports the answer through
 * UserExistsDelegate. execute posts the email as a form parameter on the shared Volley queue. A
 * body whose code field is user_exist maps to true, and any other parseable body or a 404 maps to
 * false. An unparseable body or any other failure goes to onConnectionError. The delegate field is
 * read each time a callback fires, so setting it to null drops the result.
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

public class ApiUserExists
{
    public interface UserExistsDelegate
    {
        void onResponse(boolean exist);

        void onConnectionError();
    }

    public UserExistsDelegate delegate;

    public ApiUserExists(UserExistsDelegate delegate)
    {
        this.delegate = delegate;
    }

    public void execute(final String email)
    {
        String tag_string_req = ApiUserExists.class.getName();
        // Requests with this tag that are still queued are cancelled first, and Volley delivers no
        // callbacks for cancelled requests, so only the latest check reports back.
        AppController.getInstance().cancelPendingRequests(ApiUserExists.class.getName());
        // Empties the whole cache of the shared queue, which affects every request using it, not
        // only this one.
        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://music-service.example/wp-json/vav_api/v1/user_exist", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject jObj = new JSONObject(response);
                    String code = jObj.optString("code");
                    // optString yields an empty string when code is absent, so a missing code
                    // counts as false rather than as an error.
                    if (code.equals("user_exist"))
                    {
                        if (delegate != null)
                        {
                            delegate.onResponse(true);
                        }
                    } else
                    {
                        if (delegate != null)
                        {
                            delegate.onResponse(false);
                        }
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();

                    if (delegate != null)
                    {
                        delegate.onConnectionError();
                    }

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // A 404 means the user does not exist
                if (volleyError != null)
                {
                    // networkResponse is null for failures with no HTTP reply, such as a timeout,
                    // and those fall through to onConnectionError.
                    if (volleyError.networkResponse != null)
                    {
                        if (volleyError.networkResponse.statusCode == 404)
                        {
                            if (delegate != null)
                            {
                                delegate.onResponse(false);
                            }

                            return;
                        }
                    }
                }
                if (delegate != null)
                {
                    delegate.onConnectionError();
                }


            }
        })
        {
            @Override
            public Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                return params;
            }
        };
        // Each attempt gets a 20000 ms timeout. With a retry limit of -1, Volley's
        // remaining-attempt check fails after the first try, so the request is sent only once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
