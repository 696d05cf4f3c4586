/*
 * Downloads a JSON array of suggestion strings and replaces the SuggestionsTable contents with
 * them, one row per element. Callers learn only the outcome through SimpleApiDelegate and read the
 * suggestions from the database afterwards.
 */
package com.lorratix.android.Api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Entities.SuggestionsTable;
import com.lorratix.android.Interface.SimpleApiDelegate;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;

public class ApiGetSuggestions {

    public Box<SuggestionsTable> suggestionsBox;
    public SimpleApiDelegate suggestionsDelegate;

    public ApiGetSuggestions(SimpleApiDelegate listener) {
        this.suggestionsDelegate = listener;

        // The box is fetched in the constructor, so the AppController and its BoxStore must exist
        // before this object is created.
        this.suggestionsBox = AppController.getInstance()
                .getBoxStore()
                .boxFor(SuggestionsTable.class);
    }

    public void execute() {

        String tag_string_req = ApiGetSuggestions.class.getName();
        // The random number gives each request a distinct URL, so a cache keyed on the URL cannot
        // return an earlier copy of the file.
        String url = "https://api.example/app_files/suggestions.json?x=" + new Random().nextInt();

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String body) {
                try {

                    body = func.fixEncoding(body);

                    JSONArray array = new JSONArray(body);

                    // An empty array reports onNoResults and keeps the existing suggestions.
                    if (array.length() > 0) {

                        //clear dao
                        suggestionsBox.query()
                                .build()
                                .remove();

                        ArrayList<SuggestionsTable> tables = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            SuggestionsTable suggestionsTable = new SuggestionsTable();
                            // Each array element becomes the title of one new row.
                            suggestionsTable.title = array.optString(i, "");
                            tables.add(suggestionsTable);
                        }

                        // insert all suggestions into database
                        suggestionsBox.put(tables);

                        if (suggestionsDelegate != null)
                            suggestionsDelegate.onSuccess();

                    } else {

                        if (suggestionsDelegate != null)
                            suggestionsDelegate.onNoResults();

                    }


                } catch (Exception e) {
                    // A body that is not a JSON array, or a database failure, ends here and
                    // reports onConnectionError.
                    e.printStackTrace();
                    if (suggestionsDelegate != null)
                        suggestionsDelegate.onConnectionError();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A 404 means there is no suggestions file and maps to onNoResults.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404
                        && suggestionsDelegate != null) {
                    suggestionsDelegate.onNoResults();
                    return;
                }
                if (suggestionsDelegate != null)
                    suggestionsDelegate.onConnectionError();
            }
        });

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(12000, -1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
