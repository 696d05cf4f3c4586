/*
 * Drives the Search tab of a launched MainActivity under Robolectric and compares what
 * SearchFragment shows with what the backend returns for the very same request. openSearchTab
 * launches the app, switches to tab 1 and answers the security question, and every test then acts
 * through search, mostly by submit, which types a query, fires the keyboard's search action and
 * waits for the loading layout to hide. Expected ids come from serverIds, which posts the app's
 * own search form to the backend, and ids turns the fragment's MusicTable, PlayListTable and
 * ArtistsTable rows into the same id lists. untilAnswered, serverIds, ids, row and rowTitle are
 * static and package-visible, so other fragment tests can reuse them.
 */
package com.lorratix.android.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Api.ApiMp3Juice;
import com.lorratix.android.Api.ApiSearch;
import com.lorratix.android.AppTestBase;
import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.Entities.HistoryTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.SuggestionsTable;
import com.lorratix.android.R;
import com.lorratix.android.Services.PlayerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs 12, 13 and 15: search through the Search tab, against the backend stand-in. */
public class SearchFragmentTest extends AppTestBase {

    /**
     * The activity launched for the test; the mp3 test reads its playerService after a hit is
     * played.
     */
    private MainActivity main;
    /**
     * The fragment shown on tab 1; a test re-reads it after leaving and returning to the tab.
     */
    private SearchFragment search;

    @Before
    public void openSearchTab() {
        assumeObjectBox();
        main = launchApp(null);
        openTab(1);
        search = (SearchFragment) currentFragment();
        // Answered before every test so that search results are shown rather than held behind the
        // gate.
        answerSecurityQuestion(search.getView(), "yalda");
    }

    /** Job 12 and G16: the three lists, load more, and a second query's load more asks for its own page 2. */
    @Test
    public void searchShowsArtistsTracksPlaylistsAndLoadsMorePerQuery() throws Exception {
        submit("i");
        // Page 1 of a plain search sends an empty type; the ids come from the server, so the test
        // follows whatever the data holds.
        List<Integer> artists = serverIds("i", "", 10, 1, "artist");
        assertEquals(artists, ids(search.artistItems));
        // The search screen keeps only the first two playlists of the server's answer and leaves
        // the rest to the more button, which must therefore be visible.
        assertEquals(serverIds("i", "", 10, 1, "playlist").subList(0, 2), ids(search.playlistItems));
        assertEquals(View.VISIBLE, search.playlistMoreBtn.getVisibility());
        // The artists' more button depends on the count: for example, 10 artists from the server
        // shows it and 5 hides it, since only a count above 8 shows it.
        assertEquals(artists.size() > 8 ? View.VISIBLE : View.GONE, search.artistMoreBtn.getVisibility());
        List<Integer> tracks = serverIds("i", "", 10, 1, "music");
        assertEquals(tracks, ids(search.musicItems));
        // Load more asks for type music, page 2, and the fragment must append that page after page
        // 1, for example 10 ids followed by the next page's ids.
        tracks.addAll(serverIds("i", "music", 10, 2, "music"));
        loadMore(tracks);

        // A new query must restart paging, so its load more asks for page 2 of "n" and not page 3
        // of "i".
        submit("n");
        tracks = serverIds("n", "", 10, 1, "music");
        List<Integer> second = serverIds("n", "music", 10, 2, "music");
        // If "n" had no second page, loadMore would compare two equal lists, and the test would no
        // longer prove that the page counter was reset.
        assertFalse(second.isEmpty());
        tracks.addAll(second);
        loadMore(tracks);
    }

    /** Job 12: an empty query is sent without a search term, and the server's first page shows. */
    @Test
    public void emptyQuerySearchesWithoutATerm() throws Exception {
        // Even an empty query is sent as an empty search field, and the server's first page is
        // listed instead of the empty state.
        submit("");
        assertEquals(serverIds("", "", 10, 1, "artist"), ids(search.artistItems));
        assertEquals(serverIds("", "", 10, 1, "music"), ids(search.musicItems));
        assertEquals(View.GONE, search.noResultsLayout.getVisibility());
    }

