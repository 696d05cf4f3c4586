/*
 * Launches the app on the showcase (VitrinFragment) and checks its security gate, the sections it
 * builds, pull to refresh, retry after a failed fetch, the paged section "more" screen, and the
 * playlist pages filtered by category. openShowcase is the usual start: launch, answer the
 * question and wait for all eight sections. The view helpers walk the tree: section finds a
 * showcase child by its title view, row takes that section's musics_recycler, and texts and
 * collect gather visible, non-empty TextView texts depth first, which child uses to pick an item.
 * HeldServer forwards requests to the backend only once released, so, together with untilAnswered,
 * a reply can be held in flight while the test moves on.
 */
package com.lorratix.android.Fragments;

import static com.lorratix.android.Fragments.LoadMoreFragmentsTest.scrollToEnd;
import static com.lorratix.android.Fragments.LoadMoreFragmentsTest.scrollWhileTheServerIsAway;
import static com.lorratix.android.Fragments.SearchFragmentTest.untilAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorratix.android.Api.ApiGetVitrinPlaylistsPages;
import com.lorratix.android.AppTestBase;
import com.lorratix.android.R;
import com.lorratix.backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Jobs 8-11: the showcase, its security question, a section's "more" page and the playlist pages. */
public class VitrinFragmentTest extends AppTestBase {

    /**
     * The showcase fetch is awaited before the gate is checked, so an empty mainVitrinLayout shows
     * that the gate holds the content back, not that it is still loading.
     */
    @Test
    public void securityQuestionGatesTheShowcaseUntilAnsweredRight() {
        assumeObjectBox();
        launchApp(null);
        VitrinFragment vitrin = (VitrinFragment) currentFragment();
        waitFor("the showcase fetch", () -> vitrin.loadingLayout.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, vitrin.securityLayout.getVisibility());
        assertEquals(0, vitrin.mainVitrinLayout.getChildCount());

        answerSecurityQuestion(vitrin.getView(), "winter");
        // A wrong answer shows this toast and keeps both the gate and the empty layout.
        assertEquals("پاسخ شما اشتباه است. باید بنویسید یلدا", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, vitrin.securityLayout.getVisibility());
        assertEquals(0, vitrin.mainVitrinLayout.getChildCount());

        answerSecurityQuestion(vitrin.getView(), "شب یلدا");
        // An accepted answer hides the gate and builds the sections at once.
        assertEquals(View.GONE, vitrin.securityLayout.getVisibility());
        assertTrue(sectionTitles(vitrin).contains("New Releases"));

        // The answer is remembered: the next start shows the showcase at once.
        mainController.pause().stop().destroy();
        // After the first activity is destroyed, a fresh launch starts with the gate hidden, so
        // the accepted answer outlives the activity.
        launchApp(null);
        VitrinFragment again = (VitrinFragment) currentFragment();
        assertEquals(View.GONE, again.securityLayout.getVisibility());
        assertTrue(sectionTitles(again).contains("New Releases"));
    }

    @Test
    public void showcaseBuildsCollageMusicRowsPlaylistCardsAndChipsAndPullRefreshes() throws Exception {
        VitrinFragment vitrin = openShowcase();
        assertEquals(List.of("Top Hits", "New Releases", "Music Videos", "Editor's Playlists", "Playlist Categories",
                "Best of Pop", "New Albums", "Persian Traditional"), sectionTitles(vitrin));

        View collage = section(vitrin, "Top Hits");
        for (int id : new int[]{R.id.big_right, R.id.top_left, R.id.bottom_left}) {
            // Each of the collage's three tiles must be clickable.
            assertTrue(collage.findViewById(id).hasOnClickListeners());
        }
        assertEquals(List.of("Static Hearts", "Bright Days", "Summer Call"), texts(row(vitrin, "New Releases")).subList(0, 3));
        assertEquals(List.of("Persian Classics", "Top of the Week", "Morning Drive"),
                texts(row(vitrin, "Editor's Playlists")).stream().filter(t -> !t.startsWith("+")).toList().subList(0, 3));
        assertEquals(List.of("Chill", "Rock", "Traditional", "Pop"), texts(row(vitrin, "Playlist Categories")));

        // Pull to refresh fetches the showcase again and rebuilds it.
        View firstSection = vitrin.mainVitrinLayout.getChildAt(1);
        // Starts the refresh as the end of a pull gesture would; the fragment itself must stop the
        // spinner.
        pullToRefresh(vitrin.refreshLayout);
        // Child 1 must become a different view object, proving the sections were rebuilt, and the
        // count of 8 below shows they were replaced rather than added again.
        waitFor("the refreshed showcase", () -> !vitrin.refreshLayout.isRefreshing()
                && vitrin.mainVitrinLayout.getChildAt(1) != firstSection);
        assertEquals(8, sectionTitles(vitrin).size());
    }

