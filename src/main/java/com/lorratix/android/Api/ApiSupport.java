/*
 * Posts a support message with name, mobile, email and text to a feedback endpoint, adding
 * platform "android". A JSON reply with "ok" true calls onSuccess. Every other outcome calls
 * onConnectionError, including "ok" false or missing, an unparsable body and a transport failure,
 * so the delegate cannot tell these cases apart.
 */
package com.lorratix.android.Api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Interface.SimpleApiDelegate;
import com.lorratix.android.app.AppController;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ApiSupport {
    /**
     * Nullable; each callback checks it first.
     */
    public SimpleApiDelegate supportDelegate;

    public ApiSupport(SimpleApiDelegate supportDelegate) {
        this.supportDelegate = supportDelegate;
    }

    public void execute(final String name, final String mobile, final String email, final String text) {
        String tag_json_obj = ApiSupport.class.getName();
        // A fresh random integer, which may be negative, is appended as the query string, so each
        // call's URL differs, as in feedback.php?-1234.
        StringRequest obj = new StringRequest(Request.Method.POST, "https://app-backend.example/app_files/bot/feedback.php?" + new Random().nextInt(), new Response.Listener<String>() {
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // optBoolean returns false when "ok" is absent or cannot be read as a boolean.
                    boolean ok = jsonObject.optBoolean("ok");
                    if(ok){
                        if(supportDelegate!=null){
                            supportDelegate.onSuccess();
                        }
                    }else{
                        if (supportDelegate != null) {
                            supportDelegate.onConnectionError();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (supportDelegate != null) {
                        supportDelegate.onConnectionError();
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (supportDelegate != null) {
                    supportDelegate.onConnectionError();
                }
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("mobile", mobile);
                params.put("email", email);
                params.put("text", text);
                params.put("platform", "android");
                return params;
            }
        };
        // The timeout is 12 s, with a single attempt.
        obj.setRetryPolicy(new DefaultRetryPolicy(12000, -1, 1));
        AppController.getInstance().addToRequestQueue(obj, tag_json_obj);
    }
}
