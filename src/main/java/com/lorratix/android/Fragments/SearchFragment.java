/*
 * Runs a music search screen. performSearch sends the query to one of two backends, chosen by a
 * switch, and the reply comes back through the SearchApiDelegate callbacks, which append to three
 * shared result lists (artists, music, playlists) and update views on the UI thread. refreshViews
 * sets what is visible from the sizes of those lists: the result sections while anything is loaded
 * or loading, and otherwise the search history and suggestion lists. Until the session records
 * that a gate question was answered, refreshViews shows only the gate panel. Music results are
 * paged with page and endReached: a new search resets them, load-more raises page, a failure
 * lowers it again, and a short or empty reply sets endReached. onResume registers a receiver for
 * player broadcasts and onPause removes it.
 */
package com.lorratix.android.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Activities.PlayerActivity;
import com.lorratix.android.Adapter.ArtistsRecyclerAdapter;
import com.lorratix.android.Adapter.HistoryRecyclerAdapter;
import com.lorratix.android.Adapter.MusicRecyclerAdapter;
import com.lorratix.android.Adapter.PlaylistRecyclerAdapter;
import com.lorratix.android.Adapter.SuggestionsRecyclerAdapter;
import com.lorratix.android.Api.ApiMp3Juice;
import com.lorratix.android.Api.ApiSearch;
import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.Entities.HistoryTable;
import com.lorratix.android.Entities.HistoryTable_;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.SuggestionsTable;
import com.lorratix.android.Interface.SearchApiDelegate;
import com.lorratix.android.Interface.SimpleActionDelegate;
import com.lorratix.android.R;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.Utils.ItemClickSupport;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

import unnamed.Mp3JuiceSearchCallback;
import unnamed.QueryHelper;

/**
 * Acts as the search API's delegate for replies, and as the history adapter's SimpleActionDelegate
 * so that deleting a row calls back onDeleteBtnClicked.
 */
public class SearchFragment extends BaseFragment implements SearchApiDelegate, SimpleActionDelegate {
    public EditText searchInput;
    public RecyclerView artistsRecycler, musicsRecycler, playlistsRecycler, suggestionsRecycler;
    public static String TAG = SearchFragment.class.getSimpleName();
    public ArtistsRecyclerAdapter artistsAdapter;
    public MusicRecyclerAdapter musicAdapter;
    public PlaylistRecyclerAdapter playlistAdapter;
    public ImageView searchButton;
    public Switch mp3JuiceSwitch;
    public FrameLayout retryLayout;
    public ProgressBar loadMoreProgress;
    public TextView musicsLabel, artistLabel, playlistLabel, musicsLoadMoreBtn, historyLabel, suggestionsLabel, artistMoreBtn, playlistMoreBtn;
    public FrameLayout loadingLayout;
    public LinearLayout securityLayout, noResultsLayout;
    public HistoryRecyclerAdapter historyAdapter;
    /**
     * The three result lists are created once in onCreate and are never reassigned in this class.
     * They are cleared and refilled in place, and each change is followed by a
     * notifyDataSetChanged call on the matching adapter.
     */
    public List<ArtistsTable> artistItems;
    public List<MusicTable> musicItems;
    public List<PlayListTable> playlistItems;
    /**
     * historyItems and suggestionItems are read from the object store each time the view is
     * created. Only historyItems grows afterwards, when performSearch records a new query.
     */
    public List<HistoryTable> historyItems;
    public List<SuggestionsTable> suggestionItems;
    public RecyclerView historyRecycler;
    public SuggestionsRecyclerAdapter suggestionsAdapter;
    public Box<HistoryTable> historyBox;
    public FrameLayout securitySubmitBtn;
    public EditText securityInput;
    /**
     * Number of the last music page requested. It is 1 after every new search, goes up by one on
     * each load-more, and goes down by one when a later page fails.
     */
    public int page =1;
    /**
     * Set once a reply brings fewer than 10 music items or no results. It keeps the load-more
     * button hidden when a later error callback runs.
     */
    public boolean endReached = false;