    @Test
    public void retryAfterAConnectionErrorLoadsTheShowcase() throws Exception {
        assumeObjectBox();
        // Starting and stopping a server on port 0 leaves a port nothing listens on, so the app's
        // first fetch fails.
        BackendServer gone = BackendServer.start(0);
        gone.stop();
        String server = System.getProperty("lorratix.server");
        System.setProperty("lorratix.server", "http://127.0.0.1:" + gone.port());
        VitrinFragment vitrin;
        try {
            launchApp(null);
            vitrin = (VitrinFragment) currentFragment();
            answerSecurityQuestion(vitrin.getView(), "yalda");
            // A failed fetch must end in the retry layout with the loading layout hidden.
            waitFor("the retry button", () -> vitrin.retryLayout.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, vitrin.loadingLayout.getVisibility());
        } finally {
            // Put back in finally, so the retry click reaches the live backend.
            System.setProperty("lorratix.server", server);
        }
        click(vitrin.retryLayout);
        // Retry alone must fetch and build all eight sections.
        waitFor("the showcase", () -> sectionTitles(vitrin).size() == 8);
        assertEquals(View.GONE, vitrin.retryLayout.getVisibility());
    }

    @Test
    public void moreOpensTheSectionPagesAndAnAlbumFromThem() {
        VitrinFragment vitrin = openShowcase();
        click(section(vitrin, "New Albums").findViewById(R.id.more_btn));
        VitrinPagesFragment pages = (VitrinPagesFragment) currentFragment();
        // The first page counts as loaded once loading is hidden and the list has laid out at
        // least one item.
        waitFor("the first page", () -> pages.loadingLayout.getVisibility() == View.GONE && pages.recyclerView.getChildCount() > 0);
        assertEquals("New Albums", ((TextView) pages.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(List.of("Bright Days", "Echoes"), texts(pages.recyclerView).subList(0, 2));

        // The size is recorded so that, after coming back from the album, any items loaded again
        // would show up as a larger list.
        int loaded = pages.musicList.size();
        click(pages.recyclerView.getChildAt(1));
        assertTrue(currentFragment() instanceof AlbumFragment);
        mainController.get().onBackPressed();
        idle();
        assertTrue(currentFragment() instanceof VitrinPagesFragment);
        // Back shows the same list, each item once.
        waitFor("the pages shown again", () -> pages.loadingLayout.getVisibility() == View.GONE);
        // The list has the same size as before, so returning did not append the first page a
        // second time.
        assertEquals(loaded, pages.musicList.size());
        mainController.get().onBackPressed();
        idle();
        assertTrue(currentFragment() instanceof VitrinFragment);
    }

    /** Job 10: a later page that fails, or that leaving for an album cancels, is asked for again at the next scroll. */
    @Test
    public void morePagesAskAgainForAPageThatFailedOrWasCancelled() throws Exception {
        VitrinFragment vitrin = openShowcase();
        click(section(vitrin, "New Albums").findViewById(R.id.more_btn));
        VitrinPagesFragment pages = (VitrinPagesFragment) currentFragment();
        // The first page of the New Albums section holds 32 items.
        waitFor("the first page", () -> pages.musicList.size() == 32 && pages.loadingLayout.getVisibility() == View.GONE);
        // Settled means no request is in flight and the load-more spinner is hidden.
        BooleanSupplier settled = () -> !pages.isLoading && pages.loadMoreProgress.getVisibility() == View.GONE;
        scrollWhileTheServerIsAway(pages.recyclerView, settled);
        // A scroll while the server is away adds nothing, yet a later scroll must still ask for
        // that page.
        assertEquals(32, pages.musicList.size());

        // The next page is asked for, and an album opened before its reply, which pausing cancels.
        pages.recyclerView.scrollBy(0, -1_000_000);
        // Scrolling to the top and then to the end starts the next page's request at once, which
        // isLoading shows.
        pages.recyclerView.scrollBy(0, 1_000_000);
        assertTrue(pages.isLoading);
        // Opening an album before the reply pauses the page; after back, the next scroll must ask
        // for that page again.
        pages.recyclerView.getChildAt(0).performClick();
        assertTrue(currentFragment() instanceof AlbumFragment);
        mainController.get().onBackPressed();
        idle();

        scrollToEnd(pages.recyclerView);
        waitFor("the second page", settled);
        // The retried page adds 15 items to the 32 already loaded, making 47, and the last one, at
        // index 46, is the page's last album.
        assertEquals(47, pages.musicList.size());
        assertEquals("Archive Volume 1", pages.musicList.get(46).title);
    }

    /** Job 11: a category chosen while the last one's playlists are still on the way shows only its own. */
    @Test
    public void aCategoryChosenWhileAnotherIsLoadingShowsOnlyItsOwnPlaylists() throws Throwable {
        VitrinFragment vitrin = openShowcase();
        HeldServer held = new HeldServer();
        // A one-slot array lets the lambda store the page it reaches.
        PlaylistVitrinPagesFragment[] page = new PlaylistVitrinPagesFragment[1];
        String name = ApiGetVitrinPlaylistsPages.class.getName();
        try {
            // The tag is given twice, so the wait lasts until both the Rock and the Chill requests
            // have finished.
            untilAnswered(() -> {
                String server = System.getProperty("lorratix.server");
                // Only the Rock request is sent to the held server; the address is put back before
                // Chill is chosen, so Chill goes straight to the backend.
                System.setProperty("lorratix.server", "http://127.0.0.1:" + held.http.getAddress().getPort());
                try {
                    click(child(row(vitrin, "Playlist Categories"), "Rock"));
                    // Ensures the Rock request is waiting in the held server before the page moves
                    // on.
                    assertTrue(held.arrived.await(20, TimeUnit.SECONDS));
                } finally {
                    System.setProperty("lorratix.server", server);
                }
                page[0] = (PlaylistVitrinPagesFragment) currentFragment();
                // Chill is chosen in the category bar of the page Rock opened, so both replies
                // target the same fragment.
                click(child(page[0].catsRecycler, "Chill"));
                waitFor("the Chill playlists", () -> page[0].loadingLayout.getVisibility() == View.GONE
                        && page[0].playlists.size() > 0);
                // Now the Rock page's reply comes.
                held.release.countDown();
            }, name, name);
        } finally {
            held.http.stop(0);
        }
        // The final list is Chill's, so the late Rock reply did not replace it.
        assertEquals(List.of("Top of the Week", "Rainy Evening"), page[0].playlists.stream().map(p -> p.name).toList());
    }

    @Test
    public void sectionAndCategoryChipsOpenPlaylistPagesAndTheBarSwitchesCategory() {
        VitrinFragment vitrin = openShowcase();
        click(section(vitrin, "Editor's Playlists").findViewById(R.id.more_btn));
        PlaylistVitrinPagesFragment all = (PlaylistVitrinPagesFragment) currentFragment();
        // The Editor's Playlists more button lists all five playlists without a category.
        waitFor("the playlists", () -> all.playlists.size() == 5);
        mainController.get().onBackPressed();
        idle();

        click(child(row(vitrin, "Playlist Categories"), "Rock"));
        PlaylistVitrinPagesFragment rock = (PlaylistVitrinPagesFragment) currentFragment();
        waitFor("the Rock playlists", () -> rock.loadingLayout.getVisibility() == View.GONE && rock.musicsRecycler.getChildCount() > 0);
        assertTrue(texts(rock.musicsRecycler).contains("Rock Hours"));
        assertEquals(1, rock.playlists.size());
        // Exactly one category, Rock, is marked selected in the bar.
        assertEquals(List.of("Rock"), rock.categories.stream().filter(c -> c.selected).map(c -> c.name).toList());

        click(child(rock.catsRecycler, "Chill"));
        // Switching category on the same page replaces its list with Chill's two playlists and
        // drops Rock Hours.
        waitFor("the Chill playlists", () -> rock.loadingLayout.getVisibility() == View.GONE && rock.playlists.size() == 2);
        assertFalse(texts(rock.musicsRecycler).contains("Rock Hours"));
        click(rock.musicsRecycler.getChildAt(0));
        assertTrue(currentFragment() instanceof PlaylistFragment);
    }

    /** Stands for a slow network in front of the backend stand-in: it answers only once released. */
    private static final class HeldServer {
        /**
         * Listens on the loopback address at a port the system picks; tests read it from
         * getAddress.
         */
        final HttpServer http;
        /**
         * Counted down as soon as any request reaches the server.
         */
        final CountDownLatch arrived = new CountDownLatch(1);
        /**
         * Counted down by the test to let the held request go on to the backend.
         */
        final CountDownLatch release = new CountDownLatch(1);

        HeldServer() throws IOException {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // Runs on the server's own thread, so blocking here holds only the reply and never the
            // test thread.
            http.createContext("/", exchange -> {
                arrived.countDown();
                try {
                    // Waits at most 20 seconds, so a test that never releases does not hang the
                    // server forever.
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the request is still forwarded afterwards.
                    Thread.currentThread().interrupt();
                }
                HttpURLConnection backendCall = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port()
                        + exchange.getRequestURI()).openConnection();
                byte[] body = backendCall.getInputStream().readAllBytes();
                // The length is known in advance, so it is sent as a fixed content length.
                exchange.sendResponseHeaders(backendCall.getResponseCode(), body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            http.start();
        }
    }

    private VitrinFragment openShowcase() {
        assumeObjectBox();
        launchApp(null);
        VitrinFragment vitrin = (VitrinFragment) currentFragment();
        answerSecurityQuestion(vitrin.getView(), "yalda");
        waitFor("the showcase", () -> vitrin.loadingLayout.getVisibility() == View.GONE && sectionTitles(vitrin).size() == 8);
        return vitrin;
    }

    /**
     * Pull to refresh. Robolectric draws no frames, so the spinner's animation that ends the
     * gesture never runs; this does what its end does: spin and call the refresh listener.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in this private field, and reflection is the way
        // to call it directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set before onRefresh, so the test's wait sees it stop only once the
        // fragment ends the refresh.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }

    /** The section views of the showcase, whose first TextView is their title. */
    private static List<String> sectionTitles(VitrinFragment vitrin) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < vitrin.mainVitrinLayout.getChildCount(); i++) {
            // Children without a title view are skipped, so the list can be shorter than the child
            // count.
            TextView title = vitrin.mainVitrinLayout.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static View section(VitrinFragment vitrin, String title) {
        for (int i = 0; i < vitrin.mainVitrinLayout.getChildCount(); i++) {
            View view = vitrin.mainVitrinLayout.getChildAt(i);
            TextView text = view.findViewById(R.id.title);
            if (text != null && text.getText().toString().equals(title)) {
                return view;
            }
        }
        // Fails the test with the missing section's title in the message.
        throw new AssertionError("no section " + title);
    }

    private static RecyclerView row(VitrinFragment vitrin, String title) {
        // The section's item list, which the card and chip checks read.
        return section(vitrin, title).findViewById(R.id.musics_recycler);
    }

    /** The texts of the list's items, in adapter order. */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Only items currently laid out are read, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view's whole subtree is skipped, so hidden labels never count.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so items with blank labels add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first laid-out item that has a visible TextView with exactly this text.
     */
    private static View child(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the missing item's text in the message.
        throw new AssertionError("no item " + text);
    }
}
