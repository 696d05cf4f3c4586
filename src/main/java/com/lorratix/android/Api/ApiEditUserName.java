/*
 * Changes the signed-in user's display name on the server and then saves the same name in the
 * session manager. execute posts the name with a Bearer token. The success listener compares the
 * reply's "code" with "user_edited". The error listener gives HTTP 403 its own callback,
 * onInvalidToken, and sends every other failure to onConnectionError.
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

public class ApiEditUserName {
    /**
     * Receives the outcome and may be null. Each callback site checks it before calling.
     */
    public EditUserNameDelegate editUserNameDelegate;

    public ApiEditUserName(EditUserNameDelegate editUserNameDelegate) {
        this.editUserNameDelegate = editUserNameDelegate;
    }

    public void execute(final String displayName) {
        String tag_json_obj = ApiEditUserName.class.getName();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://media-host.example/wp-json/media_api/v1/edit_username",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code", "");
                            if(code.equals("user_edited")){
                                // The name saved locally is the one passed to execute, not a value
                                // echoed by the server. It is saved before onSuccess, so the
                                // listener already sees the new name.
                                AppController.getInstance().getSessionManager().setDisplayName(displayName);
                                if(editUserNameDelegate != null){
                                    editUserNameDelegate.onSuccess();
                                }
                            }


                        } catch (Exception e) {
                            // A body that is not JSON throws when it is parsed and is reported as
                            // onConnectionError.
                            e.printStackTrace();
                            if(editUserNameDelegate != null){
                                editUserNameDelegate.onConnectionError();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handle error
                        if(error != null && error.networkResponse != null
                                && error.networkResponse.statusCode == 403){
                            // This call has no 404 case. Only a refused token gets its own
                            // callback, and every other failure falls through to
                            // onConnectionError.
                            if(editUserNameDelegate != null){
                                editUserNameDelegate.onInvalidToken();
                            }
                            return;
                        }

                        if(editUserNameDelegate != null){
                            editUserNameDelegate.onConnectionError();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The form key the server reads is "displayname".
                params.put("displayname", displayName);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getSessionManager().getCOOKIE());
                return headers;
            }
        };
        // With a retry count of -1, Volley's retry check fails at once, so the request is sent a
        // single time with a 20 s timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, tag_json_obj);
    }

    /**
     * This interface has no onNotFound, unlike the playlist delegates.
     */
    public interface EditUserNameDelegate{
        void onSuccess();
        void onConnectionError();

        void onInvalidToken();
    }
}
