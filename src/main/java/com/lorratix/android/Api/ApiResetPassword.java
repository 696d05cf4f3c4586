/*
 * Asks the backend to send a password-reset email for the given address and reports the outcome to
 * a ResetPasswordDelegate. A reply with code "reset_email_send" counts as success, and HTTP 404
 * means the email is unknown. Other statuses, transport failures and an unparsable reply become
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

public class ApiResetPassword {
    /**
     * Nullable; each callback checks it first.
     */
    public ResetPasswordDelegate resetPasswordDelegate;

    public interface ResetPasswordDelegate {
        void onSuccess();

        void onUserEmailNotExist();

        void onConnectionError();
    }

    public ApiResetPassword(ResetPasswordDelegate resetPasswordDelegate) {
        this.resetPasswordDelegate = resetPasswordDelegate;
    }

    public void execute(final String email) {
        String tag_json_obj = ApiResetPassword.class.getName();
        StringRequest obj = new StringRequest(Request.Method.POST, "https://app-backend.example/wp-json/app_api/v1/reset_password", new Response.Listener<String>() {
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code","");
                    // Only this code calls onSuccess; a parsed reply with any other code calls no
                    // delegate method.
                    if(code.equals("reset_email_send")){
                        if(resetPasswordDelegate!=null){
                            resetPasswordDelegate.onSuccess();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (resetPasswordDelegate != null) {
                        resetPasswordDelegate.onConnectionError();
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;

                        // 404 is the only status with its own callback. The return keeps it from
                        // also being reported as a connection error.
                        if (statusCode == 404) {
                            if (resetPasswordDelegate != null) {
                                resetPasswordDelegate.onUserEmailNotExist();
                            }
                            return;
                        }
                    }
                }
                if (resetPasswordDelegate != null) {
                    resetPasswordDelegate.onConnectionError();
                }
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                return params;
            }
        };
        // The timeout is 20 s, with a single attempt.
        obj.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 1));
        AppController.getInstance().addToRequestQueue(obj, tag_json_obj);
    }
}
