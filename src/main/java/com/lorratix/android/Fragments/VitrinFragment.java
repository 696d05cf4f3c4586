/*
 * Builds the home showcase screen from locally stored showcase rows, and refreshes it from the
 * network through ApiGetVitrin. onCreate starts a fetch and reads the cached rows, so onCreateView
 * can draw them at once. The SimpleApiDelegate callbacks then either rebuild the screen from the
 * re-read store or show a retry panel when nothing is cached. buildVitrin first checks a one-time
 * security answer kept in the session manager. It then turns each row into a three-image collage
 * or into a horizontal list of tracks, playlists or playlist categories. A broadcast receiver,
 * live only between onResume and onPause, redraws the track lists when the player service reports
 * a change.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Activities.PlayerActivity;
import com.lorratix.android.Adapter.CatRecyclerAdapter;
import com.lorratix.android.Adapter.MusicRecyclerAdapter;
import com.lorratix.android.Adapter.PlaylistRecyclerAdapter;
import com.lorratix.android.Api.ApiGetVitrin;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.MusicTable_;
import com.lorratix.android.Entities.PlayListCategoriesTable;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.PlayListTable_;
import com.lorratix.android.Entities.VitrinTable;
import com.lorratix.android.Interface.SimpleApiDelegate;
import com.lorratix.android.R;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.Utils.ItemClickSupport;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.QueryHelper;

/**
 * Acts as the delegate for its own ApiGetVitrin calls, so every fetch outcome returns through
 * onSuccess, onError, onNoResults or onConnectionError.
 */
public class VitrinFragment extends BaseFragment implements SimpleApiDelegate {
    /**
     * Also set as the tag of the inflated root view in onCreateView.
     */
    public static String TAG = VitrinFragment.class.getSimpleName();
    /**
     * Holds the track adapters created by the latest buildVitrin pass. The receiver walks this
     * list so it can refresh them. It is replaced on every rebuild, so adapters from earlier
     * passes are no longer notified.
     */
    public List<MusicRecyclerAdapter> musicAdapters;

    public LayoutInflater layoutInflater;
    public LinearLayout mainVitrinLayout;
    /**
     * Rows that buildVitrin renders, in the order the store returns them. They are loaded in
     * onCreate and replaced wholesale in onSuccess.
     */
    public List<VitrinTable> vitrinTables;
    public Box<VitrinTable> vitrinBox;
    public Box<MusicTable> musicBox;
    public Box<PlayListTable> playListBox;
    /**
     * The retry and loading panels are toggled by the API callbacks. securitySubmitButton checks
     * the security answer.
     */
    public FrameLayout retryLayout, loadingLayout, securitySubmitButton;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Guards onPause so the receiver is unregistered only after onResume has registered it.
     */
    public boolean receiverRegistered = false;
    public LinearLayout securityLayout;
    public EditText securityEditText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vitrinBox = QueryHelper.boxFor(VitrinTable.class);
        musicBox = QueryHelper.boxFor(MusicTable.class);
        playListBox = QueryHelper.boxFor(PlayListTable.class);

