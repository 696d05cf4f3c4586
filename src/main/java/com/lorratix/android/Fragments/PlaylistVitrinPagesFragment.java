/*
 * Loads playlists page by page through ApiGetVitrinPlaylistsPages and appends each page to one
 * list shared with the grid adapter. The scroll listener, the retry tap and a category tap all
 * start requests with the current page and catIds. The delegate callbacks then update loading,
 * endReached and page, so these fields are the state every path reads and writes. A category tap
 * resets them, cancels the pending request and clears the list before fetching page 1 of the new
 * category. The category bar is filled from the local ObjectBox store, not from the network.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Adapter.CatRecyclerAdapter;
import com.lorratix.android.Adapter.PlaylistRecyclerAdapter;
import com.lorratix.android.Api.ApiGetVitrinPlaylistsPages;
import com.lorratix.android.Entities.PlayListCategoriesTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.R;
import com.lorratix.android.Utils.ItemClickSupport;
import com.lorratix.android.app.AppController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.objectbox.Box;
import io.objectbox.query.Query;

/**
 * Paged two-column grid of playlists for one or more category ids. A horizontal category bar is
 * shown only when a single id is given.
 */
public class PlaylistVitrinPagesFragment extends BaseFragment implements ApiGetVitrinPlaylistsPages.GetVitrinPlaylistsPagesDelegate {

    /**
     * Also set as the root view's tag in onCreateView.
     */
    public static String TAG = PlaylistVitrinPagesFragment.class.getSimpleName();
    public List<PlayListTable> playlists;
    public PlaylistRecyclerAdapter playlistAdapter;
    public RecyclerView musicsRecycler, catsRecycler;
    public CatRecyclerAdapter catAdapter;
    public List<PlayListCategoriesTable> categories;
    /**
     * page is the last page requested. It starts at 1 because the first fetch sends it without
     * raising it. visibleThreshold counts items, so with two columns 6 is about three rows.
     */
    public int page = 1,
            visibleThreshold = 6;

    /**
     * Refreshed on every scroll event and read only by the load-more check.
     */
    public int lastVisiblePosition, totalItemCount;
    /**
     * True while a page request is in flight; the scroll listener starts none while it is set.
     */
    public boolean loading = false;
    /**
     * Set by a short page or by no results, and cleared only by a category tap.
     */
    public boolean endReached = false;
    public FrameLayout loadingLayout, retryLayout;
    public ProgressBar loadMoreProgress;
    /**
     * Either one numeric id or a comma-separated list; a category tap replaces it with the tapped
     * id.
     */
    public String catIds = "";
    public String title = "";

