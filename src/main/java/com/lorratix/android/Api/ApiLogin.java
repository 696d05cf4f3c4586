/*
 * Signs a user in by posting the username and password to a JWT token endpoint through the shared
 * Volley queue, then copies the reply into the session held by AppController. On a parsed reply it
 * stores the display name, email and token, marks the session logged in, tells the delegate, and
 * starts playlist and liked-music fetches that have no delegate. An HTTP 403 reaches the delegate
 * as wrong credentials, and every other failure reaches it as a connection error.
 */
package com.lorratix.android.Api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Utils.SessionManager;
import com.lorratix.android.app.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiLogin {
    /**
     * Nullable; every callback checks it first, so with a null delegate the login still runs and
     * fills the session but notifies nobody.
     */
    public LoginDelegate loginDelegate;

    public interface LoginDelegate {
        void onSuccess();

        void onWrongCredentials();

        void onConnectionError();
    }

    public ApiLogin(LoginDelegate loginDelegate) {
        this.loginDelegate = loginDelegate;
    }

    public void execute(final String username, final String password) {
        String tag_json_obj = ApiLogin.class.getName();
        AppController.getInstance().cancelPendingRequests(ApiLogin.class.getName());
        // This clears the whole cache of the shared queue, not only entries for this endpoint.
        AppController.getInstance().getRequestQueue().getCache().clear();
        StringRequest obj = new StringRequest(Request.Method.POST, "https://app-backend.example/wp-json/jwt-auth/v1/token", new Response.Listener<String>() {
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    SessionManager sessionManager = AppController.getInstance().getSessionManager();
                    sessionManager.setDisplayName(jsonObject.optString("user_display_name", ""));
                    sessionManager.setLoggedIn(true);
                    sessionManager.setEmail(jsonObject.optString("user_email", ""));
                    // setCookie stores the token; ApiToggleFollow and ApiToggleLike send the
                    // session's getCOOKIE value after "Bearer " in their Authorization header.
                    sessionManager.setCookie(jsonObject.optString("token", ""));

                    // The session is fully written before onSuccess runs, so the delegate can read
                    // it. An exception thrown by onSuccess or by the two follow-up requests also
                    // lands in the catch below and is reported as a connection error.
                    if (loginDelegate != null) {
                        loginDelegate.onSuccess();
                    }
                    new ApiGetUserPlaylists(null).execute(0);
                    new ApiGetLikedMusics(null).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                    if (loginDelegate != null) {
                        loginDelegate.onConnectionError();
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;

                        // Only 403 means wrong credentials; any other status, a timeout or a
                        // missing response falls through to onConnectionError.
                        if (statusCode == 403) {
                            if (loginDelegate != null) {
                                loginDelegate.onWrongCredentials();
                                return;
                            }
                        }
                    }
                }
                if (loginDelegate != null) {
                    loginDelegate.onConnectionError();
                }
            }
        }) {
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        // The timeout is 20 s with up to 2 retries. A backoff multiplier of 1 doubles the timeout
        // on each retry, so the attempts wait 20, 40 and 80 s.
        obj.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1));
        AppController.getInstance().addToRequestQueue(obj, tag_json_obj);
    }
}
