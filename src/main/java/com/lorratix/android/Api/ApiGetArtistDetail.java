/*
 * Fetches an artist's detail data with a GET and passes the raw reply, together with the delegate,
 * to ParseArtistDetailResponseAsync. That class is where onSuccess and its music and album lists
 * come from. Any Volley error goes straight to onConnectionError, and no auth header is sent.
 */
package com.lorratix.android.Api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratix.android.Asycn.ParseArtistDetailResponseAsync;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.app.AppController;

import java.util.List;

public class ApiGetArtistDetail {
    public GetArtistDetailDelegate artistDetailDelegate;

    public ApiGetArtistDetail(GetArtistDetailDelegate artistDetailDelegate) {
        this.artistDetailDelegate = artistDetailDelegate;
    }
    public void execute(int pid, String type, int paged) {
        String tag_json_obj = ApiGetArtistDetail.class.getName();
        String url = "https://media-host.example/wp-json/media_api/v1/artist_data?postid="+ pid;
        // type must not be null. An empty type asks for the plain artist data; any other value
        // adds paging. For example, pid 15, type "music" and paged 2 give
        // "...artist_data?postid=15&limit=32&type=music&paged=2".
        if(!type.equals("")){
            url += "&limit=32&type="+type+"&paged="+ paged;
        }


        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // This listener does no parsing. The response is passed on unchanged, and
                        // this call's own callback role ends here.
                        ParseArtistDetailResponseAsync parseArtistDetailResponseAsync = new ParseArtistDetailResponseAsync(artistDetailDelegate, response);
                        parseArtistDetailResponseAsync.execute();

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handle error
                        if(artistDetailDelegate != null) {
                            artistDetailDelegate.onConnectionError();
                        }
                    }
                });
        // The timeout is 12 s, and with -1 retries the request is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(
                12000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, tag_json_obj);
    }

    public interface GetArtistDetailDelegate{
        void onSuccess(List<MusicTable> musicTables, List<MusicTable> albumTables);
        void onConnectionError();
    }
}
