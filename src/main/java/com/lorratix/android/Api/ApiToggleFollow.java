/*
 * Follows or unfollows an artist by posting the artist id and an action to the backend,
 * authenticated with the session's stored token as a Bearer header. A JSON reply with "res" equal
 * to "success" calls onSuccess, and any other parsed reply calls onError. HTTP 403 means the token
 * was rejected and calls onInvalidToken. Other failures and unparsable replies call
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

public class ApiToggleFollow {
    /**
     * Nullable; when it is null, replies are still parsed but nobody is notified.
     */
    public FollowApiDelegate followDelegate;

    public interface FollowApiDelegate {
        void onSuccess();

        void onError();

        void onInvalidToken();

        void onConnectionError();
    }

    public ApiToggleFollow(FollowApiDelegate followDelegate) {
        this.followDelegate = followDelegate;
    }

    public void execute(final int artistId, final boolean unfollow) {
        String tag_json_obj = ApiToggleFollow.class.getName();
        StringRequest obj = new StringRequest(Request.Method.POST, "https://app-backend.example/wp-json/app_api/v1/follow_artist", new Response.Listener<String>() {
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                     // A missing "res" becomes "" and so counts as an error, not as a connection
                     // failure.
                     String res = jsonObject.optString("res","");
                    if (res.equals("success")) {
                        if (followDelegate != null) {
                            followDelegate.onSuccess();
                        }
                    } else {
                        if (followDelegate != null) {
                            followDelegate.onError();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (followDelegate != null) {
                        followDelegate.onConnectionError();
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;

                        // 403 is read as a rejected token, and the return stops the generic
                        // connection-error callback for it.
                        if (statusCode == 403) {
                            if (followDelegate != null) {
                                followDelegate.onInvalidToken();
                                return;
                            }
                        }
                    }
                }
                if (followDelegate != null) {
                    followDelegate.onConnectionError();
                }
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Volley builds the header when it sends the request, so it uses the token stored
                // at that moment. For example, a stored "abc" gives "Bearer abc".
                headers.put("Authorization", "Bearer " + AppController.getInstance().getSessionManager().getCOOKIE());
                return headers;
            }

            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The id is sent as its decimal string, so 42 becomes "42". An unfollow of true
                // sends "unfollow", and false sends "follow".
                params.put("artistid", artistId + "");
                if (unfollow) {
                    params.put("followaction", "unfollow");
                } else {
                    params.put("followaction", "follow");
                }
                return params;
            }
        };
        // The timeout is 12 s, with a single attempt.
        obj.setRetryPolicy(new DefaultRetryPolicy(12000, -1, 1));
        AppController.getInstance().addToRequestQueue(obj, tag_json_obj);
    }
}
