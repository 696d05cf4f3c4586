/*
 * Shows playlist search results for a query in a two-column grid and pages through them 50 at a
 * time through ApiSearch. onCreate builds the list and adapter once. onCreateView sets up the back
 * button, the grid, a scroll listener that asks for the next page near the end, item clicks that
 * open a playlist and the retry layout, and it fetches the first page if the list is empty. The
 * four SearchApiDelegate callbacks clear loading, adjust page and endReached, and switch the
 * loading, progress and retry views on the activity's UI thread.
 */
package com.lorratix.android.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Adapter.PlaylistRecyclerAdapter;
import com.lorratix.android.Api.ApiSearch;
import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Interface.SearchApiDelegate;
import com.lorratix.android.R;
import com.lorratix.android.Utils.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class PlaylistResultFragment extends BaseFragment implements SearchApiDelegate {

    public static String TAG = PlaylistResultFragment.class.getSimpleName();
    public List<PlayListTable> playlists;
    public PlaylistRecyclerAdapter adapter;

    /**
     * page is the 1-based number of the last requested page. visibleThreshold is how close to the
     * end the last visible position may come before the next page is requested.
     */
    public int page = 1,
            visibleThreshold = 6;

    public int lastVisiblePosition, totalItemCount;
    /**
     * loading blocks a second page request while one is still pending. endReached stops paging
     * once a page came back short or empty.
     */
    public boolean loading = false;
    public boolean endReached = false;
    public RecyclerView musicsRecycler;
    public FrameLayout loadingLayout, retryLayout;
    public ProgressBar loadMoreProgress;
    public String query = "";

    /**
     * Stores the query under the "query" key, which onCreate reads back into the query field.
     */
    public static PlaylistResultFragment newInstance(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        PlaylistResultFragment f = new PlaylistResultFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the list here rather than in onCreateView keeps loaded results when the view is
        // rebuilt, so the empty check before the first fetch skips fetching again.
        playlists = new ArrayList<>();
        // The adapter holds this same list instance, so appending to playlists only needs
        // notifyDataSetChanged.
        adapter = new PlaylistRecyclerAdapter(contextRef, playlists, false);
        if (getArguments() != null) {
            query = getArguments().getString("query");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vitrin_pages_fragment, container, false);
        view.setTag(TAG);
        view.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });
        musicsRecycler = view.findViewById(R.id.musics_recycler);
        loadMoreProgress = view.findViewById(R.id.loadmore_progress);
        TextView titleText = view.findViewById(R.id.title);
        // The title text ends with the query in double quotes.
        titleText.setText("\u0647\u0645\u0647 \u0646\u062a\u0627\u06cc\u062c \"" + query + "\"");
        musicsRecycler.setLayoutManager(new GridLayoutManager(contextRef.get(), 2, RecyclerView.VERTICAL, false));
        musicsRecycler.setAdapter(adapter);
        // Reads back the same GridLayoutManager so the scroll listener can ask it for counts and
        // positions.
        final GridLayoutManager layoutManager = (GridLayoutManager) musicsRecycler.getLayoutManager();
        musicsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // With 50 items loaded, totalItemCount is 50. Once the last visible position
                // reaches 44, 50 <= 44 + 6 holds and page 2 is requested, unless a request is
                // pending or the end was reached.
                if (!loading && totalItemCount <= (lastVisiblePosition + visibleThreshold)
                        && !endReached) {
                    // page is raised before the request, so this call fetches the next page, and
                    // lowered again if it fails. Page 1 is fetched when the view is created.
                    page++;
                    loading = true;
                    loadMoreProgress.setVisibility(View.VISIBLE);
                    // Passes the query, the result type, a page size of 50 and the page number,
                    // all as strings.
                    new ApiSearch(PlaylistResultFragment.this)
                            .execute(query, "playlist", "" + 50, page + "");
                }
            }
        });
        // position indexes straight into playlists, which matches the grid because the adapter
        // shows that same list.
        ItemClickSupport.addTo(musicsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                ((MainActivity) contextRef.get())
                        .pushFragment(PlaylistFragment.newInstance(playlists
                                .get(position).play_id));
            }
        });
        loadingLayout = view.findViewById(R.id.laoding_layout);
        retryLayout = view.findViewById(R.id.retry_layout);
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                // Retry repeats the request with the current page value, and paging may go on
                // after it even if the first try found nothing.
                endReached = false;
                new ApiSearch(PlaylistResultFragment.this)
                        .execute(query, "playlist", "" + 50, page + "");
            }
        });
        // Fetches only when nothing is loaded yet. On return from the back stack, the kept list is
        // shown again without a request.
        if (playlists.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            new ApiSearch(this)
                    .execute(query, "playlist", "" + 50, page + "");
        }
        return view;
    }

    @Override
    public void onError(String error) {
        // View changes happen only while resumed, and they run through runOnUiThread so they reach
        // the views on the UI thread.
        if (resumed)
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    // Retry is offered only when nothing has loaded. A failed later page just
                    // hides the progress bar, and a further scroll asks for it again.
                    if (resumed && playlists.size() == 0) {
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        // loading is cleared even when not resumed, so a later scroll can request again, and a
        // failed later page is asked for again.
        if (page > 1)
            page--;
        loading = false;
    }

    /**
     * Handled the same way as onError: hide both indicators, offer retry on an empty list, step
     * page back and clear loading.
     */
    @Override
    public void onConnectionError() {
        if (resumed)
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    if (resumed && playlists.size() == 0) {
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        if (page > 1)
            page--;
        loading = false;
    }

    @Override
    public void onNoResults() {
        // endReached stops the scroll listener from asking for more pages. Pressing retry clears
        // it again.
        loading = false;
        endReached = true;
        if (resumed)
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    if (playlists.size() == 0 && resumed) {
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
    }

    @Override
    public void onSuccess(List<PlayListTable> playlists, List<MusicTable> musics, List<ArtistsTable> artists) {
        // The playlists parameter hides the field, so this.playlists is the adapter's list and
        // playlists is the newly received page.
        loading = false;
        if (contextRef.get() != null) {
            // A page shorter than 50, for example 23 items, is taken as the last one, so no
            // further page is requested. A full page of 50 leaves paging open.
            if (playlists.size() < 50) {
                endReached = true;
            }
            // Results that arrive while not resumed (another screen on top) are added too, so
            // they show on return; they are dropped only once the activity is gone.
            this.playlists.addAll(playlists);
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    // Runs after addAll on the shared list, so the grid redraws with the new items
                    // appended.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
