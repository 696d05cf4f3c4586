/*
 * Shows artists in a three-column grid in one of two modes chosen by the query argument. The
 * marker query SHOW_FOLLOWED_ARTISTS lists artists kept in the local store and refreshes them
 * through ApiGetFollowedArtists. Any other query pages through ApiSearch artist results as the
 * user scrolls. The artists list and the page and loading fields are shared by the scroll
 * listener, the retry button and the SearchApiDelegate callbacks: each search request sets
 * loading, and each callback clears it. Callbacks post view changes through runOnUiThread and read
 * resumed before showing the retry or no-results layouts.
 */
package com.lorratix.android.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Adapter.ArtistsRecyclerAdapter;
import com.lorratix.android.Api.ApiGetFollowedArtists;
import com.lorratix.android.Api.ApiSearch;
import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Interface.SearchApiDelegate;
import com.lorratix.android.R;
import com.lorratix.android.Utils.ItemClickSupport;
import com.lorratix.android.app.AppController;

import java.util.ArrayList;
import java.util.List;

public class ArtistResultFragment extends BaseFragment implements SearchApiDelegate {
    /**
     * Also set as the tag of the root view in onCreateView.
     */
    public static String TAG=ArtistResultFragment.class.getSimpleName();
    public RecyclerView musicsRecycler;
    public ProgressBar loadMoreProgress;
    public ArtistsRecyclerAdapter adapter;
    /**
     * Rows given to the adapter. After the adapter is built, this field is only cleared, refilled
     * or appended to and is never reassigned, so every update reaches the list object the adapter
     * received.
     */
    public List<ArtistsTable> artists;

    /**
     * Starts at 1. The scroll listener raises it before each next-page request, and a failed later
     * page lowers it again, so the next scroll asks for that page again.
     */
    public int page=1;
    /**
     * Last values read by the scroll listener; only that listener uses itemCount and
     * lastVisiblePosition.
     */
    public int itemCount;
    public int lastVisiblePosition;
    /**
     * Margin, in rows, between the last visible position and the end of the list at which the next
     * page is requested.
     */
    public int prefetchThreshold=6;
    /**
     * Blocks overlapping page requests. It is set with each search request and cleared in every
     * ApiSearch callback.
     */
    public boolean loading=false;

    public FrameLayout loadingLayout;
    public FrameLayout retryLayout;
    public LinearLayout noResultsLayout;

    public String query="";

