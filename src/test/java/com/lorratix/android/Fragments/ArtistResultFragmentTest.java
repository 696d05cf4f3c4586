/*
 * Checks ArtistResultFragment through the real UI in two ways. First it is opened from the search
 * tab's more button for the empty query, and its ids are compared with what the backend returns.
 * Then it is opened from the profile's followed-artists menu after an account has been registered
 * and given a follow directly on the backend. Row lookups and server id lists come from
 * SearchFragmentTest's static helpers.
 */
package com.lorratix.android.Fragments;

import static com.lorratix.android.Fragments.SearchFragmentTest.ids;
import static com.lorratix.android.Fragments.SearchFragmentTest.row;
import static com.lorratix.android.Fragments.SearchFragmentTest.rowTitle;
import static com.lorratix.android.Fragments.SearchFragmentTest.serverIds;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.AppTestBase;
import com.lorratix.android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Jobs 14 and 28: ArtistResultFragment for a query and for the followed artists. */
public class ArtistResultFragmentTest extends AppTestBase {

    private MainActivity main;

    @Before
    public void launch() {
        // The test is skipped before launch on architectures without ObjectBox, so MainActivity is
        // only started where the store can open.
        assumeObjectBox();
        main = launchApp(null);
    }

    /** Job 14: past 8 artists (here the empty query) the search's more button lists all artists for the query in a grid; a tap opens one. */
    @Test
    public void listsAllArtistsForAQueryAndOpensOne() throws Exception {
        // Tab 1 is the search tab. After the security question, the search runs with the input
        // still empty.
        click(main.bottomTabLayout.getTabAt(1).view);
        SearchFragment search = (SearchFragment) currentFragment();
        answerSecurityQuestion(search.getView(), "yalda");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("search results", () -> search.loadingLayout.getVisibility() == View.GONE);
        // The more button shows only because the empty query matches more artists than the search
        // list displays.
        assertEquals(View.VISIBLE, search.artistMoreBtn.getVisibility());

        click(search.artistMoreBtn);
        ArtistResultFragment result = (ArtistResultFragment) currentFragment();
        waitFor("artist results", () -> result.loadingLayout.getVisibility() == View.GONE);
        // The grid must match, in order, the ids serverIds reports for the same empty artist
        // query.
        assertEquals(serverIds("", "artist", 50, 1, "artist"), ids(result.artists));

        // The title is read before the click because the tap replaces the fragment. It must then
        // reach ArtistFragment as its artist_name argument.
        String name = rowTitle(result.musicsRecycler, 0);
        click(row(result.musicsRecycler, 0));
        assertEquals(name, ((ArtistFragment) currentFragment()).getArguments().getString("artist_name"));
    }

    /** Job 28: a logged-in user's followed artists come from the server into the profile's list. */
    @Test
    public void showsTheArtistsTheLoggedInUserFollows() throws Exception {
        // nanoTime keeps the account new on every run. "%40" is the url-encoded @ for the form
        // body, and it is turned back into @ where the address is typed.
        String email = "fan" + System.nanoTime() + "%40example.com";
        backendPost("/wp-json/app_api/v1/register", null, "email=" + email + "&password=secret1");
        String token = new JSONObject(backendPost("/wp-json/jwt-auth/v1/token", null,
                "username=" + email + "&password=secret1")).getString("token");
        // The follow is made straight on the server, so the app can only learn of it from the
        // server after login.
        backendPost("/wp-json/media_api/v1/follow_artist", token, "artistid=3&followaction=follow");

        click(main.bottomTabLayout.getTabAt(0).view);
        ProfileFragment profile = (ProfileFragment) currentFragment();
        profile.loginTextField.setText(email.replace("%40", "@"));
        click(profile.getView().findViewById(R.id.submit_btn));
        // Login takes two steps in one text field. Typing the password early would submit it in
        // the email step, so the test waits for state 2 with the spinner gone.
        waitFor("password step", () -> profile.state == 2 && profile.loadingView.getVisibility() == View.GONE);
        profile.loginTextField.setText("secret1");
        click(profile.getView().findViewById(R.id.submit_btn));
        waitFor("login", () -> profile.loginLayout.getVisibility() == View.GONE);

        click(profile.getView().findViewById(R.id.followed_artists_manu));
        ArtistResultFragment followed = (ArtistResultFragment) currentFragment();
        // The account follows exactly one artist, so one row is expected.
        waitFor("followed artists", () -> followed.artists.size() == 1);
        assertEquals("The Night Owls", rowTitle(followed.musicsRecycler, 0));
    }
}
