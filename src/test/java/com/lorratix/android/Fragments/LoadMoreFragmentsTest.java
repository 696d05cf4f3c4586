/*
 * Drives the app end to end to check an artist's full track list page and full album list page. A
 * search opens the artist, a "more" button pushes the list page, and each test waits on the
 * fragment's list size and its loading views. The tests cover three cases: coming back to a page
 * after switching tabs or leaving an album, a first reply handled while the activity is paused,
 * and a later page that fails and is asked for again at the next scroll. The failure is made by
 * swapping the "lorratix.server" system property to a port nobody listens on, and the helpers
 * always restore it.
 */
package com.lorratix.android.Fragments;

import static com.lorratix.android.Fragments.SearchFragmentTest.row;
import static com.lorratix.android.Fragments.SearchFragmentTest.untilAnswered;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Api.ApiGetArtistDetail;
import com.lorratix.android.AppTestBase;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Job 26: an artist's pages of all tracks (MusicLoadMoreFragment) and all albums (AlbumLoadMoreFragment). */
public class LoadMoreFragmentsTest extends AppTestBase {

    /**
     * Set by artistPage, which every test must call first, because tab clicks and back presses go
     * through this activity.
     */
    private MainActivity main;

    /** Coming back to the pages (from another tab, or back from an album) shows the list as it was, each item once. */
    @Test
    public void theListIsKeptWhenThePageIsShownAgain() {
        ArtistFragment artist = artistPage("Vault");
        click(artist.musicMoreBtn);
        MusicLoadMoreFragment tracks = (MusicLoadMoreFragment) currentFragment();
        // Twelve items with the loading view gone means the first page is shown; the count matches
        // the artist lists that artistPage waits for.
        waitFor("the tracks", () -> tracks.musics.size() == 12 && tracks.loadingLayout.getVisibility() == View.GONE);
        // Tab 2 then tab 1 leaves the pages and comes back; the same instance must return and
        // still hold 12 items, not 24 from a second load appended to the first.
        click(main.bottomTabLayout.getTabAt(2).view);
        click(main.bottomTabLayout.getTabAt(1).view);
        assertEquals(tracks, currentFragment());
        waitFor("the tracks shown again", () -> tracks.loadingLayout.getVisibility() == View.GONE);
        assertEquals(12, tracks.musics.size());

        // Back returns to the artist page, and idle lets that transaction finish before the albums
        // button is clicked.
        main.onBackPressed();
        idle();
        click(artist.albumMoreBtn);
        AlbumLoadMoreFragment albums = (AlbumLoadMoreFragment) currentFragment();
        waitFor("the albums", () -> albums.albums.size() == 12 && albums.loadingLayout.getVisibility() == View.GONE);
        // Opening the first album pushes an AlbumFragment on top, so the back press that follows
        // tests the return from a child page instead of from a tab.
        click(row(albums.recycler, 0));
        assertEquals(AlbumFragment.class, currentFragment().getClass());
        main.onBackPressed();
        idle();
        assertEquals(albums, currentFragment());
        waitFor("the albums shown again", () -> albums.loadingLayout.getVisibility() == View.GONE);
        assertEquals(12, albums.albums.size());
    }

    /** The first page that arrives while the app is paused (another window on top) is shown once it resumes. */
    @Test
    public void aPageThatArrivesWhileTheAppIsPausedIsShownOnReturn() throws Throwable {
        ArtistFragment artist = artistPage("Vault");
        // The page is pushed at once by the tap; the app pauses before its reply is handled.
        artist.musicMoreBtn.performClick();
        MusicLoadMoreFragment tracks = (MusicLoadMoreFragment) currentFragment();
        // After the resume, 12 items and a hidden loading view show that the reply handled during
        // the pause was applied rather than dropped.
        answeredWhilePaused();
        assertEquals(12, tracks.musics.size());
        assertEquals(View.GONE, tracks.loadingLayout.getVisibility());

        main.onBackPressed();
        idle();
        artist.albumMoreBtn.performClick();
        AlbumLoadMoreFragment albums = (AlbumLoadMoreFragment) currentFragment();
        answeredWhilePaused();
        assertEquals(12, albums.albums.size());
        assertEquals(View.GONE, albums.loadingLayout.getVisibility());
    }

