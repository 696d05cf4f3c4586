/*
 * Builds a vitrinpages query from sort, filter, limit, category and page arguments, clears the
 * shared queue's cache, and fetches one page of items. A response whose code is vitrin_is_empty
 * becomes onNoData. An items array is passed to ParseVitrinPagesResponseAsync with the delegate,
 * and anything else becomes onConnectionError.
 */
package com.lorratix.android.Api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Asycn.ParseVitrinPagesResponseAsync;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.app.AppController;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetVitrinPages {
    public GetMusicDelegate delegate;

    public ApiGetVitrinPages(GetMusicDelegate delegate){
        this.delegate = delegate;
    }

    public void execute(String order, String order_type, String filter, String limit, String category, int page){
        String cacheTag = ApiGetVitrinPages.class.getName();
        AppController.getInstance().getRequestQueue().getCache().clear();
        // limit is sent exactly as given, without encoding.
        String path = "https://streaming.example/wp-json/app_api/v1/vitrinpages?limit=" + limit;
        try{
            // Empty filter, order and category values are left out, and non-empty ones are
            // form-encoded as UTF-8. If any step throws, the request still goes out with the path
            // built so far. For example, limit "10", order "date", category "pop", empty filter
            // and order_type, and page 3 give ?limit=10&order=date&category=pop&paged=3.
            if(!filter.equals("")){
                String encodedFilter = URLEncoder.encode(filter,"utf-8");
                path += "&filter=" + encodedFilter;
            }
            if(!order.equals("")){
                String encodedOrder = URLEncoder.encode(order,"utf-8");
                path += "&order=" + encodedOrder;
            }

            if(!category.equals("")){
                String encodedCategory = URLEncoder.encode(category,"utf-8");
                path += "&category=" + encodedCategory;
            }
            // Any order_type containing "playlist", such as "playlists", adds type=playlists.
            // Otherwise its value is not sent at all.
            if (!order_type.equals("") && order_type.contains("playlist"))
                path += "&type=playlists";

            path += "&paged=" + page;

        } catch (Exception e){
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            // The body is parsed as-is, without func.fixEncoding. A parse failure
                            // is reported as onNoData, not as a connection error.
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.optString("code").equals("vitrin_is_empty")){
                                if(delegate != null)
                                    delegate.onNoData();
                            }
                            else if(jsonObject.optJSONArray("items") != null){
                                JSONArray jsonArray = jsonObject.optJSONArray("items");
                                new ParseVitrinPagesResponseAsync(delegate, jsonArray).execute();
                            }
                            else if(delegate != null){
                                delegate.onConnectionError();
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();

                            if(delegate != null)
                                delegate.onNoData();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                         // Every Volley error, 404 included, is reported as a connection error
                         // here.
                         if(delegate != null)
                            delegate.onConnectionError();
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(12000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, cacheTag);
    }

    /**
     * onNoData and onConnectionError are fired from this class. onSuccess is not invoked here; the
     * delegate is handed on to ParseVitrinPagesResponseAsync.
     */
    public interface GetMusicDelegate {
        void onNoData();
        void onConnectionError();
        void onSuccess(List<MusicTable> musics);
    }

}