    /** Job 12: nothing found shows the empty state; a failed search offers retry, which searches again. */
    @Test
    public void noResultsAndRetryAfterAConnectionError() throws Exception {
        // A query the server finds nothing for shows the empty state and hides load more.
        submit("zzqx");
        assertEquals(View.VISIBLE, search.noResultsLayout.getVisibility());
        assertEquals(View.GONE, search.musicsLoadMoreBtn.getVisibility());

        String server = System.getProperty("lorratix.server");
        // Binding port 0 gets a free port, and leaving the try closes the socket, so the address
        // points at a port nothing listens on and the search fails with a connection error.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("lorratix.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            submit("rain");
        } finally {
            // The backend address is put back in finally, so the retry below and any later test
            // reach the server again.
            System.setProperty("lorratix.server", server);
        }
        assertEquals(View.VISIBLE, search.retryLayout.getVisibility());

        // Retry must repeat the last query, "rain", which is why the list is compared with the
        // server's page for "rain".
        click(search.retryLayout);
        waitFor("retried search", () -> search.loadingLayout.getVisibility() == View.GONE);
        assertEquals(View.GONE, search.retryLayout.getVisibility());
        assertEquals(serverIds("rain", "", 10, 1, "music"), ids(search.musicItems));
    }

    /** Job 12 and G15: queries are kept in history; after deleting one, a tap searches the row shown; suggestions search too. */
    @Test
    public void historyDeletesAnEntryAndATapSearchesTheRowShown() throws Exception {
        // Two queries go into history in this order; the rows below list them oldest first.
        submit("b");
        submit("z");
        // The search button opens the suggestions, which are stored in SuggestionsTable; the wait
        // ensures they have arrived before the tab is left.
        click(search.searchButton);
        waitFor("suggestions", () -> app().getBoxStore().boxFor(SuggestionsTable.class).count() > 0);
        openTab(2);
        openTab(1);
        // Leaving and reopening the tab shows the fragment again, so the reference is fetched anew
        // rather than kept.
        search = (SearchFragment) currentFragment();
        assertEquals(View.VISIBLE, search.historyRecycler.getVisibility());
        assertEquals("b", rowTitle(search.historyRecycler, 0));
        assertEquals("z", rowTitle(search.historyRecycler, 1));

        // Deleting row 0 ("b") must remove it from the store, taking the count from 2 to 1, and
        // move "z" up to position 0.
        click(row(search.historyRecycler, 0).findViewById(R.id.delete_btn));
        assertEquals(1, app().getBoxStore().boxFor(HistoryTable.class).count());
        assertEquals("z", rowTitle(search.historyRecycler, 0));
        // The tap on position 0 must search "z", the row shown now, and not the entry that sat at
        // that position before the delete.
        click(row(search.historyRecycler, 0));
        waitFor("history search", () -> search.loadingLayout.getVisibility() == View.GONE);
        assertEquals("z", search.searchInput.getText().toString());
        assertEquals(serverIds("z", "", 10, 1, "music"), ids(search.musicItems));

        click(search.searchButton);
        // The first suggestion's title is read before the tap, so the input text can be compared
        // with it afterwards.
        String suggestion = rowTitle(search.suggestionsRecycler, 0);
        click(row(search.suggestionsRecycler, 0));
        waitFor("suggestion search", () -> search.loadingLayout.getVisibility() == View.GONE);
        assertEquals(suggestion, search.searchInput.getText().toString());
        assertTrue(search.musicItems.size() > 0);
    }

    /** Job 13: the mp3 switch searches the external site; no hits show the empty state, a page that is not JSON offers retry, and a hit plays through its unrefs stream link. */
    @Test
    public void mp3SearchResultPlaysThroughItsStreamLink() throws Exception {
        // With the mp3 switch on, submit goes to the mp3 search instead of the app's own search.
        click(search.mp3JuiceSwitch);
        submit("zebra crossing");
        assertEquals(View.VISIBLE, search.noResultsLayout.getVisibility());
        // While submit runs, the mp3 search path answers status 200 with an HTML body; since that
        // cannot be read as JSON, the retry layout is expected rather than the empty state.
        ProfileFragmentTest.answering("/api/search.php", 200, "<html><body>Service unavailable</body></html>", () -> submit("rain"));
        assertEquals(View.VISIBLE, search.retryLayout.getVisibility());
        submit("rain window");
        assertEquals(View.GONE, search.noResultsLayout.getVisibility());
        assertEquals(1, search.musicItems.size());
        assertEquals(7001009, search.musicItems.get(0).music_id);

        // Tapping a result opens a chooser dialog, and the view with id third is the choice that
        // starts playback here.
        click(row(search.musicsRecycler, 0));
        Dialog chooser = ShadowDialog.getLatestDialog();
        click(chooser.findViewById(R.id.third));
        PlayerService player = main.playerService;
        assertEquals(7001009, player.getCurrent_music_id());
        // currentUri keeps the hit's link as the result gave it, while the media item handed to
        // exoPlayer carries the same path on the lorratix.server host.
        assertEquals("https://unrefs.me/-2004:7001009", player.currentUri.toString());
        assertEquals(System.getProperty("lorratix.server") + "/-2004:7001009",
                player.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    /** Jobs 12 and 13: a search made while the one before still waits for its reply (here after turning on the mp3 switch) shows only its own results. */
    @Test
    public void aSearchShowsOnlyItsOwnResultsWhileTheOneBeforeIsStillOnItsWay() throws Throwable {
        // The first search, "i", is fired without waiting; the switch is then turned on and the
        // mp3 search submitted, and untilAnswered waits until both tagged requests have finished.
        untilAnswered(() -> {
            search.searchInput.setText("i");
            search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            search.mp3JuiceSwitch.performClick();
            submit("rain window");
        }, ApiSearch.class.getName(), ApiMp3Juice.class.getName());
        // Only the mp3 hit is listed, and there are no artists or playlists, so the late reply to
        // "i" was not shown over the newer search.
        assertEquals(List.of(7001009), ids(search.musicItems));
        assertEquals(0, search.artistItems.size() + search.playlistItems.size());
    }

    /** Job 15: the playlists' more button lists all playlists for the query, a tap opens one, and back shows the same list. */
    @Test
    public void morePlaylistsListsAllPlaylistsForTheQuery() throws Exception {
        // The query "e" is one with more than two playlists, so the playlists' more button is
        // visible.
        submit("e");
        click(search.playlistMoreBtn);
        PlaylistResultFragment result = (PlaylistResultFragment) currentFragment();
        waitFor("playlist results", () -> result.loadingLayout.getVisibility() == View.GONE);
        // The full list uses type playlist with a limit of 50, the form the result page is
        // expected to send.
        List<Integer> all = serverIds("e", "playlist", 50, 1, "playlist");
        assertTrue(all.size() > 2);
        assertEquals(all, ids(result.playlists));

        click(row(result.musicsRecycler, 0));
        // The opened PlaylistFragment must carry the id of the first row tapped.
        assertEquals((int) all.get(0), ((PlaylistFragment) currentFragment()).getArguments().getInt("playlist_id"));
        main.onBackPressed();
        idle();
        // Back must return to the same PlaylistResultFragment instance, which then shows the same
        // list, with each playlist once.
        assertEquals(result, currentFragment());
        waitFor("playlist results", () -> result.loadingLayout.getVisibility() == View.GONE);
        assertEquals(all, ids(result.playlists));
    }

    private void openTab(int index) {
        // Clicking the tab's own view runs the tab layout's normal selection path.
        click(main.bottomTabLayout.getTabAt(index).view);
    }

    private void submit(String query) {
        search.searchInput.setText(query);
        // The search is started through the keyboard's search action, as a user submits it.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits only for the loading layout to hide, so every caller's checks run on a finished
        // search.
        waitFor("search results", () -> search.loadingLayout.getVisibility() == View.GONE);
    }

    private void loadMore(List<Integer> expected) {
        // The button must be visible first; a hidden button would otherwise fail only as a missing
        // page.
        assertEquals(View.VISIBLE, search.musicsLoadMoreBtn.getVisibility());
        click(search.musicsLoadMoreBtn);
        waitFor("next page", () -> search.loadMoreProgress.getVisibility() == View.GONE);
        assertEquals(expected, ids(search.musicItems));
    }

    /**
     * Runs the action, then the main looper until a request of each tag given (a tag given twice: two
     * requests) has been answered or dropped, and until the replies' parsers (AsyncTasks, run one
     * after another) have handed on what they read.
     */
    static void untilAnswered(ThrowingRunnable action, String... tags) throws Throwable {
        // The queue's listener writes and the wait's check reads this list, so a list that copes
        // with concurrent access is used.
        List<Object> answered = new CopyOnWriteArrayList<>();
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered.add(request.getTag());
        app().getRequestQueue().addRequestFinishedListener(listener);
        try {
            action.run();
            waitFor("the replies", () -> {
                // Each tag removes one matching entry from a copy: tags [A, A] need two finished
                // requests tagged A, while [A, B] with only A finished returns false.
                List<Object> left = new ArrayList<>(answered);
                for (String tag : tags) {
                    if (!left.remove(tag)) return false;
                }
                return true;
            });
        } finally {
            // Removed in finally, so the listener never goes on collecting after this call, even
            // when the action or the wait fails.
            app().getRequestQueue().removeRequestFinishedListener(listener);
        }
        CountDownLatch parsed = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one after another, so this countDown runs only after the
        // parsers queued before it; the 10-second wait's result is not checked.
        AsyncTask.SERIAL_EXECUTOR.execute(parsed::countDown);
        parsed.await(10, TimeUnit.SECONDS);
        // Runs the main-looper messages the parsers posted, so their results reach the views
        // before the caller checks them.
        idle();
    }

    /** The ids of one kind in the server's answer to the search the app sends. */
    static List<Integer> serverIds(String query, String type, int limit, int page, String kind) throws Exception {
        // Builds the app's form body; for example, ("i", "music", 10, 2, "music") posts
        // search=i&type=music&limit=10&paged=2 and reads the "music" array, and a missing array
        // throws JSONException.
        JSONArray items = new JSONObject(backendPost("/wp-json/app_api/v1/search", null, "search="
                + URLEncoder.encode(query, "UTF-8") + "&type=" + type + "&limit=" + limit + "&paged=" + page))
                .getJSONArray(kind);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            ids.add(items.getJSONObject(i).getInt("id"));
        }
        return ids;
    }

    static List<Integer> ids(List<?> rows) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : rows) {
            // Rows that are neither MusicTable nor PlayListTable are cast to ArtistsTable, so any
            // other row type throws ClassCastException.
            ids.add(row instanceof MusicTable ? ((MusicTable) row).music_id
                    : row instanceof PlayListTable ? ((PlayListTable) row).play_id
                    : ((ArtistsTable) row).getArtist_id());
        }
        return ids;
    }

    static View row(RecyclerView recycler, int position) {
        // Idles first so pending layout binds view holders; a row not laid out yet returns no
        // holder and fails the assertion.
        idle();
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertFalse("no row " + position, holder == null);
        return holder.itemView;
    }

    static String rowTitle(RecyclerView recycler, int position) {
        // Expects every row layout to have a TextView with id title.
        return ((TextView) row(recycler, position).findViewById(R.id.title)).getText().toString();
    }
}