    /** A later page that fails (the server is away) is asked for again at the next scroll, not skipped. */
    @Test
    public void aFailedPageIsAskedForAgainAtTheNextScroll() throws Exception {
        // This artist's lists are longer than one page: 32 items first, then one more, so each
        // list ends at 33 with the archive item at index 32.
        ArtistFragment artist = artistPage("Tape");
        click(artist.musicMoreBtn);
        MusicLoadMoreFragment tracks = (MusicLoadMoreFragment) currentFragment();
        waitFor("the first page", () -> tracks.musics.size() == 32 && tracks.loadingLayout.getVisibility() == View.GONE);
        // The settled condition holds after the failed try and again after the retry, so only the
        // size check that follows shows that the retry appended the page.
        failThenScrollAgain(tracks.recyclerView, () -> !tracks.loading && tracks.loadMoreProgress.getVisibility() == View.GONE);
        assertEquals(33, tracks.musics.size());
        assertEquals("Archive Tape 1", tracks.musics.get(32).title);

        main.onBackPressed();
        idle();
        click(artist.albumMoreBtn);
        AlbumLoadMoreFragment albums = (AlbumLoadMoreFragment) currentFragment();
        waitFor("the first page", () -> albums.albums.size() == 32 && albums.loadingLayout.getVisibility() == View.GONE);
        failThenScrollAgain(albums.recycler, () -> !albums.loading && albums.progressBar.getVisibility() == View.GONE);
        assertEquals(33, albums.albums.size());
        assertEquals("Archive Volume 1", albums.albums.get(32).title);
    }

    /** Starts the app and opens the first artist that a search for the query finds. */
    private ArtistFragment artistPage(String query) {
        assumeObjectBox();
        main = launchApp(null);
        click(main.bottomTabLayout.getTabAt(1).view);
        SearchFragment search = (SearchFragment) currentFragment();
        answerSecurityQuestion(search.getView(), "yalda");
        search.searchInput.setText(query);
        // IME_ACTION_SEARCH submits the query as the keyboard's search key would.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the artist", () -> search.loadingLayout.getVisibility() == View.GONE && search.artistItems.size() > 0);
        click(row(search.artistsRecycler, 0));
        ArtistFragment artist = (ArtistFragment) currentFragment();
        // Both lists at 12 means the artist page has loaded, so its "more" buttons can be used.
        waitFor("the artist's lists", () -> artist.musicList.size() == 12 && artist.albumList.size() == 12);
        return artist;
    }

    /** Pauses the app at once, lets the page's request be answered and handled, then resumes. */
    private void answeredWhilePaused() throws Throwable {
        untilAnswered(mainController::pause, ApiGetArtistDetail.class.getName());
        // The resume comes only after untilAnswered returns, so the reply lands while the app is
        // paused; idle then runs what the resume posts.
        mainController.resume();
        idle();
    }

    /** Scrolls to the end while the server is away, then, with it back, scrolls up and down again. */
    private static void failThenScrollAgain(RecyclerView list, BooleanSupplier settled) throws Exception {
        // The first scroll fails against the closed port; the second scroll, made with the server
        // restored, asks for the same page again.
        scrollWhileTheServerIsAway(list, settled);
        scrollToEnd(list);
        waitFor("the page asked for again", settled);
    }

    static void scrollWhileTheServerIsAway(RecyclerView list, BooleanSupplier settled) throws Exception {
        String server = System.getProperty("lorratix.server");
        // Binding port 0 gets a free port, and closing the socket at once leaves it unbound, so
        // the app's connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("lorratix.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            scrollToEnd(list);
            waitFor("the failed page", settled);
        } finally {
            // Restored in finally, so later steps and tests reach the server again even if the
            // wait fails.
            System.setProperty("lorratix.server", server);
        }
    }

    /** A scroll up and back down to the end, as a user looking for more does. */
    static void scrollToEnd(RecyclerView list) {
        // Offsets this large are clamped to the list's ends, so the list always reaches the top
        // and then the bottom, and the end is reached anew even when the list was already there.
        list.scrollBy(0, -1_000_000);
        list.scrollBy(0, 1_000_000);
        idle();
    }
}
