/*
 * Fetches up to 50 playlist items of one vitrinpages page, optionally narrowed by category ids,
 * and upserts each into the PlayListTable box keyed by play_id. The stored or updated rows are
 * collected in server order and handed to onSuccess. An empty or missing items array and HTTP 404
 * go to onNoResults, and other failures, including exceptions while parsing or writing, go to
 * onConnectionError. This request leaves the queue's cache untouched and sends no auth header.
 */
package com.lorratix.android.Api;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.PlayListTable_;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetVitrinPlaylistsPages {
    public GetVitrinPlaylistsPagesDelegate delegate;

    public ApiGetVitrinPlaylistsPages(GetVitrinPlaylistsPagesDelegate delegate){
        this.delegate = delegate;
    }

    public void execute(int page, String catIds){
        String cacheTag = ApiGetVitrinPlaylistsPages.class.getName();
        // The page size is fixed at 50. This base path is replaced wholesale when catIds is not
        // empty.
        String path = "https://streaming.example/wp-json/app_api/v1/vitrinpages?limit=" + 50;
        // For example, catIds "3,7" with page 2 yields
        // ?limit=50&category=3%2C7&type=playlists&paged=2, since URLEncoder turns the comma into
        // %2C. A null catIds throws here, leaving only ?limit=50 with no type or paged.
        try{
            // catIds is sent as the category parameter, form-encoded; an empty value means no
            // category filter. type=playlists and paged are always appended.
            if(!catIds.equals(""))
                path = "https://streaming.example/wp-json/app_api/v1/vitrinpages?limit=" + 50 + "&category=" + URLEncoder.encode(catIds,"utf-8");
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
                            // The body passes through func.fixEncoding first, as in the
                            // user-playlists request.
                            String fixedResponse = func.fixEncoding(response);
                            JSONObject jsonObject = new JSONObject(fixedResponse);
                            JSONArray jsonArray = jsonObject.optJSONArray("items");
                            ArrayList<PlayListTable> playListTables = new ArrayList<>();
                            BoxStore boxStore = AppController.getInstance().getBoxStore();
                            Box<PlayListTable> playListBox = boxStore.boxFor(PlayListTable.class);
                            // Only a non-empty items array leads to onSuccess. A missing or empty
                            // one gives onNoResults.
                            if(jsonArray != null && jsonArray.length() > 0){
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.optJSONObject(i);
                                    // Image strings keep their array order and are joined with
                                    // commas for rows that already exist.
                                    ArrayList<String> images = new ArrayList<>();
                                    JSONArray imageArray = item.optJSONArray("images");
                                    if(imageArray != null && imageArray.length() > 0){
                                        for (int j = 0; j < imageArray.length(); j++) {
                                            images.add(imageArray.optString(j));
                                        }
                                    }
                                    // The lookup uses the item's id, or 0 when absent. The first
                                    // matching row is reused, so it keeps its ObjectBox id and put
                                    // updates it in place.
                                    PlayListTable currentPlayList = playListBox.query()
                                            .equal(PlayListTable_.play_id, item.optInt("id", 0))
                                            .build().findFirst();

                                    if(currentPlayList != null){
                                        currentPlayList.name = item.optString("name", "");
                                        currentPlayList.content = item.optString("content", "");
                                        currentPlayList.musics_count = item.optString("musics_count", "");
                                        currentPlayList.images = TextUtils.join(",", images);
                                        currentPlayList.link = item.optString("link", "");
                                        currentPlayList.type = item.optString("type_raw", "");
                                        currentPlayList.likes = item.optString("likes", "");
                                        currentPlayList.dislikes = item.optString("dislikes", "");
                                        playListBox.put(currentPlayList);
                                        // Both branches add the stored object, so the result list
                                        // has one entry per response item, in response order.
                                        playListTables.add(currentPlayList);
                                    }
                                    else {
                                        PlayListTable playListTable = new PlayListTable(
                                                item.optInt("id", 0),
                                                item.optString("name", ""),
                                                item.optString("musics_count", ""),
                                                images,
                                                item.optString("link", ""),
                                                item.optString("content", ""),
                                                item.optString("type_raw", ""),
                                                item.optString("likes", ""),
                                                item.optString("dislikes", ""));
                                        // With no matching row, put stores the new entity as a new
                                        // row.
                                        playListBox.put(playListTable);
                                        playListTables.add(playListTable);
                                    }
                                }
                                // This is called once after the loop, so every item is already
                                // written when the delegate runs.
                                if(delegate != null){
                                    delegate.onSuccess(playListTables);
                                }
                            }
                            else{
                                if(delegate != null){
                                    delegate.onNoResults();
                                }
                            }
                        }
                        catch (Exception e){
                            // Rows written before an exception stay stored, while the delegate
                            // only hears of a connection error.
                            e.printStackTrace();
                            if(delegate != null){
                                delegate.onConnectionError();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a 404 with a delegate, onNoResults fires and the method returns.
                        // Without a delegate, the second null check skips the fall-through too, so
                        // at most one callback fires.
                        if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 404){
                            if(delegate != null){
                                delegate.onNoResults();
                                return;
                            }
                        }
                        if(delegate != null){
                            delegate.onConnectionError();
                        }
                    }
                });
        // The timeout is 12 s, and with -1 retries Volley makes no second attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(12000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, cacheTag);
    }

    /**
     * onSuccess receives the stored rows, onNoResults an empty page or 404, and onConnectionError
     * every other failure.
     */
    public interface GetVitrinPlaylistsPagesDelegate {
        void onNoResults();
        void onConnectionError();
        void onSuccess(List<PlayListTable> playLists);
    }

}
