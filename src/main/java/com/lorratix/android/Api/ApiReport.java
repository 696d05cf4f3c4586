/*
 * Sends an error text to a reporting endpoint as a URL-encoded GET query parameter and does not
 * wait on the outcome. There is no delegate, and both the reply and any failure are only logged.
 */
package com.lorratix.android.Api;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.app.AppController;

import java.net.URLEncoder;

public class ApiReport {
    public void execute(String errorstring) {
        String tag_json_obj = ApiReport.class.getName();
        String url = "https://app-backend.example/app_files/bot/report.php?";
        try {
            // If encoding fails, for example on a null text, the URL keeps its empty query and the
            // report goes out without a message.
            url = "https://app-backend.example/app_files/bot/report.php?message=" + URLEncoder.encode(errorstring, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request<String> req = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("app", "report response");
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.e("app", "report-error");
            }
        });

        // The timeout is 50 s, and a negative retry count gives a single attempt.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 1));
        AppController.getInstance().addToRequestQueue(req, tag_json_obj);
    }
}
