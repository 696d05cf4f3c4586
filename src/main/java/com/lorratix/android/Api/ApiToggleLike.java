/*
 * Toggles a like on a post with an authenticated GET that carries the post id in the query string
 * and the session token as a Bearer header. The JSON reply's "data" field is taken as the new like
 * count and passed to onSuccess. A reply without a usable count, an unparsable body or a transport
 * failure calls onConnectionError, while HTTP 403 calls onInvalidToken instead.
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

public class ApiToggleLike {

    /**
     * Nullable; each callback checks it first.
     */
    public LikeApiDelegate likeDelegate;

    public interface LikeApiDelegate {
        void onSuccess(int likes);

        void onInvalidToken();

        void onConnectionError();
    }

    public ApiToggleLike(LikeApiDelegate likeDelegate) {
        this.likeDelegate = likeDelegate;
    }


    public void execute(final int id) {
        String tag_json_obj = ApiToggleLike.class.getName();
        // This is a GET, so no body parameters are sent. For id 7 the query ends with
        // "&id=7&type=likeThis", and status and type are fixed.
        Request<String> obj = new StringRequest(Request.Method.GET, "https://app-backend.example/wp-json/app_api/v1/like_post?status=3&id=" + id + "&type=likeThis",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);

                            // -10 is a sentinel: a missing or non-numeric "data" field is reported
                            // as a connection error. For example, {"data":5} gives onSuccess(5).
                            if (jsonObject.optInt("data", -10) != -10) {
                                if (likeDelegate != null) {
                                    // This reads the same field again. Its default of 0 is never
                                    // used, because the check above has already confirmed that a
                                    // number is present.
                                    likeDelegate.onSuccess(jsonObject.optInt("data", 0));
                                }
                            } else if (likeDelegate != null) {
                                likeDelegate.onConnectionError();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (likeDelegate != null) {
                                likeDelegate.onConnectionError();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;

                        // 403 means the token was rejected; returning here prevents a second,
                        // generic connection-error callback.
                        if (statusCode == 403) {
                            if (likeDelegate != null) {
                                likeDelegate.onInvalidToken();
                                return;
                            }

                        }
                    }
                }
                if (likeDelegate != null) {
                    likeDelegate.onConnectionError();
                }
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The header is read when the request is sent, so it uses the token stored at that
                // time.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getSessionManager().getCOOKIE());
                return headers;
            }
        };

        // The timeout is 10 s, with a single attempt.
        obj.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 1));
        AppController.getInstance().addToRequestQueue(obj, tag_json_obj);
    }


}
