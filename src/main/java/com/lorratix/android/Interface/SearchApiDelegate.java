/*
 * Callbacks for a search request: grouped results, an error message, an empty result or a
 * connection failure.
 */
package com.lorratix.android.Interface;

import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.PlayListTable;

import java.util.List;

public interface SearchApiDelegate {
    void onSuccess(List<PlayListTable> playLists, List<MusicTable> musics, List<ArtistsTable> artists);
    void onError(String msg);
    void onNoResults();
    void onConnectionError();
}
