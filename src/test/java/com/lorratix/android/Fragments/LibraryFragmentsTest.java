/*
 * Tests the artist, album and playlist pages and the Profile tab's lists, each with a fresh
 * backend account made through ProfileFragmentTest's helpers. Server state such as playlists,
 * likes and follows is set up by direct API calls before login. The UI is then driven, and results
 * are checked in up to three places: the fragment's fields, the ObjectBox tables, and the server's
 * own lists read back with the same token. MainActivity is launched lazily by main(), so setup
 * done before its first call reaches the app as server state. Lists are laid out at a fixed size
 * so RecyclerView creates rows, and swipes and scrolls are sent as synthetic touch events.
 */
package com.lorratix.android.Fragments;

import static com.lorratix.android.Fragments.ProfileFragmentTest.account;
import static com.lorratix.android.Fragments.ProfileFragmentTest.answering;
import static com.lorratix.android.Fragments.ProfileFragmentTest.api;
import static com.lorratix.android.Fragments.ProfileFragmentTest.call;
import static com.lorratix.android.Fragments.ProfileFragmentTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.AppTestBase;
import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.Entities.LikedMusicsTable;
import com.lorratix.android.Entities.LikedPlayListIdsTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.MyPlayListTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.R;
import com.lorratix.android.Utils.PlaylistDialog;
import com.lorratix.android.ViewHolders.PlaylistRowViewHolder;
import com.lorratix.android.ViewHolders.PlaylistViewHolder;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** Library jobs (jobs.md 26-36): artist, album and playlist pages, and the Profile tab's lists. */
public class LibraryFragmentsTest extends AppTestBase {

    /**
     * The two texts the follow buttons show. Asserting one or the other tells the followed state
     * apart.
     */
    private static final String FOLLOW = "دنبال کردن", UNFOLLOW = "لغو دنبال کردن";
    /**
     * A static counter plus nanoTime makes every test's address distinct within a run and across
     * runs.
     */
    private static int users;
    private String email, token;

    @Before
    public void newAccount() throws Exception {
        assumeObjectBox();
        // A new account per test keeps the server's follows, likes and playlists from one test out
        // of another.
        email = "lib" + (++users) + "-" + System.nanoTime() + "@example.com";
        token = account(email);
    }

    private MainActivity main() {
        // Launches on first use only, so server state a test arranges before this call is already
        // there when the app starts.
        if (mainController == null) launchApp(null);
        return mainController.get();
    }

    private void logIn() {
        ProfileFragmentTest.logIn(ProfileFragmentTest.profileTab(main()), email);
    }

    private void profileMenu(int id) {
        click(ProfileFragmentTest.profileTab(main()).getView().findViewById(id));
    }

    /** The Search tab, past its security question, with the query's results. */
    private SearchFragment search(String query) {
        click(main().bottomTabLayout.getTabAt(1).view);
        SearchFragment search = (SearchFragment) currentFragment();
        answerSecurityQuestion(search.getView(), "yalda");
        // Unlike the other search tests, this sets the text and taps the search button instead of
        // sending an editor action.
        search.searchInput.setText(query);
        click(search.searchButton);
        return search;
    }