    /**
     * The query goes into the arguments bundle, so onCreate can read it back also when the system
     * re-creates the fragment.
     */
    public static ArtistResultFragment newInstance(String query){
        Bundle arguments=new Bundle();
        arguments.putString("query",query);

        ArtistResultFragment fragment=new ArtistResultFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onConnectionError() {
        // UI changes are posted only while resumed. The inner resumed check runs again because the
        // fragment may pause between posting and running.
        if(resumed) {
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    if(resumed)
                        if (artists.size() == 0) {
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                }
            });
        }
        // Cleared even while paused, so scrolling can request again afterwards, and for the page
        // that failed.
        if(page>1)
            page--;
        loading=false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!=null){
            query=getArguments().getString("query");
        }

        artists=new ArrayList<>();
        // In followed mode the grid is filled at once from the local store, before
        // ApiGetFollowedArtists reports back.
        if(query.equals("SHOW_FOLLOWED_ARTISTS")) {
            artists = AppController.getInstance().getBoxStore().boxFor(ArtistsTable.class).query().build().find();
        }
        adapter=new ArtistsRecyclerAdapter(contextRef,artists,true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.vitrin_pages_fragment,container,false);
        view.setTag(TAG);

        view.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)contextRef.get()).onBackPressed();
            }
        });

        musicsRecycler=view.findViewById(R.id.musics_recycler);
        loadMoreProgress=view.findViewById(R.id.loadmore_progress);
        loadingLayout=view.findViewById(R.id.laoding_layout);
        retryLayout=view.findViewById(R.id.retry_layout);
        noResultsLayout=view.findViewById(R.id.nores_layout);

        TextView titleTv=view.findViewById(R.id.title);
        // Followed mode shows a fixed title, and search mode shows a string with the query
        // embedded in quotes.
        if(query.equals("SHOW_FOLLOWED_ARTISTS")) {
            titleTv.setText("\u0647\u0646\u0631\u0645\u0646\u062f\u0627\u0646 \u062f\u0646\u0628\u0627\u0644 \u0634\u062f\u0647");
        }else{
            titleTv.setText("\u0647\u0645\u0647 \u0646\u062a\u0627\u06cc\u062c \"" + query + "\"");
        }

        musicsRecycler.setLayoutManager(new GridLayoutManager(contextRef.get(),3,GridLayoutManager.VERTICAL,false));
        musicsRecycler.setAdapter(adapter);
        // The layout manager is read back as a GridLayoutManager so the scroll listener can ask it
        // for the item count and the last visible position.
        final GridLayoutManager layoutManager=(GridLayoutManager)musicsRecycler.getLayoutManager();

        if(!query.equals("SHOW_FOLLOWED_ARTISTS")) {
            musicsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    itemCount=layoutManager.getItemCount();
                    lastVisiblePosition=layoutManager.findLastVisibleItemPosition();

                    // Example: with 50 items loaded, a last visible position of 44 gives 50 <= 50
                    // and requests the next page, while 43 gives 50 <= 49 and does nothing. While
                    // a request is in flight, loading stops further requests.
                    if(!loading&&itemCount<=(lastVisiblePosition+prefetchThreshold)){
                        // The page advances before the request and is lowered again on failure.
                        page++;
                        loading=true;
                        loadMoreProgress.setVisibility(View.VISIBLE);
                        // Sent with the same query and the same second and third arguments as the
                        // first request and the retry; only the page number changes.
                        new ApiSearch(ArtistResultFragment.this)
                                .execute(query,"artist","50",String.valueOf(page));
                    }
                }
            });


            // First page request for search mode, made only while the list is empty, so a re-created
            // view keeps the artists already held.
            if(artists.size()==0) {
                loadingLayout.setVisibility(View.VISIBLE);
                // Set so that scroll events during the first request do not start the next page
                // alongside it.
                loading=true;
                new ApiSearch(this).execute(query, "artist", "50", String.valueOf(page));
            }
            // Retries with page as it stands. After a first-page failure it is still 1, and after
            // a later-page failure the error callback has already lowered it.
            retryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loading=true;
                    new ApiSearch(ArtistResultFragment.this)
                            .execute(query, "artist", "50", String.valueOf(page));
                }
            });
        }else{
            // The spinner shows only when the store had nothing, so stored artists stay visible
            // while the refresh runs.
            if(artists.size()==0){
                loadingLayout.setVisibility(View.VISIBLE);
            }

            new ApiGetFollowedArtists(new ApiGetFollowedArtists.FollowApiDelegate() {
                @Override
                public void onConnectionError() {
                    loadingLayout.setVisibility(View.GONE);
                    if(resumed)
                        if(artists.size()==0){
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                }

                @Override
                public void onInvalidToken() {
                    // An invalid token clears the session and shows the login screen, and the list
                    // is left untouched.
                    sessionManager.logOutUser();
                    ((MainActivity)contextRef.get()).show_login();
                }

                @Override
                public void onNoData() {
                    // The no-results layout appears only when nothing is listed, so an empty reply
                    // keeps the stored artists on screen.
                    loadingLayout.setVisibility(View.GONE);
                    if(resumed)
                        if(artists.size()==0){
                            noResultsLayout.setVisibility(View.VISIBLE);
                        }
                }

                @Override
                public void onSuccess() {
                    // onSuccess carries no data, so the list is rebuilt by reading the local store
                    // again. This is skipped while paused, and onResume reads the store anyway on
                    // return.
                    loading=false;
                    if(resumed) {
                        artists.clear();
                        artists.addAll(AppController.getInstance().getBoxStore().boxFor(ArtistsTable.class).query().build().find());
                        ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }).execute();
        }

        ItemClickSupport.addTo(musicsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The clicked position is used as an index into artists, and that artist's fields
                // are passed to a new ArtistFragment pushed on top.
                ArtistsTable artist=artists.get(position);

                ((MainActivity)contextRef.get()).pushFragment(ArtistFragment.newInstance(artist.getArtist_id(),artist.getP_id(),artist.getTitle(),artist.getCover_artist_small(),artist.getFollowers(),artist.getImage(),artist.isFollowed()));
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the store on every resume picks up store changes made while another screen was
        // on top.
        if(query.equals("SHOW_FOLLOWED_ARTISTS")) {
            artists.clear();
            artists.addAll(AppController.getInstance().getBoxStore().boxFor(ArtistsTable.class).query().build().find());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(List<PlayListTable> playlists, List<MusicTable> musics, List<ArtistsTable> artists) {
        loading=false;
        // Results that arrive while paused (another screen on top) are kept too, so they show on
        // return; they are discarded only once the activity is gone.
        if(contextRef.get()!=null) {
            // A new page is appended after the existing rows, and nothing is removed or merged.
            this.artists.addAll(artists);

            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both spinners are hidden because this callback answers either the first
                    // request or a later page.
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onError(String result) {
        // Same recovery as onConnectionError: retry appears only when no artists are listed, and
        // otherwise only the load-more spinner is hidden.
        if(resumed) {
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    if(resumed)
                        if (artists.size() == 0) {
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                }
            });
        }
        // Example: a failed page 3 leaves page at 2, so the next scroll raises it to 3 and asks
        // for it again. A failed page 1 stays at 1.
        if(page>1)
            page--;
        loading=false;
    }

    @Override
    public void onNoResults() {

        // Unlike the error callbacks, this one does not lower page, so after an empty page the
        // next scroll asks for the page after it.
        loading=false;
        if(resumed) {
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);

                    // The no-results layout appears only for an empty list, so an empty later page
                    // only hides the load-more spinner.
                    if (artists.size() == 0)
                        if(resumed)
                            noResultsLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

}
