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
import com.lorratix.android.Adapter.MusicRecyclerAdapter;
import com.lorratix.android.Api.ApiGetArtistDetail;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.R;
import com.lorratix.android.Utils.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged two-column grid of albums, loaded from ApiGetArtistDetail with the "albums" type for
 * postId. Tapping an album opens AlbumFragment.
 */
public class AlbumLoadMoreFragment extends BaseFragment implements ApiGetArtistDetail.GetArtistDetailDelegate {
    public static String TAG = AlbumLoadMoreFragment.class.getSimpleName();

    public int postId = 0;
    public String pageTitle;
    public List<MusicTable> albums;
    public MusicRecyclerAdapter adapter;
    public RecyclerView recycler;

    public FrameLayout loadingLayout;
    public FrameLayout retryLayout;

    public ProgressBar progressBar;
    /**
     * The next page is requested once the last visible item is this many positions or fewer from
     * the end.
     */
    public int loadMoreThreshold = 16;
    /**
     * The first request uses page 1. Scrolling increments the page before each further request,
     * and a failed later page steps it back.
     */
    public int page = 1;
    public boolean loading = false;
    public boolean lastPage = false;
    public int lastVisible;
    public int totalItems;

    public static AlbumLoadMoreFragment newInstance(int postId, String title) {
        Bundle args = new Bundle();
        args.putInt("postid", postId);
        args.putString("title", title);

        AlbumLoadMoreFragment fragment = new AlbumLoadMoreFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onConnectionError() {

        if (resumed)
            loadingLayout.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);

        if (resumed) {
            // The retry panel appears only when nothing has loaded yet. A failure after earlier
            // pages keeps the existing grid.
            if (albums.size() == 0)
                retryLayout.setVisibility(View.VISIBLE);
        }

        // Clearing the flag lets the next scroll event issue another request, and stepping a later
        // page back makes that request ask for the failed page again.
        if (page > 1)
            page--;
        loading = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            postId = getArguments().getInt("postid", 0);
            pageTitle = getArguments().getString("title");
        }

        albums = new ArrayList<>();
        adapter = new MusicRecyclerAdapter(contextRef, albums, MusicRecyclerAdapter.VIEW_TYPE_TILE);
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

        TextView titleTxt = view.findViewById(R.id.title);
        titleTxt.setText(pageTitle);

        recycler = view.findViewById(R.id.musics_recycler);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new GridLayoutManager(contextRef.get(),
                2, GridLayoutManager.VERTICAL, false));

        progressBar = view.findViewById(R.id.loadmore_progress);
        // This is the same GridLayoutManager set above, read back for the scroll checks.
        GridLayoutManager layoutManager = (GridLayoutManager) recycler.getLayoutManager();

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItems = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();

                // request the next page once the last visible item is within the threshold of the end
                boolean nearEnd = (totalItems <= lastVisible + loadMoreThreshold);
                // The loading flag allows only one request at a time, and lastPage stops requests
                // after a short page. For example, with 40 items and last visible position 24, 40
                // <= 24+16, so page 2 is requested.
                if (!loading && nearEnd && !lastPage) {
                    page++;
                    loading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    new ApiGetArtistDetail(AlbumLoadMoreFragment.this).execute(postId, "albums", page);
                }

            }
        });

        ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                ((MainActivity) contextRef.get()).pushFragment(AlbumFragment.newInstance(albums.get(position).music_id));
            }
        });

        loadingLayout = view.findViewById(R.id.laoding_layout);
        retryLayout = view.findViewById(R.id.retry_layout);
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);

                // Retry asks again for the current page number.
                new ApiGetArtistDetail(AlbumLoadMoreFragment.this).execute(postId, "albums", page);
            }
        });

        // The first page uses the full loading panel, and later pages use the small progress bar.
        // It is fetched only while the list is empty, so a re-created view keeps the albums held.
        if (albums.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            new ApiGetArtistDetail(AlbumLoadMoreFragment.this).execute(postId, "albums", page);
        }

        return view;
    }

    @Override
    public void onSuccess(List<MusicTable> tracks, List<MusicTable> albumItems) {
        // The page is kept even when not resumed (another screen or window on top), so it is shown
        // on return; it is dropped only once the activity is gone.
        loading = false;

        if (contextRef.get() != null) {
            // a page shorter than 32 items is the last one
            if (albumItems.size() < 32)
                lastPage = true;

            albums.addAll(albumItems);
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }
}