    /**
     * A failed first search with nothing loaded shows the retry panel. A failed load-more keeps
     * the loaded rows and shows the load-more button again, unless the last page was already
     * reached.
     */
    @Override
    public void onConnectionError() {
        ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views are touched only while isActive() returns true.
                if (isActive()) {
                    loadingLayout.setVisibility(View.GONE);
                    if (artistItems.size() == 0 && playlistItems.size() == 0 && musicItems.size() == 0)
                        retryLayout.setVisibility(View.VISIBLE);
                    loadMoreProgress.setVisibility(View.GONE);
                    if (!endReached)
                        musicsLoadMoreBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        // A failed later page is asked for again by the next load-more.
        if (page > 1)
            page--;
    }


    /**
     * The result lists are made here rather than in onCreateView. When the view is rebuilt, the
     * new adapters get the same lists, so the earlier results are still there.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyBox = QueryHelper.boxFor(HistoryTable.class);
        artistItems = new ArrayList<>();
        musicItems = new ArrayList<>();
        playlistItems = new ArrayList<>();
    }

    /**
     * Binds the views, wires every listener, and builds the adapters over the shared lists. It
     * ends with refreshViews so the screen matches whatever the lists already hold.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_fragment, container, false);
        view.setTag(TAG);

        mp3JuiceSwitch = view.findViewById(R.id.mp3juiceSwitch);
        searchInput = view.findViewById(R.id.edittext);
        artistsRecycler = view.findViewById(R.id.artists_recycler);
        musicsRecycler = view.findViewById(R.id.musics_recycler);
        playlistsRecycler = view.findViewById(R.id.playlists_recycler);
        historyRecycler = view.findViewById(R.id.history_recycler);
        suggestionsRecycler = view.findViewById(R.id.suggestions_recycler);
        loadingLayout = view.findViewById(R.id.laoding_layout);
        retryLayout = view.findViewById(R.id.retry_layout);
        loadMoreProgress = view.findViewById(R.id.loadmore_progress);
        musicsLoadMoreBtn = view.findViewById(R.id.musics_loadmore_btn);
        historyLabel = view.findViewById(R.id.history_label);
        suggestionsLabel = view.findViewById(R.id.suggestions_label);
        noResultsLayout = view.findViewById(R.id.nores_layout);
        artistLabel = view.findViewById(R.id.artist_label);
        playlistLabel = view.findViewById(R.id.playlist_label);
        musicsLabel = view.findViewById(R.id.musics_label);
        searchButton = view.findViewById(R.id.search_btn);
        historyRecycler.setNestedScrollingEnabled(false);
        suggestionsRecycler.setNestedScrollingEnabled(false);
        musicsRecycler.setNestedScrollingEnabled(false);
        playlistsRecycler.setNestedScrollingEnabled(false);
        securityInput = view.findViewById(R.id.securityEt);
        securityLayout = view.findViewById(R.id.securityLayout);
        securitySubmitBtn = view.findViewById(R.id.security_submit_btn);
        artistMoreBtn = view.findViewById(R.id.artist_more_btn);
        playlistMoreBtn = view.findViewById(R.id.playlist_more_btn);
        // Only ApiSearch requests are cancelled before the results are cleared. The fragment then
        // leaves through the activity's back handling.
        view.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().cancelPendingRequests(ApiSearch.class.getName());
                searchInput.setText("");
                playlistItems.clear();
                artistItems.clear();
                musicItems.clear();
                retryLayout.setVisibility(View.GONE);
                artistsAdapter.notifyDataSetChanged();
                playlistAdapter.notifyDataSetChanged();
                musicAdapter.notifyDataSetChanged();
                noResultsLayout.setVisibility(View.GONE);
                ((MainActivity) contextRef.get()).onBackPressed();

            }
        });
        // Any editor action starts a search. Returning false leaves the action to the default
        // handling as well.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                performSearch(SearchFragment.this);
                return false;

            }
        });


        // The button works as a toggle. When any results are shown, it cancels pending ApiSearch
        // requests, both through the controller and by tag on the request queue, and empties the
        // query and the lists. Otherwise it starts a search.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (musicItems.size() != 0 || artistItems.size() != 0 || playlistItems.size() != 0) {
                    AppController.getInstance().cancelPendingRequests(ApiSearch.class.getName());
                    AppController.getInstance().getRequestQueue().cancelAll(ApiSearch.class.getName());
                    searchInput.setText("");
                    musicItems.clear();
                    playlistItems.clear();
                    artistItems.clear();
                    // With the lists now empty and the loading panel hidden, refreshViews switches
                    // back to the search icon and shows the history and suggestions.
                    refreshViews();
                } else {

                    performSearch(SearchFragment.this);
                }
            }
        });

        // Retry runs the current query again from page 1.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch(SearchFragment.this);
            }
        });

        historyItems = historyBox.query().build().find();


        artistsAdapter = new ArtistsRecyclerAdapter(contextRef, artistItems, false);
        musicAdapter = new MusicRecyclerAdapter(contextRef, musicItems, MusicRecyclerAdapter.VIEW_TYPE_ROW);
        playlistAdapter = new PlaylistRecyclerAdapter(contextRef, playlistItems, false);
        // Passing this fragment lets the history adapter report deletions to onDeleteBtnClicked.
        historyAdapter = new HistoryRecyclerAdapter(contextRef, historyItems, this);


        suggestionItems = AppController.getInstance().getBoxStore().boxFor(SuggestionsTable.class).query().build().find();
        suggestionsAdapter = new SuggestionsRecyclerAdapter(contextRef,suggestionItems);

        musicsRecycler.setAdapter(musicAdapter);
        musicsRecycler.setNestedScrollingEnabled(false);
        musicsRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false));
        final LinearLayoutManager layoutManager = (LinearLayoutManager) musicsRecycler.getLayoutManager();


        // Works only when the host is MainActivity, and acts on the item's type string. "track"
        // gives the whole result list to the activity as the play list and plays that item.
        // "album" opens the album screen. "musicvideo" pauses the player and opens the player
        // activity. Any other type does nothing.
        ItemClickSupport.addTo(musicsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if (contextRef.get() instanceof MainActivity) {
                    if (musicItems.get(position).type.equals("track")) {

                        ((MainActivity) contextRef.get()).setMusicListItems(musicItems);
                        ((MainActivity) contextRef.get()).play_music(musicItems.get(position).music_id, true, false);
                        musicAdapter.notifyDataSetChanged();

                    } else if (musicItems.get(position).type.equals("album")) {
                        ((MainActivity) contextRef.get()).pushFragment(AlbumFragment.newInstance(musicItems.get(position).music_id));

                    } else if (musicItems.get(position).type.equals("musicvideo")) {
                        // The pause broadcast uses the same action this fragment's customReceiver
                        // listens to. It has no "notify" extra, which defaults to false, so the
                        // receiver does not redraw anything for it.
                        Intent intent = new Intent();
                        intent.setAction(PlayerService.CUSTOM_INTENT);
                        intent.putExtra("pause", true);
                        contextRef.get().sendBroadcast(intent);
                        startActivity(new Intent(contextRef.get(), PlayerActivity.class).putExtra("music_id", musicItems.get(position).music_id));


                    }
                }

            }
        });


        artistsRecycler.setAdapter(artistsAdapter);
        // reverseLayout is true on a horizontal list, so the first artist is placed at the far end
        // of the row rather than the start.
        artistsRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.HORIZONTAL, true));
        artistsRecycler.setNestedScrollingEnabled(false);
        ItemClickSupport.addTo(artistsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Null entries in the list are ignored.
                if (artistItems.get(position) != null) {
                    final ArtistsTable artistsTable = artistItems.get(position);
                    ((MainActivity) contextRef.get()).pushFragment(ArtistFragment.newInstance(artistsTable.getArtist_id(),
                            artistsTable.getP_id(), artistsTable.getTitle(), artistsTable.getCover_artist_small(),
                            artistsTable.getFollowers(), artistsTable.getImage(), artistsTable.isFollowed()));

                }
            }
        });
        playlistsRecycler.setAdapter(playlistAdapter);
        // Two columns. Because refreshViews trims the playlists to two, the grid holds at most one
        // row.
        playlistsRecycler.setLayoutManager(new GridLayoutManager(contextRef.get(), 2, GridLayoutManager.VERTICAL, false));
        playlistsRecycler.setNestedScrollingEnabled(false);
        ItemClickSupport.addTo(playlistsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if (contextRef.get() instanceof MainActivity) {
                    // The active music id is set to 0 and the music rows are redrawn before the
                    // playlist screen is pushed.
                    sessionManager.setActiveMusicId(0);
                    musicAdapter.notifyDataSetChanged();
                    ((MainActivity) contextRef.get()).pushFragment(PlaylistFragment.newInstance(playlistItems.get(position).play_id));

                }
            }
        });


        historyRecycler.setAdapter(historyAdapter);
        historyRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false));
        // Clicking a history row puts its title in the query and searches for it.
        ItemClickSupport.addTo(historyRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                searchInput.setText(historyItems.get(position).title);
                performSearch(SearchFragment.this);
            }
        });

        suggestionsRecycler.setAdapter(suggestionsAdapter);
        suggestionsRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false));
        // Clicking a suggestion works the same way as clicking a history row.
        ItemClickSupport.addTo(suggestionsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                searchInput.setText(suggestionItems.get(position).title);
                performSearch(SearchFragment.this);
            }
        });

        // The full artist and playlist result screens get the trimmed query text as it stands now.
        artistMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).pushFragment(ArtistResultFragment.newInstance(searchInput.getText().toString().trim()));
            }
        });
        playlistMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).pushFragment(PlaylistResultFragment.newInstance(searchInput.getText().toString().trim()));
            }
        });

        musicsLoadMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page number goes up before the request, so the first load-more asks for page
                // 2. It is lowered again if the request fails.
                page++;
                loadMoreProgress.setVisibility(View.VISIBLE);
                ApiSearch apiSearch = new ApiSearch(SearchFragment.this);
                // Asks for type "music" with 10 items per page. onSuccess appends the reply to
                // musicItems, so the pages add up in the list.
                apiSearch.execute(searchInput.getText().toString().trim(),
                        "music", "10", page + "");
                // INVISIBLE keeps the button's space in the layout. The reply callbacks decide
                // whether it is shown again.
                musicsLoadMoreBtn.setVisibility(View.INVISIBLE);
            }
        });

        refreshViews();
        return view;
    }

    public final void refreshViews() {
        // Results stay hidden until the security question has been answered
        if (!AppController.getInstance().getSessionManager().hasPassedSecurity()) {

            securityLayout.setVisibility(View.VISIBLE);
            // The listener is set again on every call while the gate is not passed. The input
            // passes if it contains either fixed string, so extra text around it is allowed. A
            // pass is stored in the session, the panel and keyboard are hidden, and refreshViews
            // runs again, this time past the gate. Any other input shows a fixed toast.
            securitySubmitBtn.setOnClickListener(view -> {
                if (securityInput.getText().toString().contains("\u06cc\u0644\u062f\u0627") ||
                        securityInput.getText().toString().contains("yalda")
                ) {
                    AppController.getInstance().getSessionManager().setPassedSecurity(true);
                    securityLayout.setVisibility(View.GONE);
                    func.hideKeyboard((MainActivity) contextRef.get());
                    refreshViews();
                } else
                    Toast.makeText(contextRef.get(),
                            "\u067e\u0627\u0633\u062e \u0634\u0645\u0627 \u0627\u0634\u062a\u0628\u0627\u0647 \u0627\u0633\u062a. \u0628\u0627\u06cc\u062f \u0628\u0646\u0648\u06cc\u0633\u06cc\u062f \u06cc\u0644\u062f\u0627",
                            Toast.LENGTH_SHORT).show();

            });

            // Returns early, so no result section is updated while the gate panel is shown.
            return;

        } else
            securityLayout.setVisibility(View.GONE);


        if (artistItems.size() > 0) {
            artistsRecycler.setVisibility(View.VISIBLE);
            artistLabel.setVisibility(View.VISIBLE);
            artistsAdapter.notifyDataSetChanged();
            // The artist "more" button needs more than 8 artists. Exactly 8 keeps it hidden.
            if (artistItems.size() > 8)
                artistMoreBtn.setVisibility(View.VISIBLE);
            else
                artistMoreBtn.setVisibility(View.GONE);

        } else {
            artistsRecycler.setVisibility(View.GONE);
            artistLabel.setVisibility(View.GONE);
            artistMoreBtn.setVisibility(View.GONE);

        }
        if (musicItems.size() > 0) {
            musicsRecycler.setVisibility(View.VISIBLE);
            musicsLabel.setVisibility(View.VISIBLE);
            musicAdapter.notifyDataSetChanged();
            // The load-more button shows once at least one full page of 10 music items is loaded;
            // with 7 items it stays hidden. onSuccess can still hide it after this call.
            if (musicItems.size() >= 10)
                musicsLoadMoreBtn.setVisibility(View.VISIBLE);
            else
                musicsLoadMoreBtn.setVisibility(View.GONE);

        } else {
            musicsRecycler.setVisibility(View.GONE);
            musicsLabel.setVisibility(View.GONE);
        }

        if (playlistItems.size() > 0) {
            playlistsRecycler.setVisibility(View.VISIBLE);
            playlistLabel.setVisibility(View.VISIBLE);
            playlistAdapter.notifyDataSetChanged();
            // The list is trimmed to two in place, from the end. For 5 playlists, indexes 4, 3 and
            // 2 are removed and the "more" button is shown. For exactly 2, nothing is removed but
            // the button is still shown. For 1, the button is hidden. The trim comes after
            // notifyDataSetChanged.
            if (playlistItems.size() >= 2) {
                while (playlistItems.size() > 2) {
                    playlistItems.remove(playlistItems.size() - 1);
                }
                playlistMoreBtn.setVisibility(View.VISIBLE);
            } else
                playlistMoreBtn.setVisibility(View.GONE);


        } else {
            playlistsRecycler.setVisibility(View.GONE);
            playlistLabel.setVisibility(View.GONE);
            playlistMoreBtn.setVisibility(View.GONE);
        }

        // The idle state needs empty lists and a hidden loading panel. performSearch shows the
        // loading panel before it calls this method, so during a search this branch is skipped:
        // the cancel icon stays and the history stays hidden.
        if (artistItems.size() == 0 && playlistItems.size() == 0 && musicItems.size() == 0 && loadingLayout.getVisibility() == View.GONE) {
            searchButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.vav_search, null));

            playlistsRecycler.setVisibility(View.GONE);
            playlistLabel.setVisibility(View.GONE);
            playlistMoreBtn.setVisibility(View.GONE);


            musicsRecycler.setVisibility(View.GONE);
            musicsLabel.setVisibility(View.GONE);
            musicsLoadMoreBtn.setVisibility(View.GONE);

            artistsRecycler.setVisibility(View.GONE);
            artistLabel.setVisibility(View.GONE);
            artistMoreBtn.setVisibility(View.GONE);
            // The history adapter is notified here because performSearch may have added an entry
            // since the last redraw.
            if (historyItems.size() > 0) {
                historyRecycler.setVisibility(View.VISIBLE);
                historyLabel.setVisibility(View.VISIBLE);
                historyAdapter.notifyDataSetChanged();
            } else {
                historyLabel.setVisibility(View.GONE);
                historyRecycler.setVisibility(View.GONE);
            }

            if (suggestionItems.size() > 0) {
                suggestionsLabel.setVisibility(View.VISIBLE);
                suggestionsRecycler.setVisibility(View.VISIBLE);
            } else {
                suggestionsLabel.setVisibility(View.GONE);
                suggestionsRecycler.setVisibility(View.GONE);
            }

            } else {
            // The cancel icon shows whenever results exist or a search is loading.
            searchButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.vav_cancel, null));

        }
    }

    public static void performSearch(SearchFragment fragment) {
        func.hideKeyboard((MainActivity) fragment.contextRef.get());
        // Replies still on the way for an earlier search, through either backend, are dropped, so
        // they cannot join this search's results.
        AppController.getInstance().cancelPendingRequests(ApiSearch.class.getName());
        AppController.getInstance().cancelPendingRequests(ApiMp3Juice.class.getName());

        // The loading panel is made visible before refreshViews runs, so refreshViews treats the
        // screen as busy.
        fragment.loadingLayout.setVisibility(View.VISIBLE);
        fragment.playlistItems.clear();
        fragment.artistItems.clear();
        fragment.musicItems.clear();
        fragment.retryLayout.setVisibility(View.GONE);
        fragment.artistsAdapter.notifyDataSetChanged();
        fragment.playlistAdapter.notifyDataSetChanged();
        fragment.musicAdapter.notifyDataSetChanged();
        fragment.noResultsLayout.setVisibility(View.GONE);
        fragment.historyRecycler.setVisibility(View.GONE);
        fragment.historyLabel.setVisibility(View.GONE);
        fragment.suggestionsRecycler.setVisibility(View.GONE);
        fragment.suggestionsLabel.setVisibility(View.GONE);
        // A new query starts paging again from its first page.
        fragment.page = 1;
        fragment.endReached = false;

        fragment.refreshViews();
        // The cancel icon is set again here. refreshViews returns before setting any icon while
        // the gate panel is up.
        fragment.searchButton.setImageDrawable(VectorDrawableCompat.create(fragment.getResources(), R.drawable.vav_cancel, null));
        // The switch picks the backend. Both paths start at page 1; ApiSearch also sends an empty
        // type. The search event is logged only on the ApiSearch path.
        if (fragment.mp3JuiceSwitch.isChecked()) {
            // The Mp3Juice reply reaches this fragment through a callback object built around it.
            // This path sends the query and the page number, which is always 1 here.
            ApiMp3Juice api = new ApiMp3Juice(new Mp3JuiceSearchCallback(fragment));
            api.execute(fragment.searchInput.getText().toString().trim(), "" + fragment.page);
        } else {
            ApiSearch apiSearch = new ApiSearch(fragment);
            // The literal 1 matches fragment.page, which was just reset.
            apiSearch.execute(fragment.searchInput.getText().toString().trim(), "", "10", "" + 1);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, fragment.searchInput.getText().toString().trim());
            FirebaseAnalytics.getInstance(fragment.contextRef.get()).logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        }


        // History is deduplicated by the exact trimmed query. Searching for "rain" and then " rain
        // " stores one entry. A new entry is written to the box and appended to historyItems, so
        // the shown list is up to date without reading the store again.
        HistoryTable history = fragment.historyBox.query().equal(HistoryTable_.title, fragment.searchInput.getText().toString().trim()).build().findFirst();
        if (history == null) {
            history = new HistoryTable();
            history.title = fragment.searchInput.getText().toString().trim();
            fragment.historyBox.put(history);
            fragment.historyItems.add(history);


        }


    }

    /**
     * The position is not used. The adapter's count is read after the delete: at zero the whole
     * history section is hidden, otherwise the list is redrawn.
     */
    @Override
    public void onDeleteBtnClicked(int position) {
        if (historyAdapter.getItemCount() == 0) {
            historyRecycler.setVisibility(View.GONE);
            historyLabel.setVisibility(View.GONE);
        } else
            historyAdapter.notifyDataSetChanged();

    }

    /**
     * Handles errors the same way as onConnectionError. The error text is not shown.
     */
    @Override
    public void onError(String error) {
        ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    loadingLayout.setVisibility(View.GONE);
                    if (artistItems.size() == 0 && playlistItems.size() == 0 && musicItems.size() == 0)
                        retryLayout.setVisibility(View.VISIBLE);
                    loadMoreProgress.setVisibility(View.GONE);
                    if (!endReached)
                        musicsLoadMoreBtn.setVisibility(View.VISIBLE);

                }
            }
        });
        // If load-more raised page to 3 and the request failed, page goes back to 2, so the next
        // press asks for page 3 again.
        if (page > 1)
            page--;
    }

    /**
     * The no-results panel is shown only when nothing is loaded. An empty later page keeps the
     * existing rows and only hides load-more.
     */
    @Override
    public void onNoResults() {
        ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    if (artistItems.size() == 0 && playlistItems.size() == 0 && musicItems.size() == 0)
                        noResultsLayout.setVisibility(View.VISIBLE);
                    musicsLoadMoreBtn.setVisibility(View.GONE);
                }
            }
        });
        // Setting endReached means a later error callback will not show the load-more button
        // again.
        endReached = true;

    }

    /**
     * Replies are appended, not swapped in, so load-more pages add up. performSearch clears the
     * lists before each new query. The lists change before the UI work is posted.
     */
    @Override
    public void onSuccess(final List<PlayListTable> playlists,
                          final List<MusicTable> musics, final List<ArtistsTable> artists) {

        artistItems.addAll(artists);
        playlistItems.addAll(playlists);
        musicItems.addAll(musics);


        ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    // The button is shown first, then refreshViews decides from the total count,
                    // then the size of this reply decides. If page 2 brings 4 items for 14 in all,
                    // refreshViews shows the button (14 ≥ 10), but 4 < 10 hides it and sets
                    // endReached.
                    musicsLoadMoreBtn.setVisibility(View.VISIBLE);
                    refreshViews();
                    if (musics.size() < 10) {
                        endReached = true;
                        musicsLoadMoreBtn.setVisibility(View.GONE);
                    }

                }
            }
        });

    }

    /**
     * The flag stops a second unregister, since unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            contextRef.get().unregisterReceiver(customReceiver);
            receiverRegistered = false;
        }

    }

    /**
     * Registers on every resume, paired with the unregister in onPause, so the receiver is active
     * only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        contextRef.get().registerReceiver(customReceiver, new IntentFilter(PlayerService.CUSTOM_INTENT));
        receiverRegistered = true;
    }

    public boolean receiverRegistered = false;

    /**
     * Redraws the music rows when a player broadcast carries "notify" set to true and the fragment
     * is resumed, so the rows can follow a change in playback. Broadcasts without the extra are
     * ignored.
     */
    public BroadcastReceiver customReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals(PlayerService.CUSTOM_INTENT)) {
                        boolean notifyUI = intent.getBooleanExtra("notify", false);
                        if (notifyUI && resumed) {
                            musicAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };
}