    private static View item(RecyclerView list, int position) {
        idle();
        // In Robolectric a RecyclerView has no attached rows until it is measured and laid out,
        // and the lookup below would return null.
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layOut(RecyclerView list) {
        // Exactly 1080 by 4000 px, tall enough for several rows, with fixed bounds that
        // swipeRight's coordinates rely on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** A finger drags the row to the right across the list, as the swipe manager sees it. */
    private static void swipeRight(RecyclerView list, int position) {
        View row = item(list, position);
        // The swipe runs along the row's vertical centre. x goes from 20 to 1020 in ten 100 px
        // moves 10 ms apart, with the UP at 110 ms, nearly the list's full 1080 px width.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20 + 100 * i, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 1020, y, 0));
        idle();
    }

    private static String titles(List<MusicTable> list) {
        // Comma-joined titles, such as "Bright Days,Summer Call,Stay", so a whole list can be
        // compared in order in one assertion.
        return list.stream().map(m -> m.title).collect(Collectors.joining(","));
    }

    /** The text handed to the share chooser the screen just started. */
    private static String sharedText(MainActivity main) {
        // This consumes the next started activity, the chooser, and reads the share intent it
        // wraps under EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    private ArtistFragment artistPage(String query) {
        SearchFragment search = search(query);
        waitFor("the artist result", () -> search.artistItems.size() > 0);
        click(item(search.artistsRecycler, 0));
        ArtistFragment artist = (ArtistFragment) currentFragment();
        // Both the track and album lists must be loaded before a test reads them.
        waitFor("the artist's lists", () -> artist.musicList.size() > 0 && artist.albumList.size() > 0);
        return artist;
    }

    private PlaylistFragment waitForTracks() {
        PlaylistFragment page = (PlaylistFragment) currentFragment();
        waitFor("the playlist's tracks", () -> page.musicList.size() > 0 && page.loadingView.getVisibility() == View.GONE);
        return page;
    }

    private PlaylistFragment playlistPage(String query) {
        SearchFragment search = search(query);
        waitFor("the playlist result", () -> search.playlistItems.size() > 0);
        click(item(search.playlistsRecycler, 0));
        return waitForTracks();
    }

    /** The user's playlist "Road" on the server, with these tracks. */
    private int road(String... musicIds) throws Exception {
        return playlist(token, "Road", musicIds);
    }

    /** A playlist of the account of this token on the server, with these tracks. */
    private static int playlist(String owner, String name, String... musicIds) throws Exception {
        // The new playlist's id is read from data.id of the reply. Each track is then added with
        // its own call.
        int id = api("/wp-json/app_api/v1/add_playlist", owner, "name", name, "type", "2").getJSONObject("data").getInt("id");
        for (String music : musicIds) call("/wp-json/app_api/v1/add_music_to_playlist", owner, "playlist_id", "" + id, "post_id", music);
        return id;
    }

    private MyPlaylistsFragment myPlaylists(int count) {
        profileMenu(R.id.created_playlists_menu);
        MyPlaylistsFragment mine = (MyPlaylistsFragment) currentFragment();
        // Waits for the exact row count with the spinner gone, so a list still loading does not
        // pass.
        waitFor("my playlists", () -> mine.playlists.size() == count && mine.loadingLayout.getVisibility() == View.GONE);
        return mine;
    }

    private PlaylistFragment myPlaylist() {
        MyPlaylistsFragment mine = myPlaylists(1);
        // The click goes to the holder's mContainer, not its itemView.
        click(((PlaylistRowViewHolder) mine.recyclerView.getChildViewHolder(item(mine.recyclerView, 0))).mContainer);
        return waitForTracks();
    }

    /** The colour of the stand-in's cover of a track (its covers are of one colour). */
    private static int served(int musicId) throws Exception {
        // The served covers are one colour, so pixel (0, 0) of the PNG identifies the cover of
        // that track.
        try (InputStream in = new URL("http://127.0.0.1:" + backend.port() + "/media/img/music-" + musicId + ".png").openStream()) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    /** The colour an image view shows at its centre (0 while it shows none). */
    private static int cover(ImageView view) {
        Drawable shown = view.getDrawable();
        // 0 means no RoundedDrawable is shown, for example a placeholder. Otherwise the centre
        // pixel of its source bitmap is returned.
        if (!(shown instanceof RoundedDrawable)) return 0;
        Bitmap bitmap = ((RoundedDrawable) shown).getSourceBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * A finger scrolls the list down to its end a row at a time, the covers of the rows on screen
     * (all but the last item's: track 1004's) loaded before it moves on; returns the last item's holder.
     */
    private static RecyclerView.ViewHolder scrollToTheEnd(RecyclerView list, Function<RecyclerView.ViewHolder, ImageView[]> covers) throws Exception {
        // Each turn waits until every visible row except the last item shows track 1004's colour,
        // then scrolls by one row's height. The views that reach the last item have therefore just
        // shown another cover, which must not stay.
        int shown = served(1004), last = list.getAdapter().getItemCount() - 1;
        while (true) {
            waitFor("the covers on screen", () -> {
                for (int i = 0; i < list.getChildCount(); i++) {
                    RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
                    if (row.getAdapterPosition() != last && Arrays.stream(covers.apply(row)).anyMatch(v -> cover(v) != shown)) return false;
                }
                return true;
            });
            // The loop ends only when the list can scroll no further down, which is when the last
            // item's holder is returned.
            if (!list.canScrollVertically(1)) return list.findViewHolderForAdapterPosition(last);
            list.scrollBy(0, list.getChildAt(0).getHeight());
        }
    }

    private JSONArray serverList(String endpoint) throws Exception {
        String body = call("/wp-json/" + endpoint, token);
        // Some endpoints reply with a bare array and others with an object holding it under items.
        return body.startsWith("[") ? new JSONArray(body) : new JSONObject(body).getJSONArray("items");
    }

    @Test
    public void job26_artistPageTracksAlbumsAndShuffle() {
        ArtistFragment artist = artistPage("Sara");
        // The artist has 7 tracks and a single album, so the more button for tracks stays hidden.
        assertEquals(7, artist.musicList.size());
        assertEquals("Bright Days", titles(artist.albumList));
        assertEquals(View.GONE, artist.musicMoreBtn.getVisibility());

        app().getSessionManager().setPlayQuality("128");
        click(artist.getView().findViewById(R.id.shuffle_btn));
        assertTrue(app().getSessionManager().isShuffleActive());
        // After the shuffle tap, the queue holds 6 tracks and the title now playing is one of the
        // artist's tracks.
        assertEquals(6, main().playlist.size());
        assertTrue(titles(artist.musicList).contains(main().playerMainTitle.getText().toString()));
    }

    @Test
    public void job26_theMorePagesOfAnArtist() {
        ArtistFragment artist = artistPage("Vault");
        // This artist fills both first pages with 12 items each, so both more buttons lead to
        // pages of their own.
        waitFor("full first pages", () -> artist.musicList.size() == 12 && artist.albumList.size() == 12);
        click(artist.musicMoreBtn);
        MusicLoadMoreFragment tracks = (MusicLoadMoreFragment) currentFragment();
        waitFor("all tracks", () -> tracks.musics.size() == 12 && tracks.loadingLayout.getVisibility() == View.GONE);
        // The more page lists the tracks starting from "Vault Session 12".
        assertEquals("Vault Session 12", tracks.musics.get(0).title);

        // Back returns to the same ArtistFragment instance, so artist's buttons stay valid.
        main().onBackPressed();
        idle();
        click(artist.albumMoreBtn);
        AlbumLoadMoreFragment albums = (AlbumLoadMoreFragment) currentFragment();
        waitFor("all albums", () -> albums.albums.size() == 12 && albums.loadingLayout.getVisibility() == View.GONE);
        assertEquals("Vault Volume 12", albums.albums.get(0).title);
    }

    @Test
    public void job27_followThenUnfollowAnArtist() throws Exception {
        logIn();
        ArtistFragment artist = artistPage("Sara");
        // followersCount is a string. It must rise by one on follow and return to this same value
        // on unfollow.
        String followers = artist.followersCount;

        click(artist.followBtn);
        // The wait is on the local ArtistsTable. The server's followed list is then read to show
        // the change reached it as well.
        waitFor("the follow", () -> count(ArtistsTable.class) == 1);
        assertEquals(UNFOLLOW, artist.followBtn.getText().toString());
        assertEquals(Integer.parseInt(followers) + 1, Integer.parseInt(artist.followersCount));
        assertEquals(1, serverList("media_api/v1/followed_artists").length());

        click(artist.followBtn);
        waitFor("the unfollow", () -> count(ArtistsTable.class) == 0);
        assertEquals(FOLLOW, artist.followBtn.getText().toString());
        assertEquals(followers, artist.followersCount);
        assertEquals(0, serverList("media_api/v1/followed_artists").length());
    }

    @Test
    public void job29_albumPageFromTheArtist() {
        click(item(artistPage("Sara").albumsRecycler, 0));
        AlbumFragment album = (AlbumFragment) currentFragment();
        // Row 0 of the artist's albums opens an album whose tracks come in this order.
        assertEquals("Bright Days,Summer Call,Stay", titles(album.tracks));

        click(album.getView().findViewById(R.id.share));
        assertTrue(sharedText(main()).endsWith("https://tunebox.example/music/2001"));

        app().getSessionManager().setPlayQuality("128");
        click(album.getView().findViewById(R.id.shuffle_btn));
        // All 3 of the album's tracks are queued by the shuffle. A later tap on row 1 plays that
        // row's track.
        assertEquals(3, main().playlist.size());
        click(item(album.musicRecycler, 1));
        assertEquals("Summer Call", main().playerMainTitle.getText().toString());
    }

    @Test
    public void job29_anAlbumWithNoStoredRecordOpensEmpty() {
        // 999999 is an id with no stored album. The page must open and show no tracks.
        main().pushFragment(AlbumFragment.newInstance(999999));
        idle();
        AlbumFragment album = (AlbumFragment) currentFragment();
        assertEquals(0, album.tracks.size());
    }

    @Test
    public void job30_playlistPageItemsShareAndShuffle() {
        PlaylistFragment page = playlistPage("Morning");
        // The playlist's five tracks appear in server order, one of them with a non-Latin title.
        assertEquals("Morning Light,City Lights,Rain Window,Summer Call,باران", titles(page.musicList));
        // Another user's playlist shows follow and hides edit. job33 checks the reverse for one's
        // own.
        assertEquals(View.VISIBLE, page.followButton.getVisibility());
        assertEquals(View.GONE, page.editPlaylistButton.getVisibility());

        click(page.getView().findViewById(R.id.share));
        assertTrue(sharedText(main()).endsWith("https://tunebox.example/playlist/501"));

        app().getSessionManager().setPlayQuality("128");
        click(page.getView().findViewById(R.id.shuffle_btn));
        assertEquals(5, main().playlist.size());
        assertTrue(titles(page.musicList).contains(main().playerMainTitle.getText().toString()));
    }

    @Test
    public void job31_followThenUnfollowAPlaylist() throws Exception {
        logIn();
        PlaylistFragment page = playlistPage("Morning");
        assertEquals(FOLLOW, page.followButton.getText().toString());

        click(page.followButton);
        waitFor("the follow", () -> count(LikedPlayListIdsTable.class) == 1);
        assertEquals(UNFOLLOW, page.followButton.getText().toString());
        assertEquals(1, serverList("app_api/v1/get_user_liked_playlists").length());

        click(page.followButton);
        waitFor("the unfollow", () -> count(LikedPlayListIdsTable.class) == 0);
        assertEquals(FOLLOW, page.followButton.getText().toString());
        assertEquals(0, serverList("app_api/v1/get_user_liked_playlists").length());
    }

    @Test
    public void job32_swipeATrackOutOfOnesPlaylist() throws Exception {
        // Golden Road and Slow Tide are tracks 1004 and 1008, in the order they were added.
        int id = road("1004", "1008");
        logIn();
        PlaylistFragment page = myPlaylist();
        assertEquals("Golden Road,Slow Tide", titles(page.musicList));

        swipeRight(page.musicsRecycler, 0);
        // The swipe removes the row from musicList at once. The stored item_ids and the server's
        // list then shrink to track 1008.
        assertEquals("Slow Tide", titles(page.musicList));
        waitFor("the stored playlist", () -> app().getBoxStore().boxFor(PlayListTable.class).getAll().stream()
                .anyMatch(p -> p.play_id == id && p.item_ids.equals("1008")));
        JSONArray left = serverList("app_api/v1/vitrinplaylistmusics?playid=" + id);
        assertEquals(1, left.length());
        assertEquals(1008, left.getJSONObject(0).getInt("id"));

        // A server that answers with the whole playlist, id included: it stays one's own, with its new count.
        call("/wp-json/app_api/v1/delete_music_from_playlist", token, "playlist_id", "" + id, "post_id", "1008");
        String reply = new JSONObject().put("code", "music_added_to_playlist")
                .put("data", serverList("app_api/v1/get_user_playlists").getJSONObject(0)).toString();
        answering("/wp-json/app_api/v1/delete_music_from_playlist", 200, reply, () -> {
            swipeRight(page.musicsRecycler, 0);
            waitFor("the emptied playlist", () -> app().getBoxStore().boxFor(PlayListTable.class).getAll().stream()
                    .anyMatch(p -> p.play_id == id && p.item_ids.isEmpty()));
        });
        List<MyPlayListTable> mine = app().getBoxStore().boxFor(MyPlayListTable.class).getAll();
        assertEquals(1, mine.size());
        // The reply leaves one own playlist in MyPlayListTable, its count updated to "0".
        assertEquals("0", mine.get(0).musics_count);
    }

    @Test
    public void job33_renameOnesPlaylist() throws Exception {
        road("1004");
        logIn();
        PlaylistFragment page = myPlaylist();
        // One's own playlist shows edit and hides follow.
        assertEquals(View.VISIBLE, page.editPlaylistButton.getVisibility());
        assertEquals(View.GONE, page.followButton.getVisibility());

        click(page.editPlaylistButton);
        EditPlaylistFragment edit = (EditPlaylistFragment) currentFragment();
        assertEquals("Road", edit.nameEditText.getText().toString());
        edit.nameEditText.setText("Road Trip");
        // The rename must reach both MyPlayListTable and the server's list.
        click(edit.getView().findViewById(R.id.submit_btn));
        waitFor("the way back", () -> currentFragment() instanceof PlaylistFragment);
        assertEquals("Road Trip", app().getBoxStore().boxFor(MyPlayListTable.class).getAll().get(0).name);
        assertEquals("Road Trip", serverList("app_api/v1/get_user_playlists").getJSONObject(0).getString("name"));

        // The screen's description (none) is the one the server is sent.
        click(page.editPlaylistButton);
        EditPlaylistFragment again = (EditPlaylistFragment) currentFragment();
        String reply = new JSONObject().put("code", "playlist_edited")
                .put("data", serverList("app_api/v1/get_user_playlists").getJSONObject(0)).toString();
        // answering returns the bodies the app sent. The first one is the edit form.
        List<String> sent = answering("/wp-json/media_api/v1/edit_playlist", 200, reply, () -> {
            click(again.getView().findViewById(R.id.submit_btn));
            waitFor("the way back", () -> currentFragment() instanceof PlaylistFragment);
        });
        // Prefixing "?" lets Uri's query parser read the url-encoded form body.
        assertEquals("", Uri.parse("?" + sent.get(0)).getQueryParameter("description"));
    }

    @Test
    public void job34_createThenSwipeToDeleteOnesPlaylist() throws Exception {
        logIn();
        // The player's add button opens a PlaylistDialog for a new playlist name.
        click(main().findViewById(R.id.player_add_btn));
        PlaylistDialog dialog = (PlaylistDialog) ShadowDialog.getLatestDialog();
        dialog.nameInput.setText("Gym");
        click(dialog.findViewById(R.id.yes_btn));
        waitFor("the new playlist", () -> count(MyPlayListTable.class) == 1);
        MyPlaylistsFragment mine = myPlaylists(1);
        assertEquals("Gym", mine.playlists.get(0).name);

        swipeRight(mine.recyclerView, 0);
        // No keeps the row. Yes below deletes the playlist locally and on the server.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.no_btn));
        assertEquals(1, mine.playlists.size());

        swipeRight(mine.recyclerView, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn));
        waitFor("the deletion", () -> count(MyPlayListTable.class) == 0);
        assertEquals(0, mine.playlists.size());
        assertEquals(0, serverList("app_api/v1/get_user_playlists").length());
    }

    /** A playlist without images, scrolled into a row that showed another one, shows the placeholder, not that cover. */
    @Test
    public void job34_aPlaylistWithoutImagesShowsNoCoverOfAnother() throws Exception {
        // The playlist is created with no tracks, so it has no cover images.
        playlist(token, "Empty");
        // the newest first: "Empty" is the last row
        for (int i = 1; i <= 8; i++) playlist(token, "Road " + i, "1004");
        logIn();
        MyPlaylistsFragment mine = myPlaylists(9);
        PlaylistRowViewHolder empty = (PlaylistRowViewHolder) scrollToTheEnd(mine.recyclerView,
                row -> new ImageView[] {((PlaylistRowViewHolder) row).imageView});
        assertEquals("Empty", empty.title.getText().toString());
        // The reused row must not keep track 1004's colour from the playlist it showed before.
        assertNotEquals(served(1004), cover(empty.imageView));
    }

    @Test
    public void job34_noPlaylistsLeftOnTheServerWhileAwayLeavesNoStaleRow() throws Exception {
        int id = road();
        logIn();
        // The playlist is deleted on the server after login, so the app still has it stored.
        call("/wp-json/app_api/v1/delete_playlist", token, "playlist_id", "" + id);
        // performClick runs without idle, so the list first shows the stored row before the
        // server's empty answer arrives.
        ProfileFragmentTest.profileTab(main()).getView().findViewById(R.id.created_playlists_menu).performClick();
        MyPlaylistsFragment mine = (MyPlaylistsFragment) currentFragment();
        layOut(mine.recyclerView);
        assertEquals(1, mine.recyclerView.getChildCount());

        // The app is paused before the server's answer arrives, then resumed.
        mainController.pause();
        waitFor("the empty answer", () -> count(MyPlayListTable.class) == 0);
        mainController.resume();
        // Advancing 100 ms after resume lets the list refresh from the empty store.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, mine.recyclerView.getChildCount());
    }

    @Test
    public void job35_followedPlaylistsComeFromTheServer() throws Exception {
        // The like is made on the server before login, so the list can only come from the server.
        call("/wp-json/app_api/v1/like_playlist", token, "playlist_id", "502", "type", "like");
        logIn();
        profileMenu(R.id.followed_playlists_menu);
        LikedPlaylistsFragment followed = (LikedPlaylistsFragment) currentFragment();
        waitFor("the followed playlists", () -> followed.playlists.size() == 1);
        assertEquals("Persian Classics", followed.playlists.get(0).name);
        assertEquals("4", followed.playlists.get(0).musics_count);

        click(item(followed.playlistsRecycler, 0));
        PlaylistFragment page = (PlaylistFragment) currentFragment();
        assertEquals(View.VISIBLE, page.followButton.getVisibility());
        assertEquals(UNFOLLOW, page.followButton.getText().toString());
    }

    /** A followed playlist without images, scrolled into a card that showed another one, shows none of its covers. */
    @Test
    public void job35_aFollowedPlaylistWithoutImagesShowsNoCoversOfAnother() throws Exception {
        // A second account owns the playlists: ten with track 1004, then "Empty" liked last,
        // making 11 followed.
        String other = account("other-" + email);
        for (int i = 1; i <= 10; i++) {
            call("/wp-json/app_api/v1/like_playlist", token, "playlist_id", "" + playlist(other, "Road " + i, "1004"), "type", "like");
        }
        call("/wp-json/app_api/v1/like_playlist", token, "playlist_id", "" + playlist(other, "Empty"), "type", "like");
        logIn();
        profileMenu(R.id.followed_playlists_menu);
        LikedPlaylistsFragment followed = (LikedPlaylistsFragment) currentFragment();
        waitFor("the followed playlists", () -> followed.playlists.size() == 11);
        PlaylistViewHolder empty = (PlaylistViewHolder) scrollToTheEnd(followed.playlistsRecycler, row -> new ImageView[] {
                ((PlaylistViewHolder) row).first, ((PlaylistViewHolder) row).second, ((PlaylistViewHolder) row).third});
        assertEquals("Empty", empty.title.getText().toString());
        for (ImageView tile : new ImageView[] {empty.first, empty.second, empty.third})
            assertNotEquals(served(1004), cover(tile));
    }

    @Test
    public void job36_likedTracksListAndPlay() throws Exception {
        // Two tracks liked straight on the server. The app lists them as Slow Tide before Golden
        // Road.
        call("/wp-json/app_api/v1/like_post?status=3&id=1004&type=likeThis", token);
        call("/wp-json/app_api/v1/like_post?status=3&id=1008&type=likeThis", token);
        logIn();
        waitFor("the liked tracks", () -> count(LikedMusicsTable.class) == 2);
        profileMenu(R.id.liked_musics_menu);
        LikedMusicsFragment liked = (LikedMusicsFragment) currentFragment();
        assertEquals("Slow Tide,Golden Road", titles(liked.musics));

        app().getSessionManager().setPlayQuality("128");
        click(item(liked.musicsRecycler, 1));
        assertEquals("Golden Road", main().playerMainTitle.getText().toString());
        // Tapping row 1 plays Golden Road and queues the whole liked list in the same order.
        assertEquals("Slow Tide,Golden Road", titles(main().playlist));
    }
}
