/*
 * Adapts the search delegate to SearchFragment. The error, no-result and connection callbacks pass
 * straight through, while onSuccess replaces null lists with empty ones before the fragment sees
 * them.
 */
package unnamed;

import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Fragments.SearchFragment;
import com.lorratix.android.Interface.SearchApiDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands ApiMp3Juice's results to SearchFragment. ApiMp3Juice passes null for the playlists and
 * artists, which the fragment adds to its lists, so empty lists go in their place.
 */
public class Mp3JuiceSearchCallback implements SearchApiDelegate {

    public final SearchFragment fragment;

    public Mp3JuiceSearchCallback(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<PlayListTable> playLists, List<MusicTable> musics, List<ArtistsTable> artists) {
        // A result with playlists or artists but no tracks still counts as no results, since only
        // musics is checked.
        if (musics == null || musics.isEmpty()) {
            // An mp3 search without hits ends as the app's own search does.
            fragment.onNoResults();
            return;
        }
        // Fresh ArrayLists stand in for null lists so the fragment can add to them; lists that did
        // arrive are passed on as they are.
        fragment.onSuccess(playLists != null ? playLists : new ArrayList<PlayListTable>(),
                musics != null ? musics : new ArrayList<MusicTable>(),
                artists != null ? artists : new ArrayList<ArtistsTable>());
    }

    @Override
    public void onError(String msg) {
        fragment.onError(msg);
    }

    @Override
    public void onNoResults() {
        fragment.onNoResults();
    }

    @Override
    public void onConnectionError() {
        fragment.onConnectionError();
    }
}
