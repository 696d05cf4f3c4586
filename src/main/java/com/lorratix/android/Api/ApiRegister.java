/*
 * Creates an account by posting an email and password to the registration endpoint and reports the
 * result to a RegisterDelegate. A reply whose "code" is "user_created" means success, and any
 * other parsed reply passes the server's "message" to onError. HTTP 404 forwards the message from
 * the error body, and 400 gives a fixed invalid-email message. Everything else, including
 * unparsable bodies, becomes onConnectionError.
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

public class ApiRegister {
    /**
     * Nullable; each callback is skipped when it is null.
     */
    public RegisterDelegate registerDelegate;

    public interface RegisterDelegate {
        void onSuccess();

        void onError(String error);

        void onConnectionError();
    }

    public ApiRegister(RegisterDelegate registerDelegate) {
        this.registerDelegate = registerDelegate;
    }

    public void execute(final String email, final String password) {
        String tag_json_obj = ApiRegister.class.getName();
        AppController.getInstance().cancelPendingRequests(ApiRegister.class.getName());
        // Clears all cached responses in the shared queue before sending.
        AppController.getInstance().getRequestQueue().getCache().clear();
        StringRequest obj = new StringRequest(Request.Method.POST, "https://app-backend.example/wp-json/app_api/v1/register", new Response.Listener<String>() {
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code","");
                    // For example, {"code":"user_created"} calls onSuccess, while
                    // {"code":"x","message":"m"} calls onError("m"). When "message" is missing, a
                    // fixed fallback text is sent instead.
                    if(code.equals("user_created")){
                        if (registerDelegate != null) {
                            registerDelegate.onSuccess();
                        }
                    }else{
                        if (registerDelegate != null) {
                            registerDelegate.onError(jsonObject.optString("message","خطا"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (registerDelegate != null) {
                        registerDelegate.onConnectionError();
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;

                        // A 404 passes the message of the server's JSON body through. A body that
                        // cannot be parsed is reported as a connection error.
                        if (statusCode == 404) {
                            if (registerDelegate != null) {
                                try {
                                    // The body bytes are decoded as UTF-8 before parsing. A 404
                                    // body without "message" gives onError with an empty string.
                                    JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                                    String message = jsonObject.optString("message","");
                                    registerDelegate.onError(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    registerDelegate.onConnectionError();
                                }
                            }
                            // This return sits outside the delegate check, so a handled 404 never
                            // also reaches the generic onConnectionError below.
                            return;
                        }else if (statusCode == 400) {
                            if (registerDelegate != null) {
                                // The 400 body is not read; the user always sees this fixed
                                // message.
                                registerDelegate.onError("ایمیل وارد شده معتبر نمی باشد");
                            }
                            return;
                        }
                    }
                }
                if (registerDelegate != null) {
                    registerDelegate.onConnectionError();
                }
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        // The timeout is 20 s, with a single attempt because the retry count is negative.
        obj.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 1));
        AppController.getInstance().addToRequestQueue(obj, tag_json_obj);
    }
}