        // The network fetch starts before the cached rows are read, so onCreateView can draw
        // cached content while the request runs.
        new ApiGetVitrin(this).execute();
        vitrinTables = new ArrayList<>();
        // Whatever is stored from earlier sessions becomes the initial content. An empty result
        // makes onCreateView show the loading panel.
        vitrinTables = vitrinBox.query().build().find();
    }

    /**
     * Reacts only to PlayerService.CUSTOM_INTENT broadcasts whose boolean extra "notify" is true.
     * The pause broadcast sent from a music-video click carries no such extra, so it is ignored
     * here.
     */
    public BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(PlayerService.CUSTOM_INTENT)) {
                    if (intent.getBooleanExtra("notify", false)) {
                        // Skips the redraw when the fragment is no longer active, because the
                        // adapters' views may already be gone.
                        if (isActive()) {
                            if (musicAdapters != null && musicAdapters.size() > 0) {
                                for (MusicRecyclerAdapter adapter : musicAdapters) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }


        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vitrin_fragment, container, false);
        // Tags the root view with TAG so code holding the view can recognise this fragment.
        rootView.setTag(TAG);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Row views for buildVitrin are inflated with this inflater, built from the fragment's
        // context reference.
        layoutInflater = LayoutInflater.from(contextRef.get());
        mainVitrinLayout = rootView.findViewById(R.id.main_vitrin_layout);
        securityEditText = rootView.findViewById(R.id.securityEt);
        securityLayout = rootView.findViewById(R.id.securityLayout);
        securitySubmitButton = rootView.findViewById(R.id.security_submit_btn);
        loadingLayout = rootView.findViewById(R.id.laoding_layout);
        retryLayout = rootView.findViewById(R.id.retry_layout);
        // A retry fires a new fetch and swaps the retry panel for the loading panel. The outcome
        // arrives in one of the delegate callbacks, which hide the loading panel again.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isActive()) {
                    retryLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    new ApiGetVitrin(VitrinFragment.this).execute();

                }
            }
        });

        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh issues the same fetch. Every callback ends by calling
        // setRefreshing(false), so the spinner stops on success and on failure.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                new ApiGetVitrin(VitrinFragment.this).execute();
            }
        });
        resumed = true;
        // The loading panel is shown only when no cached rows exist. With a cache, the old
        // showcase stays visible while the fetch runs.
        if (vitrinTables.size() == 0) {
            if (isActive())
                loadingLayout.setVisibility(View.VISIBLE);
        }
        // Draws the cached rows right away. It also shows the security panel instead if the check
        // has not been passed.
        buildVitrin();
        return rootView;
    }

    /**
     * Rebuilds the whole showcase from vitrinTables each time it is called: it clears the
     * container and adds a top spacer, one view per recognised row, and a bottom spacer. Rows
     * whose title contains "collage" become image collages whatever their type. Rows typed
     * "music", "playlists" or "playlistcat" become titled horizontal lists. Any other row is
     * skipped without a view.
     */
    public final void buildVitrin() {

        if (!isActive())
            return;
        // Until the session manager records a passed check, only the security panel is set up, and
        // the method returns without drawing any rows.
        if (!AppController.getInstance().getSessionManager().hasPassedSecurity()) {
            securityLayout.setVisibility(View.VISIBLE);
            securitySubmitButton.setOnClickListener(v -> {
                // The answer passes if the typed text contains either of the two literal strings.
                // Containment is enough, so extra surrounding text still passes. The pass is
                // stored in the session manager, and buildVitrin is called again to draw the rows.
                if (securityEditText.getText().toString().contains("یلدا") || securityEditText.getText().toString().contains("yalda")) {
                    AppController.getInstance().getSessionManager().setPassedSecurity(true);
                    securityLayout.setVisibility(View.GONE);
                    func.hideKeyboard((MainActivity) contextRef.get());
                    buildVitrin();
                } else {
                    Toast.makeText(contextRef.get(), "پاسخ شما اشتباه است. باید بنویسید یلدا", Toast.LENGTH_SHORT).show();
                }
            });
            // Returning here leaves mainVitrinLayout untouched until the check is passed.
            return;
        }
        securityLayout.setVisibility(View.GONE);
        // A fresh list, so the receiver only notifies adapters that are attached to the views
        // built below.
        musicAdapters = new ArrayList<>();

        // Clearing first means repeated calls, after a refresh or after the security check,
        // replace the content instead of stacking it.
        mainVitrinLayout.removeAllViews();
        // A 40sdp spacer at the top and a 70sdp spacer at the bottom pad the scrolling list.
        int topSpacerHeight = contextRef.get().getResources().getDimensionPixelSize(R.dimen._40sdp);
        LinearLayout.LayoutParams topSpacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topSpacerHeight);
        ImageView topSpacer = new ImageView(contextRef.get());
        topSpacer.setLayoutParams(topSpacerParams);
        mainVitrinLayout.addView(topSpacer);
        for (VitrinTable vitrinTable : vitrinTables) {
            // The collage test runs before the type test, so a title containing "collage" always
            // wins over vitrin_type.
            if (vitrinTable.title.contains("collage")) {
                View view = layoutInflater.inflate(R.layout.collage_list_item, null);
                RoundedImageView bigRightView = view.findViewById(R.id.big_right);
                RoundedImageView topLeftView = view.findViewById(R.id.top_left);
                RoundedImageView bottomLeftView = view.findViewById(R.id.bottom_left);
                // items is expected to hold three comma-separated music ids, in the order big
                // right, top left, bottom left.
                String ids[] = vitrinTable.items.split(",");

                int bigRightId = 0, topLeftId = 0, bottomLeftId = 0;
                // The visible heading is the text after the first dash. For example, "collage-Top
                // picks" shows "Top picks", and "a-b-c" shows only "b". A title without a dash
                // hides both the heading and its icon.
                String[] titleAr = vitrinTable.title.split("-");
                if (titleAr.length > 1) {
                    ((TextView) view.findViewById(R.id.title)).setText(titleAr[1]);
                } else {
                    view.findViewById(R.id.title).setVisibility(View.GONE);
                    view.findViewById(R.id.label_icon).setVisibility(View.GONE);
                }

                // Any count other than three leaves the three images empty and without click
                // handlers, but the view is still added.
                if (ids.length == 3) {
                    // The parses run in sequence, so a failure keeps the ids already parsed and
                    // leaves the rest at 0. For example, "12,x,40" gives 12, then 0, then 0.
                    try {
                        bigRightId = Integer.parseInt(ids[0]);
                        topLeftId = Integer.parseInt(ids[1]);
                        bottomLeftId = Integer.parseInt(ids[2]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each image is filled and made clickable only when its id matches a stored
                    // MusicTable row. A missing row leaves that slot blank.
                    MusicTable bigRightMusic = QueryHelper.findFirstEqual(musicBox.query(), MusicTable_.music_id, bigRightId);
                    if (null != bigRightMusic) {
                        Glide.with(contextRef.get()).load(bigRightMusic.image_url).into(bigRightView);
                        bigRightView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Playback goes through MainActivity.play_music, so the click does
                                // nothing when the fragment is hosted elsewhere.
                                if (contextRef.get() instanceof MainActivity) {
                                    ((MainActivity) contextRef.get()).play_music(bigRightMusic.music_id, true, true);
                                }
                            }
                        });
                    }
                    MusicTable topLeftMusic = QueryHelper.findFirstEqual(musicBox.query(), MusicTable_.music_id, topLeftId);
                    if (null != topLeftMusic) {
                        Glide.with(contextRef.get()).load(topLeftMusic.image_url).into(topLeftView);
                        topLeftView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (contextRef.get() instanceof MainActivity) {
                                    ((MainActivity) contextRef.get()).play_music(topLeftMusic.music_id, true, true);
                                }
                            }
                        });
                    }
                    MusicTable bottomLeftMusic = QueryHelper.findFirstEqual(musicBox.query(), MusicTable_.music_id, bottomLeftId);
                    if (null != bottomLeftMusic) {
                        Glide.with(contextRef.get()).load(bottomLeftMusic.image_url).into(bottomLeftView);
                        bottomLeftView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (contextRef.get() instanceof MainActivity) {
                                    ((MainActivity) contextRef.get()).play_music(bottomLeftMusic.music_id, true, true);
                                }
                            }
                        });
                    }
                }

                //add to main view
                mainVitrinLayout.addView(view);
            } else if (vitrinTable.vitrin_type.equals("music") || vitrinTable.vitrin_type.equals("playlists") || vitrinTable.vitrin_type.equals("playlistcat")) {
                // A 24sdp spacer sits above each list section.
                int sectionSpacerHeight = (int) getResources().getDimension(R.dimen._24sdp);
                LinearLayout.LayoutParams sectionSpacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sectionSpacerHeight);
                ImageView sectionSpacer = new ImageView(contextRef.get());
                sectionSpacer.setLayoutParams(sectionSpacerParams);
                mainVitrinLayout.addView(sectionSpacer);
                View view = layoutInflater.inflate(R.layout.music_pack_list_item, null);
                ImageView labelIcon = view.findViewById(R.id.label_icon);
                TextView title = view.findViewById(R.id.title);
                FrameLayout moreButton = view.findViewById(R.id.more_btn);
                title.setText(vitrinTable.title);

                // The "more" button stays INVISIBLE rather than GONE, so the header keeps its
                // layout, when the row has neither a category nor a filter to open a full page
                // with.
                if (vitrinTable.category.equals("") && vitrinTable.filter.equals(""))
                    moreButton.setVisibility(View.INVISIBLE);
                else {
                    moreButton.setVisibility(View.VISIBLE);
                    moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This uses contains, and "playlistcat" does not contain "playlists".
                            // Category rows therefore open VitrinPagesFragment with category,
                            // filter, order and title, while playlist rows open
                            // PlaylistVitrinPagesFragment.
                            if (vitrinTable.vitrin_type.contains("playlists")) {
                                PlaylistVitrinPagesFragment fragment = PlaylistVitrinPagesFragment.newInstance(vitrinTable.category, vitrinTable.title);
                                ((MainActivity) contextRef.get()).pushFragment(fragment);
                            } else {
                                VitrinPagesFragment fragment = VitrinPagesFragment.newInstance(vitrinTable.category, vitrinTable.filter, vitrinTable.order, vitrinTable.title);
                                ((MainActivity) contextRef.get()).pushFragment(fragment);
                            }
                        }
                    });
                }

                RecyclerView recyclerView = view.findViewById(R.id.musics_recycler);
                // Split ids are shared by the music and playlists branches. The playlistcat branch
                // ignores them.
                String ids[] = vitrinTable.items.split(",");
                if (vitrinTable.vitrin_type.equals("music")) {
                    // The icon is chosen by filter: an exact "new" comes first, then any filter
                    // containing "best", and everything else gets the single-tone icon.
                    if (vitrinTable.filter.equals("new")) {
                        labelIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.vav_new_releases, null));
                    } else if (vitrinTable.filter.contains("best")) {
                        labelIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.vav_best, null));
                    } else
                        labelIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.vav_single_tone, null));
                    List<MusicTable> musics = new ArrayList<>();
                    // Ids are resolved one by one, so the list keeps the order of the items
                    // string. Tokens that fail to parse are looked up as 0, and ids with no stored
                    // row are dropped.
                    if (ids.length > 0) {
                        for (String id : ids) {
                            int i = 0;
                            try {
                                i = Integer.parseInt(id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MusicTable item = QueryHelper.findFirstEqual(musicBox.query(), MusicTable_.music_id, i);
                            if (item != null) {
                                musics.add(item);
                            }
                        }
                    }

                    MusicRecyclerAdapter musicRecyclerAdapter;
                    // Only a category of exactly "30" selects the video item layout. Every other
                    // category, including comma lists, uses square items.
                    if (!vitrinTable.category.contains(",") && vitrinTable.category.equals("30")) {
                        musicRecyclerAdapter = new MusicRecyclerAdapter(contextRef, musics, MusicRecyclerAdapter.VIEW_TYPE_VIDEO);
                    } else
                        musicRecyclerAdapter = new MusicRecyclerAdapter(contextRef, musics, MusicRecyclerAdapter.VIEW_TYPE_SQUARE);
                    // An effectively final copy, so the click listener below can refresh this
                    // adapter after starting a track.
                    MusicRecyclerAdapter notifyAdapter = musicRecyclerAdapter;
                    musicAdapters.add(musicRecyclerAdapter);
                    recyclerView.setAdapter(musicRecyclerAdapter);
                    // The horizontal layout is reversed, so the first item sits at the far end and
                    // the list starts from the right. The playlist and category lists below use
                    // the same setup.
                    recyclerView.setLayoutManager(new LinearLayoutManager(contextRef.get(), RecyclerView.HORIZONTAL, true));

                    ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            // The action depends on the clicked item's type. A track replaces the
                            // activity's music list with this row's items and plays it. An album
                            // opens AlbumFragment. A music video pauses the player and opens
                            // PlayerActivity. Any other type does nothing.
                            if (contextRef.get() instanceof MainActivity) {
                                if (musics.get(position).type.equals("track")) {
                                    ((MainActivity) contextRef.get()).setMusicListItems(musics);
                                    ((MainActivity) contextRef.get()).play_music(musics.get(position).music_id, true, false);
                                    notifyAdapter.notifyDataSetChanged();
                                } else if (musics.get(position).type.equals("album")) {
                                    ((MainActivity) contextRef.get()).pushFragment(AlbumFragment.newInstance(musics.get(position).music_id));
                                } else if (musics.get(position).type.equals("musicvideo")) {
                                    // The pause request goes to the player service as a
                                    // CUSTOM_INTENT broadcast with a "pause" extra, before the
                                    // video screen starts.
                                    Intent intent = new Intent();
                                    intent.setAction(PlayerService.CUSTOM_INTENT);
                                    intent.putExtra("pause", true);
                                    contextRef.get().sendBroadcast(intent);
                                    startActivity(new Intent(contextRef.get(), PlayerActivity.class).putExtra("music_id", musics.get(position).music_id));
                                }
                            }
                        }
                    });
                } else if (vitrinTable.vitrin_type.equals("playlists")) {
                    labelIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.vav_multi_tone, null));
                    ArrayList<PlayListTable> playlists = new ArrayList<>();
                    if (ids.length > 0) {
                        for (String id : ids) {
                            int i = 0;
                            try {
                                i = Integer.parseInt(id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Uses the same resolution as the music branch, this time matched on
                            // PlayListTable.play_id.
                            PlayListTable item = QueryHelper.findFirstEqual(playListBox.query(), PlayListTable_.play_id, i);
                            if (item != null) {
                                playlists.add(item);
                            }
                        }
                    }
                    // The clicked position indexes the same playlists list handed to the adapter,
                    // so the list must not change after this point.
                    PlaylistRecyclerAdapter playlistAdapter = new PlaylistRecyclerAdapter(contextRef, playlists, true);
                    recyclerView.setAdapter(playlistAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(contextRef.get(), RecyclerView.HORIZONTAL, true));
                    ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            if (contextRef.get() instanceof MainActivity)
                                ((MainActivity) contextRef.get()).pushFragment(PlaylistFragment.newInstance(playlists.get(position).play_id));
                        }
                    });
                } else if (vitrinTable.vitrin_type.equals("playlistcat")) {
                    labelIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.vav_more, null));
                    // Every stored playlist category is shown whatever the row's items say. The
                    // list is reversed, so the last stored category appears first in the adapter.
                    List<PlayListCategoriesTable> categories = AppController.getInstance().getBoxStore().boxFor(PlayListCategoriesTable.class).query().build().find();
                    Collections.reverse(categories);
                    CatRecyclerAdapter catRecyclerAdapter = new CatRecyclerAdapter(contextRef, categories, true);
                    recyclerView.setAdapter(catRecyclerAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(contextRef.get(), RecyclerView.HORIZONTAL, true));
                    ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            if (contextRef.get() instanceof MainActivity)
                                ((MainActivity) contextRef.get()).pushFragment(PlaylistVitrinPagesFragment.newInstance(categories.get(position).cat_id + "", vitrinTable.title));
                        }
                    });
                }

                mainVitrinLayout.addView(view);
            }
        }

        // The bottom spacer is added after all rows.
        int bottomSpacerHeight = (int) getResources().getDimension(R.dimen._70sdp);
        LinearLayout.LayoutParams bottomSpacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomSpacerHeight);
        ImageView bottomSpacer = new ImageView(contextRef.get());
        bottomSpacer.setLayoutParams(bottomSpacerParams);
        mainVitrinLayout.addView(bottomSpacer);
    }

    @Override
    public void onPause() {

        super.onPause();
        // Stops the spinner and cancels in-flight ApiGetVitrin requests, which are tagged
        // "vitrin", so no callback arrives while paused.
        refreshLayout.setRefreshing(false);
        // Requests are cancelled by tag, so other fetches queued under different tags keep
        // running.
        AppController.getInstance().cancelPendingRequests("vitrin");
        // Unregistering only when registered avoids the exception that unregisterReceiver throws
        // for an unknown receiver.
        if (receiverRegistered) {
            contextRef.get().unregisterReceiver(playerReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Registered on every resume and paired with the unregister in onPause, so adapter
        // refreshes only arrive while the fragment is in the foreground.
        contextRef.get().registerReceiver(playerReceiver, new IntentFilter(PlayerService.CUSTOM_INTENT));
        receiverRegistered = true;
    }

    @Override
    public void onSuccess() {
        // Callbacks may arrive off the main thread, so the view work is posted to the activity's
        // UI thread. isActive is checked again inside the runnable, because the fragment may
        // detach before it runs.
        if (isActive())
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActive()) {
                        loadingLayout.setVisibility(View.GONE);
                        // The rows are re-read from the VitrinTable box instead of being taken
                        // from the callback, which carries no data. The list object is kept and
                        // refilled in place.
                        vitrinTables.clear();
                        vitrinTables.addAll(vitrinBox.query().build().find());
                        buildVitrin();
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
    }

    @Override
    public void onError(String msg) {
        if (isActive())
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActive()) {
                        // Failure shows the retry panel only when there is nothing cached.
                        // Otherwise the cached showcase stays on screen and only the spinners
                        // stop.
                        if (vitrinTables.size() == 0)
                            retryLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
    }

    @Override
    public void onNoResults() {
        if (isActive())
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActive()) {
                        // An empty response is treated like an error: retry appears only without
                        // cached rows.
                        if (vitrinTables.size() == 0)
                            retryLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            });
    }

    @Override
    public void onConnectionError() {
        if (isActive())
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActive()) {
                        // A connection failure follows the same rule: the cached content stays,
                        // and retry appears only when the list is empty.
                        if (vitrinTables.size() == 0)
                            retryLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
    }
}
