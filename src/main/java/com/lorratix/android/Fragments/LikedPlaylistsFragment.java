/*
 * Shows the playlists the user follows in a two-column grid, reusing the vitrin_pages_fragment
 * layout with its title and empty-state text replaced. Each liked id in LikedPlayListIdsTable is
 * looked up in PlayListTable by play id, and ids with no matching row are dropped. When this gives
 * no playlists, ApiGetUserLikedPlaylists is called with page and "". Its onSuccess receives no
 * data and rebuilds the list by reading the same local tables again. Every callback returns early
 * when resumed is false, and posts its view changes through runOnUiThread.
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
import com.lorratix.android.Adapter.PlaylistRecyclerAdapter;
import com.lorratix.android.Api.ApiGetUserLikedPlaylists;
import com.lorratix.android.Entities.LikedPlayListIdsTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.PlayListTable_;
import com.lorratix.android.R;
import com.lorratix.android.Utils.ItemClickSupport;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

import unnamed.QueryHelper;

public class LikedPlaylistsFragment extends BaseFragment implements ApiGetUserLikedPlaylists.GetUserPlaylistsDelegate {
    public static String TAG = LikedPlaylistsFragment.class.getSimpleName();
    public RecyclerView playlistsRecycler;
    public PlaylistRecyclerAdapter playlistAdapter;
    public List<PlayListTable> playlists;
    public FrameLayout loadingLayout;
    public FrameLayout retryLayout;
    public LinearLayout noResultsLayout;
    /**
     * Every callback hides this progress bar.
     */
    public ProgressBar progressBar;

    /**
     * Starts at 1 and is not changed in this class, so each request asks for page 1.
     */
    public int page = 1;

    public LikedPlaylistsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onConnectionError() {
        if (!resumed)
            return;


        ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // resumed is checked again because a posted block may run after the fragment has
                // paused.
                if (resumed && playlists.size() == 0) {
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playlists = new ArrayList<>();
        Box<PlayListTable> playlistBox = QueryHelper.boxFor(PlayListTable.class);
        Query<LikedPlayListIdsTable> likedPlaylistQuery = AppController.getInstance().getBoxStore().boxFor(LikedPlayListIdsTable.class).query().build();
        for (LikedPlayListIdsTable likedPlayListIdsTable : likedPlaylistQuery.find()) {

            // One query per liked id, so 10 liked ids mean 10 lookups; ids with no stored playlist
            // are skipped.
            PlayListTable playListTable = QueryHelper.findFirstEqual(playlistBox.query(), PlayListTable_.play_id, likedPlayListIdsTable.play_id);
            if (playListTable != null)
                playlists.add(playListTable);
        }

        playlistAdapter = new PlaylistRecyclerAdapter(contextRef, playlists, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.vitrin_pages_fragment, container, false);
        rootView.setTag(TAG);
        rootView.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        playlistsRecycler = (RecyclerView) rootView.findViewById(R.id.musics_recycler);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadmore_progress);
        noResultsLayout = (LinearLayout) rootView.findViewById(R.id.nores_layout);
        // Two columns, vertical, not reversed.
        playlistsRecycler.setLayoutManager(new GridLayoutManager(contextRef.get(), 2, RecyclerView.VERTICAL, false));
        playlistsRecycler.setAdapter(playlistAdapter);
        ((TextView) rootView.findViewById(R.id.title)).setText("پلی لیست های دنبال شده");
        ((TextView) rootView.findViewById(R.id.nores_text)).setText("هنوز پلی لیستی را دنبال نکرده اید");

        ItemClickSupport.addTo(playlistsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                ((MainActivity) contextRef.get()).pushFragment(PlaylistFragment.newInstance(playlists.get(position).play_id));
            }
        });

        loadingLayout = (FrameLayout) rootView.findViewById(R.id.laoding_layout);
        retryLayout = (FrameLayout) rootView.findViewById(R.id.retry_layout);
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                // The retry sends the same page and "" as the first request, with this fragment as
                // delegate again.
                new ApiGetUserLikedPlaylists(LikedPlaylistsFragment.this).execute(page, "");
            }
        });

        // The server is asked only when no liked playlist could be found locally.
        if (playlists.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            new ApiGetUserLikedPlaylists(this).execute(page, "");
        }

        return rootView;
    }

    @Override
    public void onNoResults() {
        if (!resumed)
            return;


        ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The no-results view is shown only when the list is still empty when the block
                // runs.
                if (playlists.size() == 0 && resumed) {
                    noResultsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onSuccess() {
        if (!resumed)
            return;

        // The list is rebuilt in place from the local tables before the redraw is posted, so the
        // adapter's list is always the one it was built with.
        playlists.clear();
        Box<PlayListTable> playlistBox = AppController.getInstance().getBoxStore().boxFor(PlayListTable.class);
        for (LikedPlayListIdsTable likedPlayListIdsTable : AppController.getInstance().getBoxStore().boxFor(LikedPlayListIdsTable.class).query().build().find()) {
            PlayListTable playListTable = QueryHelper.findFirstEqual(playlistBox.query(), PlayListTable_.play_id, likedPlayListIdsTable.play_id);
            if (playListTable != null) {
                playlists.add(playListTable);
            }
        }

        ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The redraw comes after the rebuild above; with an empty rebuilt list the grid is
                // simply empty.
                playlistAdapter.notifyDataSetChanged();
            }
        });

    }
}