    /**
     * catIds is passed as a string. A comma in it means several categories, which hides the
     * category bar.
     */
    public static PlaylistVitrinPagesFragment newInstance(String catIds, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("cat_ids", catIds);
        bundle.putString("title", title);
        PlaylistVitrinPagesFragment f = new PlaylistVitrinPagesFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than per view, so the list and its contents outlive a
        // destroyed and rebuilt view.
        playlists = new ArrayList<>();
        // The adapter shares this list instance, so appending to it only needs a notify.
        playlistAdapter = new PlaylistRecyclerAdapter(contextRef, playlists, false);


        // Without arguments, catIds and title keep their empty defaults.
        if (getArguments() != null) {
            catIds = getArguments().getString("cat_ids");
            title = getArguments().getString("title");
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
        catsRecycler = view.findViewById(R.id.cats_recycler);
        TextView titleText = view.findViewById(R.id.title);
        titleText.setText(title);
        // Two columns; the cast to GridLayoutManager below depends on this manager.
        musicsRecycler.setLayoutManager(new GridLayoutManager(contextRef.get(), 2, RecyclerView.VERTICAL, false));
        musicsRecycler.setAdapter(playlistAdapter);
        final GridLayoutManager layoutManager = (GridLayoutManager) musicsRecycler.getLayoutManager();
        musicsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 50 items loaded and position 44 the last visible, 50 <= 44 + 6
                // holds and the next page is requested; at position 43 it does not.
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // Same load-more rule as the search results. A fetch starts when the last visible
                // item is within visibleThreshold of the end, no request is pending, and
                // endReached is false.
                if (!loading && totalItemCount <= (lastVisiblePosition + visibleThreshold)
                        && !endReached) {
                    // page is raised before the request and lowered again if it fails.
                    page++;
                    // Set before the asynchronous request so further scroll events during the
                    // fetch start nothing.
                    loading = true;
                    loadMoreProgress.setVisibility(View.VISIBLE);
                    // Arguments are the page number and the catIds string.
                    new ApiGetVitrinPlaylistsPages(PlaylistVitrinPagesFragment.this)
                            .execute(page, catIds);
                }
            }
        });
        // position is used as an index into playlists, the same list the adapter was given.
        ItemClickSupport.addTo(musicsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                ((MainActivity) contextRef.get())
                        .pushFragment(PlaylistFragment.newInstance(playlists
                                .get(position).play_id));
            }
        });
        // loadingLayout is shown for a first page or a category switch, loadMoreProgress for later
        // pages.
        loadingLayout = view.findViewById(R.id.laoding_layout);
        retryLayout = view.findViewById(R.id.retry_layout);
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry asks for page and catIds as they stand. After a connection error page has
                // already been lowered back, so the failed page is requested again.
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                new ApiGetVitrinPlaylistsPages(PlaylistVitrinPagesFragment.this)
                        .execute(page, catIds);
            }
        });
        // The first fetch runs only when the list is empty, so a re-created view keeps the results
        // already held.
        if (playlists.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            new ApiGetVitrinPlaylistsPages(this)
                    .execute(page, catIds);
        }
        // A single id shows categories read from the local ObjectBox store.
        if (catIds.contains(",")) {
            // With several ids the bar is hidden and no category query runs.
            catsRecycler.setVisibility(View.GONE);
        } else {
            catsRecycler.setVisibility(View.VISIBLE);
            // Every stored category is read, with no filter or order clause.
            Box<PlayListCategoriesTable> catBox = AppController.getInstance().getBoxStore().boxFor(PlayListCategoriesTable.class);
            Query<PlayListCategoriesTable> categoriesQ = catBox.query().build();
            categories = categoriesQ.find();
            // The stored order is reversed here and then laid out with reverseLayout set to true
            // on the horizontal manager.
            Collections.reverse(categories);

            catAdapter = new CatRecyclerAdapter(contextRef, categories, false);
            catsRecycler.setAdapter(catAdapter);
            catsRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.HORIZONTAL, true));

            // parseInt throws for a non-numeric catIds. The catch then skips both the preselection
            // and the category click handling.
            try {
                int position = -1;
                // Only strings without a comma reach this point: "12" parses to 12, while other
                // non-numeric text throws into the catch.
                int catId = Integer.parseInt(catIds);
                // If several categories share the id, the last match wins. Position -1 means no
                // match, so nothing is preselected.
                for (PlayListCategoriesTable cat : categories) {
                    if (cat.cat_id == catId) {
                        position = categories.indexOf(cat);
                    }
                }
                if (position != -1) {
                    categories.get(position).selected = true;
                    // Scrolls the preselected item into view; its flag is drawn after the notify
                    // below.
                    catsRecycler.scrollToPosition(position);
                }
                catAdapter.notifyDataSetChanged();

                ItemClickSupport.addTo(catsRecycler)
                        .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                            @Override
                            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                // Single selection: every flag is cleared before the tapped
                                // category is marked.
                                for (PlayListCategoriesTable cat : categories) {
                                    cat.selected = false;
                                }
                                categories.get(position).selected = true;
                                // Switching category restarts paging from page 1 and clears
                                // endReached. loading is set so the scroll listener cannot start a
                                // second request meanwhile.
                                catIds = categories.get(position).cat_id + "";
                                catAdapter.notifyDataSetChanged();
                                endReached = false;
                                page = 1;
                                loading = true;
                                // The old items are cleared and the adapter notified, and the old
                                // category's pending request cancelled, before the request, so
                                // results of two categories never mix.
                                AppController.getInstance().cancelPendingRequests(ApiGetVitrinPlaylistsPages.class.getName());
                                playlists.clear();
                                playlistAdapter.notifyDataSetChanged();
                                // The full loading layout is used because the list is empty again.
                                loadingLayout.setVisibility(View.VISIBLE);

                                new ApiGetVitrinPlaylistsPages(PlaylistVitrinPagesFragment.this)
                                        .execute(page, catIds);
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onSuccess(List<PlayListTable> playlists) {
        // Cleared first, so the flag is reset even when the activity is gone and the page is
        // dropped.
        loading = false;
        // Kept even while not resumed (another screen on top), so it shows on return; dropped
        // only once the activity is gone.
        if (contextRef.get() != null) {
            // A page shorter than 50 ends paging for this category.
            if (playlists.size() < 50) {
                // For example, 37 items set endReached, while exactly 50 keep paging open, so a
                // final full page is followed by one more request.
                endReached = true;
            }
            // The parameter shadows the field, so this.playlists is the list the adapter shows.
            this.playlists.addAll(playlists);
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    // A full rebind covers both an appended page and a first page after a category
                    // switch.
                    playlistAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onNoResults() {
        loading = false;
        // No results also ends paging, so scrolling starts no more requests until a category tap
        // resets endReached.
        endReached = true;
        // While resumed is false the views are left as they were.
        if (resumed) {
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    // Retry is offered only when no playlists are shown.
                    if (playlists.size() == 0 && resumed) {
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionError() {
        // Views change only while resumed; the page and loading bookkeeping below runs either way.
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
        // loading is cleared even when not resumed, so a later scroll can fetch again, and a
        // failed later page is asked for again.
        if (page > 1)
            page--;
        loading = false;
    }
}
