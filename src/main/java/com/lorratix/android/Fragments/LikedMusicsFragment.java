/*
 * Shows the user's liked tracks and albums in a two-column grid. onCreate fills the musics list
 * from the local LikedMusicsTable rows, converting each one, and builds the adapter on that list;
 * later updates refill the same list and call notifyDataSetChanged. When nothing is stored
 * locally, onCreateView starts ApiGetLikedMusics, and its delegate callbacks switch between the
 * loading, retry and no-results layouts. Callbacks that arrive while resumed is false are ignored.
 * Between onResume and onPause a receiver listens for player broadcasts and redraws the grid when
 * asked.
 */
package com.lorratix.android.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Adapter.MusicRecyclerAdapter;
import com.lorratix.android.Api.ApiGetLikedMusics;
import com.lorratix.android.Entities.LikedMusicsTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.R;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.Utils.ItemClickSupport;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LikedMusicsFragment extends BaseFragment implements ApiGetLikedMusics.LikedMusicsDelegate {
    public static String TAG = LikedMusicsFragment.class.getSimpleName();
    public RecyclerView musicsRecycler;
    public MusicRecyclerAdapter musicAdapter;
    /**
     * The adapter is built with this instance, so callbacks refill it in place with clear and
     * addAll and never assign a new list.
     */
    public List<MusicTable> musics;
    public FrameLayout loadingLayout;
    public FrameLayout retryLayout;
    public LinearLayout noResultsLayout;
    /**
     * Tracks whether the receiver is registered, so onPause unregisters only after onResume
     * registered it; Android throws IllegalArgumentException when an unregistered receiver is
     * unregistered.
     */
    public boolean isReceiverRegistered = false;
    public BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent without the player's custom action is ignored.
            if (intent == null || intent.getAction() == null || !intent.getAction().equals(PlayerService.CUSTOM_INTENT))
                return;

            // A redraw needs both the "notify" extra set to true and resumed to be true.
            if (intent.getBooleanExtra("notify", false) && resumed) {
                musicAdapter.notifyDataSetChanged();
            }
        }
    };

    public LikedMusicsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onConnectionError() {
        if (!resumed)
            return;

        loadingLayout.setVisibility(View.GONE);
        // The retry view appears only when there is nothing to show; existing items stay visible
        // after a failed refresh.
        if (musics.size() == 0) {
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        musics = new ArrayList<>();
        // Reads every liked row with no filter or order, so the grid follows the order the query
        // returns.
        Iterator<LikedMusicsTable> musicIterator = AppController.getInstance().getBoxStore().boxFor(LikedMusicsTable.class).query().build().find().iterator();
        while (musicIterator.hasNext()) {
            LikedMusicsTable likedMusicTable = musicIterator.next();
            MusicTable musicTable = func.convertLikedMusicToMusic(likedMusicTable);
            // Rows the converter cannot turn into a MusicTable are left out.
            if (musicTable != null) {
                musics.add(musicTable);
            }
        }

        // Created in onCreate rather than onCreateView, so the list and adapter are kept when the
        // view is rebuilt.
        musicAdapter = new MusicRecyclerAdapter(contextRef, musics, MusicRecyclerAdapter.VIEW_TYPE_TILE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.liked_musics_fragment, container, false);
        rootView.setTag(TAG);

        rootView.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        musicsRecycler = (RecyclerView) rootView.findViewById(R.id.musics_recycler);
        musicsRecycler.setAdapter(musicAdapter);
        // Two columns, vertical, not reversed.
        musicsRecycler.setLayoutManager(new GridLayoutManager(contextRef.get(), 2, RecyclerView.VERTICAL, false));
        noResultsLayout = (LinearLayout) rootView.findViewById(R.id.nores_layout);

        ItemClickSupport.addTo(musicsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if (contextRef.get() instanceof MainActivity) {
                    // The item type picks the action: "track" plays it with the whole list as the
                    // queue, "album" opens its album page, and any other type does nothing.
                    if (musics.get(position).type.equals("track")) {
                        ((MainActivity) contextRef.get()).setMusicListItems(musics);
                        ((MainActivity) contextRef.get()).play_music(musics.get(position).music_id, true, false);
                        musicAdapter.notifyDataSetChanged();

                        Bundle bundle = new Bundle();
                        FirebaseAnalytics.getInstance(contextRef.get()).logEvent("play_from_liked_musics_page", bundle);
                    } else if (musics.get(position).type.equals("album")) {
                        ((MainActivity) contextRef.get()).pushFragment(AlbumFragment.newInstance(musics.get(position).music_id));
                    }
                }

            }
        });

        loadingLayout = (FrameLayout) rootView.findViewById(R.id.laoding_layout);
        retryLayout = (FrameLayout) rootView.findViewById(R.id.retry_layout);
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                // The retry reuses this fragment as the delegate, so its result goes through the
                // same callbacks as the first request.
                new ApiGetLikedMusics(LikedMusicsFragment.this).execute();
            }
        });

        // The server is asked only when the local table produced no items; with stored items the
        // grid shows them without a request.
        if (musics.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            new ApiGetLikedMusics(this).execute();
        }

        return rootView;
    }

    @Override
    public void onInvalidToken() {
        sessionManager.logOutUser();
        ((MainActivity) contextRef.get()).resetController();
        ((MainActivity) contextRef.get()).show_login();
    }


    @Override
    public void onNoData() {
        if (!resumed)
            return;

        loadingLayout.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isReceiverRegistered) {
            contextRef.get().unregisterReceiver(playerReceiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver only runs while the fragment is
        // resumed.
        contextRef.get().registerReceiver(playerReceiver, new IntentFilter(PlayerService.CUSTOM_INTENT));
        isReceiverRegistered = true;
    }

    @Override
    public void onSuccess(List<MusicTable> musicTables) {
        if (!resumed)
            return;


        // Replaces the contents in place, which drops anything loaded from the local table.
        musics.clear();
        musics.addAll(musicTables);

        loadingLayout.setVisibility(View.GONE);
        musicAdapter.notifyDataSetChanged();

        // An empty result shows the no-results view over the empty grid.
        if (musicTables.size() == 0) {
            noResultsLayout.setVisibility(View.VISIBLE);
        }
    }
}
