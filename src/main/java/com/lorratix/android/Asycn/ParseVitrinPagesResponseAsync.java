package com.lorratix.android.Asycn;

import android.os.AsyncTask;

import com.lorratix.android.Api.ApiGetVitrinPages;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Utils.func;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts one page of vitrin items into music rows and passes them on. Nothing is stored.
 */
public class ParseVitrinPagesResponseAsync extends AsyncTask<String, Void, Integer> {

    public ApiGetVitrinPages.GetMusicDelegate pagesDelegate;
    public JSONArray items;

    public ParseVitrinPagesResponseAsync(ApiGetVitrinPages.GetMusicDelegate pagesDelegate, JSONArray items) {
        this.pagesDelegate = pagesDelegate;
        this.items = items;
    }

    public ArrayList<MusicTable> musicTables = new ArrayList<>();

    /**
     * items must not be null. With no try block, an exception here ends the task without any
     * delegate call.
     */
    @Override
    public Integer doInBackground(String... strings) {
        if (items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject musicObject = items.optJSONObject(i);
                MusicTable musicTable = func.convertJsonToMusic(musicObject);
                if (musicTable != null) {
                    musicTables.add(musicTable);
                }
            }
        }
        return null;
    }

    /**
     * The delegate is called even when the list is empty, on the main thread, since the receivers
     * refill lists that back their adapters.
     */
    @Override
    public void onPostExecute(Integer result) {
        if (pagesDelegate != null) {
            pagesDelegate.onSuccess(musicTables);
        }
    }
}
