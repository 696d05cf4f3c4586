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

    /**
     * items must not be null. With no try block, an exception here ends the task without any
     * delegate call. The callback runs on the background thread.
     */
    @Override
    public Integer doInBackground(String... strings) {
        ArrayList<MusicTable> musicTables = new ArrayList<>();
        if (items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject musicObject = items.optJSONObject(i);
                MusicTable musicTable = func.convertJsonToMusic(musicObject);
                if (musicTable != null) {
                    musicTables.add(musicTable);
                }
            }
        }
        // The delegate is called even when the list is empty.
        if (pagesDelegate != null) {
            pagesDelegate.onSuccess(musicTables);
        }
        return null;
    }
}
