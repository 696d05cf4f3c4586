/*
 * Parses an artist-detail JSON response on a background thread into two lists of MusicTable, one
 * from the albums array and one from the musics array, and hands both to GetArtistDetailDelegate.
 * Entries that convert to null are dropped, and a missing array just yields an empty list, so
 * onSuccess fires even when both lists are empty. Any exception while parsing goes to
 * onConnectionError instead.
 */
package com.lorratix.android.Asycn;

import android.os.AsyncTask;

import com.lorratix.android.Api.ApiGetArtistDetail;
import com.lorratix.android.Entities.DownloadLinksTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseArtistDetailResponseAsync extends AsyncTask<String, Void, Integer> {

    public ApiGetArtistDetail.GetArtistDetailDelegate detailDelegate;
    public String json;

    public ParseArtistDetailResponseAsync(ApiGetArtistDetail.GetArtistDetailDelegate detailDelegate, String json) {
        this.detailDelegate = detailDelegate;
        this.json = json;

        AppController.getInstance().getBoxStore().boxFor(MusicTable.class);
        AppController.getInstance().getBoxStore().boxFor(DownloadLinksTable.class);
    }

    /**
     * Runs on the AsyncTask worker thread, so both delegate callbacks arrive off the main thread.
     * This class has no onPostExecute, so the returned null is ignored.
     */
    @Override
    public Integer doInBackground(String... strings) {

        try {
            JSONObject jObj = new JSONObject(json);
            JSONArray albumArray = jObj.optJSONArray("albums");
            JSONArray trackArray = jObj.optJSONArray("musics");

            ArrayList<MusicTable> trackItems = new ArrayList<>();
            ArrayList<MusicTable> albumItems = new ArrayList<>();

            if (albumArray != null) {
                if (albumArray.length() > 0) {
                    for (int i = 0; i < albumArray.length(); i++) {
                        MusicTable album = func.convertJsonToMusic(albumArray.optJSONObject(i));
                        if (album != null) {
                            albumItems.add(album);
                        }
                    }
                }
            }

            if (trackArray != null) {
                if (trackArray.length() > 0) {
                    for (int i = 0; i < trackArray.length(); i++) {
                        MusicTable track = func.convertJsonToMusic(trackArray.optJSONObject(i));
                        if (track != null) {
                            trackItems.add(track);
                        }
                    }
                }
            }

            if (detailDelegate != null) {
                // The arguments go tracks first and albums second, the reverse of the order in
                // which they were parsed.
                detailDelegate.onSuccess(trackItems, albumItems);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (detailDelegate != null) {
                detailDelegate.onConnectionError();
            }
        }

        return null;
    }

}
