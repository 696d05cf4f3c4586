/*
 * Hosts the app's main screen: three tab stacks of fragments run by FragNavController under a
 * bottom TabLayout, plus a sliding player panel that mirrors and controls a bound PlayerService.
 * Playback goes through play_music. It looks the track up in the ObjectBox store, picks a
 * downloaded file or a stream link, and asks the service to prepare it, optionally replacing the
 * queue with related tracks. The queue lives in playlist (and shuffledPlaylist while shuffle is
 * on), is shown by musicAdapter, and is mirrored to QueueTable by saveQueueToDb so
 * updatePlayerState can rebuild it later. Service and download broadcasts reach playerReceiver
 * only between onResume and onPause and are routed to handleIntent; the resumed flag gates most UI
 * work outside that window.
 */
package com.lorratix.android.Activities;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.lorratix.android.R;
import com.lorratix.android.Adapter.MusicRecyclerAdapter;
import com.lorratix.android.Api.ApiAddMusicToPlaylist;
import com.lorratix.android.Api.ApiGetDataByUrl;
import com.lorratix.android.Api.ApiGetRelated;
import com.lorratix.android.Api.ApiGetSuggestions;
import com.lorratix.android.Api.ApiGetVitrinPages;
import com.lorratix.android.Api.ApiInstallLog;
import com.lorratix.android.Api.ApiToggleLike;
import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.Entities.DownloadLinksTable;
import com.lorratix.android.Entities.DownloadLinksTable_;
import com.lorratix.android.Entities.DownloadTable;
import com.lorratix.android.Entities.DownloadTable_;
import com.lorratix.android.Entities.LikedMusicsTable;
import com.lorratix.android.Entities.LikedMusicsTable_;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.MusicTable_;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.QueueTable;
import com.lorratix.android.Fragments.AlbumFragment;
import com.lorratix.android.Fragments.ArtistFragment;
import com.lorratix.android.Fragments.BaseFragment;
import com.lorratix.android.Fragments.PlaylistFragment;
import com.lorratix.android.Fragments.ProfileFragment;
import com.lorratix.android.Fragments.SearchFragment;
import com.lorratix.android.Fragments.VitrinFragment;
import com.lorratix.android.Services.DownloadService;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.Utils.FragNavController;
import com.lorratix.android.Utils.FragNavTransactionOptions;
import com.lorratix.android.Utils.FragmentHistory;
import com.lorratix.android.Utils.GeneralBottomSheet;
import com.lorratix.android.Utils.ItemClickSupport;
import com.lorratix.android.Utils.NetworkUtils;
import com.lorratix.android.Utils.PlayerActionsSheet;
import com.lorratix.android.Utils.PlaylistDialog;
import com.lorratix.android.Utils.QualityChooserSheet;
import com.lorratix.android.Utils.SessionManager;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;
import com.wang.avi.AVLoadingIndicatorView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.objectbox.Box;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.QueryHelper;

/**
 * Fragments reach the navigation stack through pushFragment (FragmentNavigation).
 * FragNavController calls back into onTabTransaction and onFragmentTransaction after each
 * transaction, and into getRootFragment when a tab's stack needs its first fragment.
 */
public class MainActivity extends AppCompatActivity implements BaseFragment.FragmentNavigation, FragNavController.TransactionListener, FragNavController.RootFragmentListener {

    /**
     * Used to log the add_music_to_playlist, share, like, download and start_stream events from
     * the listeners and from play_music.
     */
    public FirebaseAnalytics analytics;
    public ImageView playerLikeBtn, dockPlayBtn, dockArrow, playerImage, playerPlayPause;
    public TextView playerMainTitle, playerLikes, playerViews, elapsedTime, durationTime;
    public ProgressBar dockProgress;
    public RelativeLayout playerLayout;
    public SeekBar playerProgress;
    /**
     * seeking is true while a finger holds the seek bar, so handleIntent skips progress broadcasts
     * and the thumb does not jump back under the user. receiverRegistered keeps unregisterReceiver
     * in onPause paired with the single registration done in onResume.
     */
    public boolean seeking , receiverRegistered = false;
    public LinearLayout playerDetailsLayout;
    public SlidingUpPanelLayout slidingLayout;
    public ImageView diskImage;
    public FrameLayout diskLayout;
    public RotateAnimation diskRotation;
    /**
     * serviceBound is set in onServiceConnected and cleared on disconnect or on unbind in onPause.
     * resumed is true from onCreate and onResume until onPause; navigation, dialogs, control
     * colours and receiver work all return early while it is false.
     */
    public boolean serviceBound , resumed;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected. Binding is
     * asynchronous, so the field is still null for the whole of onCreate.
     */
    public PlayerService playerService;
    // A track that a link asked for before playerService was connected; 0 when none.
    private int linkedMusicId;
    public Intent serviceIntent;
    public TabLayout bottomTabLayout;
    public FragNavController fragNavController;

    /**
     * Records tab positions in the order the user selects them; onBackPressed pops it to return to
     * the previously visited tab before leaving the app.
     */
    public FragmentHistory fragmentHistory;
    public SessionManager sessionManager;
    public ImageView playerPrevious, playerNext, playerRepeat, playerShuffle;
    public RecyclerView nextRecycler;
    public DownloadButtonProgress downloadProgress;
    /**
     * playlist is the very list instance handed to musicAdapter, so it is only changed in place
     * (clear/add) and then followed by notifyDataSetChanged; assigning a new list would leave the
     * adapter showing the old one. shuffledPlaylist holds the same tracks in random order and is
     * rebuilt whenever it is null, empty or differs in size from playlist.
     */
    public List<MusicTable> playlist, shuffledPlaylist;

    public MusicRecyclerAdapter musicAdapter;

    public AVLoadingIndicatorView relatedLoading;
    public TextView internetBox;
    public NestedScrollView listScroll;
    public BottomSheetDialog updateDialog;

    /**
     * tabIcons and tabTitles are parallel by index and follow getRootFragment's order: 0 profile,
     * 1 search, 2 Vitrin. The tab loop in onCreate runs over tabTitles.length and indexes
     * tabIcons, so both arrays must keep the same length, which also matches the three roots
     * passed to the FragNavController builder.
     */
    public int[] tabIcons = {R.drawable.vav_avatar, R.drawable.vav_search, R.drawable.vav_music_round};
    public String[] tabTitles = new String[]{"پروفایل", "جستجو", "ویترین"};


    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



    /**
     * Serves both PlayerService broadcasts (through playerReceiver) and launch or new intents.
     * Extras are tested in a fixed order: progress, play, pause, reload, close, ended, and only
     * then a data URI. Only the first match acts, so an intent carrying both progress and play is
     * handled purely as a progress update.
     */
    public final void handleIntent(Intent intent)
    {
        // -100 marks an absent value, because 0 is a valid position at the start of a track.
        if(intent.getIntExtra("progress" , -100) != -100)
        {
            if(playerProgress != null && !seeking)
            {
                playerProgress.setMax(intent.getIntExtra("max" , 0));
                dockProgress.setMax(intent.getIntExtra("max" , 0));

                // Worked example, with max 200000 and progress 125000: elapsed 125 s gives 2 min 5
                // s, shown as "2:05"; left is 75000, giving 1 min 15 s, shown as "- 1:15". The
                // values are treated as milliseconds throughout.
                long elapsed = intent.getIntExtra("progress" , 0);
                long left = dockProgress.getMax() - elapsed;

                long seconds = elapsed / 1000;
                long minutes = seconds / 60;
                seconds = seconds % 60;


                long secondsLeft = left / 1000;
                long minutesLeft = secondsLeft / 60;
                secondsLeft = secondsLeft % 60;


                // Only the seconds are zero-padded; minutes are printed as they are, so a
                // 65-minute position shows as "65:00".
                String secLeft = secondsLeft < 10 ? "0" + secondsLeft : "" + secondsLeft;
                String sec     = seconds < 10     ? "0" + seconds : "" + seconds;

                elapsedTime.setText(minutes + ":" + sec);
                durationTime.setText("- " + minutesLeft + ":" + secLeft);


                // The seek bar works in the same millisecond units as these extras, because
                // onStopTrackingTouch hands its progress straight to playerService.seekTo.
                playerProgress.setProgress(intent.getIntExtra("progress" , 0));


                dockProgress.setProgress(intent.getIntExtra("progress" , 0));

            }
        }
        else if(intent.getBooleanExtra("play" , false) == true)
        {
            // Swaps both play buttons to pause icons and starts the endless disk rotation built in
            // onCreate.
            QueryHelper.setDrawable(this, R.drawable.vav_pause, null, playerPlayPause);
            QueryHelper.setDrawable(this, R.drawable.vav_pause_filled, null, dockPlayBtn);

            diskImage.startAnimation(diskRotation);
        }
        else if(intent.getBooleanExtra("pause" , false) == true)
        {
            QueryHelper.setDrawable(this, R.drawable.vav_play, null, playerPlayPause);
            dockPlayBtn.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.vav_play_filled, null));

            // Replaces the endless rotation with a one-second bounce back to upright. setFillAfter
            // keeps the final angle once the animation ends.
            RotateAnimation anim = new RotateAnimation(diskImage.getRotation(), 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            anim.setDuration(1000);
            anim.setInterpolator(new BounceInterpolator());
            anim.setFillAfter(true);
            diskImage.startAnimation(anim);

            // Besides updating the icons, this stops the player directly, so a pause broadcast
            // halts playback even if the service sent it only as a notification.
            if(playerService != null)
                playerService.getPlayer().setPlayWhenReady(false);
        }
        else if(intent.getBooleanExtra("reload" ,false) == true)
        {
            // Re-reads the whole player state from the service, the database and the session; see
            // updatePlayerState.
            updatePlayerState();
        }else if(intent.getBooleanExtra("close" , false) == true)
        {
            // The close request finishes the activity only while it is in the foreground; clearing
            // the disk animation first stops the endless rotation.
            if(resumed)
            {
                diskImage.clearAnimation();
                finish();
            }
        }
        else if(intent.getBooleanExtra("ended" ,  false) == true)
        {
           // Nothing sends "ended": PlayerService itself follows the repeat mode at the end of a
           // track (it moves on while this activity is paused too), so this branch never acts.
           // Repeat modes are 1 none, 2 all and 3 one. Mode 1 just advances, and the next button
           // stops at the end of an unshuffled list in that mode.
           switch(sessionManager.getRepeatMode())
           {
               case 1:
                   playerNext.callOnClick();
                   break;

               case 2:
                   if(playlist.size() > 0 && sessionManager.getActiveMusicId() == (playlist.get(playlist.size() - 1).music_id))
                       play_music(playlist.get(0).music_id, true, false);
                   else
                       playerNext.callOnClick();
                   break;
               case 3:
                   play_music(sessionManager.getActiveMusicId(), true , false);
                   break;
           }
        }
        else if(intent.getData() != null)
        {
            String intentData = intent.getData().toString();
            if (!intentData.startsWith("http"))
                intentData = "https://" + intentData;

            new ApiGetDataByUrl(new ApiGetDataByUrl.GetDataByUrlDelegate() {
                @Override
                public void onError() {

                }

                @Override
                public void onResponse(String type, MusicTable music, PlayListTable playlist, ArtistsTable artist) {

                    // A music result is opened according to its own type. Tracks play, albums open
                    // AlbumFragment, and music videos first broadcast a pause to PlayerService and
                    // then open PlayerActivity with the id. Artists and playlists open their own
                    // fragments below.
                    if (type.equals("music") && music != null) {

                        if (music.type.equals("track")) {
                            setMusicListItems(MainActivity.this.playlist);
                            play_music(music.music_id, true, false);

                        } else if (music.type.equals("album")) {
                            pushFragment(AlbumFragment.newInstance(music.music_id));
                        } else if (music.type.equals("musicvideo")) {
                            Intent player_intent = new Intent();
                            player_intent.setAction(PlayerService.CUSTOM_INTENT);
                            player_intent.putExtra("pause", true);
                            sendBroadcast(player_intent);

                            startActivity(new Intent(MainActivity.this, PlayerActivity.class).putExtra("music_id", music.music_id));
                        }
                        // Runs for every music result after the type branch above, with
                        // change_list true, so the queue is replaced by related tracks. Before the
                        // player service connects nothing is prepared; onServiceConnected plays it.
                        if(playerService == null)
                            linkedMusicId = music.music_id;
                        play_music(music.music_id, true, true);

                    } else if (type.equals("artist") && artist != null) {
                        // ArtistFragment is built from the fields of the returned artist,
                        // including whether the user already follows it.
                        pushFragment(ArtistFragment.newInstance(artist.getArtist_id(), artist.getP_id(), artist.getTitle(), artist.getCover_artist_small(), artist.getFollowers(), artist.getImage(), artist.isFollowed()));
                    } else if (type.equals("playlist") && playlist != null) {
                        pushFragment(PlaylistFragment.newInstance(playlist.play_id));
                    }


                }
            }).execute(intentData);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default window transition with the app's fade in and fade out animations.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);



        // Maps the stored theme setting onto both AppCompat's default night mode and the system
        // UiModeManager. A value other than day, night or auto leaves both unchanged.
        String theme = AppController.getInstance().getSessionManager().getThemeMode();
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        switch (theme) {
            case "day":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
                break;
            case "night":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
                break;
            case "auto":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_AUTO);
                break;
        }

        // Every Glide load in this activity shows the placeholder drawable until the image
        // arrives, unless a request sets its own.
        Glide.with(this).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.placeholder));
        setContentView(R.layout.activity_main);

        // Must be set before switchTab(2) near the end of onCreate, because switchTab returns
        // early while resumed is false.
        resumed = true;
        analytics = FirebaseAnalytics.getInstance(this);
        downloadProgress = findViewById(R.id.downloadprogress);
        bottomTabLayout = findViewById(R.id.bottom_tab_layout);
        internetBox = findViewById(R.id.internet_box);
        playerLikeBtn        = findViewById(R.id.player_like_btn);
        dockPlayBtn          = findViewById(R.id.dock_play_btn);
        listScroll           = findViewById(R.id.list);
        relatedLoading       = findViewById(R.id.related_loading);
        slidingLayout        = findViewById(R.id.sliding_layout);

        diskLayout           = findViewById(R.id.disk_layout);
        diskImage            = findViewById(R.id.disk_image);
        dockArrow            = findViewById(R.id.dock_arrow);
        dockProgress         = findViewById(R.id.dock_progress);
        playerProgress       = findViewById(R.id.player_progress);
        playerLayout         = findViewById(R.id.main_player_layout);
        nextRecycler         = findViewById(R.id.next_recycler);
        playerImage          = findViewById(R.id.player_image);
        playerLikes          = findViewById(R.id.player_likes);
        playerViews          = findViewById(R.id.player_views);
        playerMainTitle      = findViewById(R.id.player_main_title);
        playerPlayPause      = findViewById(R.id.player_play_pause);
        elapsedTime          = findViewById(R.id.elapsed_time);
        durationTime         = findViewById(R.id.duration_time);
        playerDetailsLayout  = findViewById(R.id.player_details_layout);
        playerShuffle        = findViewById(R.id.player_shuffle);
        playerRepeat         = findViewById(R.id.player_repeat);
        playerNext           = findViewById(R.id.player_next);
        playerPrevious       = findViewById(R.id.player_previous);

        // One full turn every 5 seconds at constant speed, repeating without end; it is started on
        // play and replaced by the bounce animation on pause.
        diskRotation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        diskRotation.setDuration(5000);
        diskRotation.setInterpolator(new LinearInterpolator());
        diskRotation.setRepeatCount(Animation.INFINITE);

        fragmentHistory = new FragmentHistory();
        // Passing savedInstanceState lets the controller restore its tab stacks after recreation.
        // The count 3 is how many root fragments it asks getRootFragment for.
        fragNavController = FragNavController.newBuilder(savedInstanceState, this.getSupportFragmentManager(), R.id.mainContainer).transactionListener(this).rootFragmentListener(this, 3).build();

        if (bottomTabLayout != null)
        {
            for (int i = 0; i < tabTitles.length; i++)
            {
                // Each tab gets a custom view inflated from tab_item holding an icon and an
                // auto-fitting title; updateTabStyles later tints these views.
                bottomTabLayout.addTab(bottomTabLayout.newTab());
                TabLayout.Tab tab = bottomTabLayout.getTabAt(i);
                if (tab != null)
                {
                    View tabView = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
                    ImageView tabIcon = tabView.findViewById(R.id.tab_icon);
                    AutofitTextView tabTitle = tabView.findViewById(R.id.tab_title);

                    tabIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), tabIcons[i], null));
                    tabTitle.setText(tabTitles[i]);

                    tab.setCustomView(tabView);
                }
            }

        }


        // Selecting a tab records it in fragmentHistory before switching to it. Reselecting the
        // current tab clears its stack back to the root fragment.
        bottomTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                fragmentHistory.push(tab.getPosition());
                switchTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                fragNavController.clearStack();
                switchTab(tab.getPosition());
            }
        });

        playerPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the service is bound.
                if(playerService != null)
                    playerService.togglePlay();
            }
        });


        playerPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Integer percent of the track played. At 12000 ms of 200000 ms this is 1200000 /
                // 200000 = 6, which is above 5, so the track restarts. At 5% or less the previous
                // track is chosen instead.
                if(playerService != null && playerService.getPlayer() != null && ((playerService.getPlayer().getCurrentPosition() * 100) / playerService.getPlayer().getDuration() > 5))
                    playerService.getPlayer().seekTo(0);
                else
                {
                    if(playlist.size() > 0)
                    {
                        if(sessionManager.isShuffleActive())
                        {
                            // The shuffled order is rebuilt and saved to the queue table when it
                            // is missing or out of step in size with playlist.
                            if(shuffledPlaylist == null || shuffledPlaylist.size() == 0 || shuffledPlaylist.size() != playlist.size())
                            {
                                shuffledPlaylist = new ArrayList<>();
                                shuffledPlaylist.addAll(playlist);
                                Collections.shuffle(shuffledPlaylist);

                                saveQueueToDb(shuffledPlaylist);
                            }

                            // Finds the active track's position; if an id appears more than once
                            // the last match wins, and -1 means it is not in the list.
                            int index = -1;

                            for(int i = 0 ; i < shuffledPlaylist.size() ; i++)
                                if(shuffledPlaylist.get(i).music_id == sessionManager.getActiveMusicId())
                                    index = i;

                            // In shuffle mode, stepping back from the first shuffled track, or
                            // from a track not in the list, plays shuffledPlaylist's first entry
                            // instead of doing nothing.
                            if(index != -1)
                                if((index - 1) >= 0)
                                {
                                    play_music(shuffledPlaylist.get(index - 1).music_id, true, false);
                                    return;
                                }

                            if(shuffledPlaylist.size() > 0)
                                play_music(shuffledPlaylist.get(0).music_id, true, false);

                        } else
                        {

                            // Without shuffle, pressing previous on the first track or on a track
                            // not in the list does nothing.
                            int index = -1;

                            for(int i = 0 ; i < playlist.size() ; i++)
                                if(playlist.get(i).music_id == sessionManager.getActiveMusicId())
                                    index = i;

                            if(index != -1)
                                if((index - 1) >= 0)
                                    play_music(playlist.get(index - 1).music_id, true, false);

                        }

                    }
                }
            }
        });

        playerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // An empty queue makes next do nothing.
                if(playlist.size() > 0)
                {
                    if(sessionManager.isShuffleActive())
                    {

                        if(shuffledPlaylist == null || shuffledPlaylist.size() == 0 || shuffledPlaylist.size() != playlist.size())
                        {
                            shuffledPlaylist = new ArrayList<>();
                            shuffledPlaylist.addAll(playlist);
                            Collections.shuffle(shuffledPlaylist);

                            saveQueueToDb(shuffledPlaylist);
                        }

                        int index = -1;

                        for(int i = 0 ; i < shuffledPlaylist.size() ; i++)
                            if(shuffledPlaylist.get(i).music_id == sessionManager.getActiveMusicId())
                                index = i;

                        // In shuffle mode the end of the shuffled list always wraps to its first
                        // entry, whatever the repeat mode.
                        if(index != -1)
                            if((index + 1) < shuffledPlaylist.size())
                            {
                                play_music(shuffledPlaylist.get(index + 1).music_id, true, false);
                                return;
                            }

                        if(shuffledPlaylist.size() > 0)
                            play_music(shuffledPlaylist.get(0).music_id, true, false);

                    } else
                    {

                        int index = -1;

                        for(int i = 0 ; i < playlist.size() ; i++)
                            if(playlist.get(i).music_id == sessionManager.getActiveMusicId())
                                index = i;

                        if(index != -1)
                            if((index + 1) < playlist.size())
                            {
                                play_music(playlist.get(index + 1).music_id, true, false);
                                return;
                            }

                        // Without shuffle, the end of the list wraps only in repeat mode 2. With 4
                        // tracks and the active one at index 3, mode 2 plays playlist[0] while
                        // modes 1 and 3 stop.
                        if(playlist.size() > 0 && sessionManager.getRepeatMode() == 2)
                            play_music(playlist.get(0).music_id, true, false);
                    }

                }

            }
        });

        playerShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The flag is read here and flipped only at the end, so this branch means shuffle
                // is being turned on. It saves a fresh shuffled order to the queue table; turning
                // shuffle off clears the shuffled list and saves the plain order.
                if(!sessionManager.isShuffleActive())
                {
                    if(shuffledPlaylist == null)
                        shuffledPlaylist = new ArrayList<>();

                    shuffledPlaylist.clear();
                    shuffledPlaylist.addAll(playlist);
                    Collections.shuffle(shuffledPlaylist);

                    saveQueueToDb(shuffledPlaylist);

                } else
                {
                    if(shuffledPlaylist == null)
                        shuffledPlaylist = new ArrayList<>();

                    shuffledPlaylist.clear();

                    saveQueueToDb(playlist);
                }

                sessionManager.setShuffle(!sessionManager.isShuffleActive());
                updateControlColors();
            }
        });

        playerRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Cycles the repeat mode 1 → 2 → 3 → 1 and retints the button each time; any other
                // stored value is left as it is.
                switch(sessionManager.getRepeatMode())
                {
                    case 1:
                        //repeatAll
                        sessionManager.setRepeatMode(2);
                        updateControlColors();
                        break;
                    case 2:
                        //repeat Single
                        sessionManager.setRepeatMode(3);
                        updateControlColors();
                        break;
                    case 3:
                        //no repeat
                        sessionManager.setRepeatMode(1);
                        updateControlColors();
                        break;
                }
            }
        });

        findViewById(R.id.player_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adding to a playlist needs a logged-in user; show_login moves to the profile tab
                // instead.
                if(!sessionManager.isLoggedIn())
                {
                    show_login();
                    return;
                }

                PlaylistDialog dialog = new PlaylistDialog(MainActivity.this , R.style.full_screen_dialog);
                dialog.setPlaylistChooserDialogDelegate(new PlaylistDialog.PlaylistChooserDialogDelegate() {
                    @Override
                    public void onPlaylistSelected(int play_id) {

                        // Sends the chosen playlist id and the current track id as strings. An
                        // invalid token logs the user out and shows login; success shows a toast
                        // and logs an event with the on-screen title.
                        new ApiAddMusicToPlaylist(new ApiAddMusicToPlaylist.AddMusicToPlayListDelegate() {
                            @Override
                            public void onInvalidToken() {
                                sessionManager.logOutUser();
                                show_login();
                            }

                            @Override
                            public void onSuccess() {
                                Toast.makeText(MainActivity.this, "آهنگ مورد نظر با موفقیت به پلی لیست افزوده شد", Toast.LENGTH_SHORT).show();
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, playerMainTitle.getText().toString());
                                analytics.logEvent("add_music_to_playlist", bundle);
                            }

                            @Override
                            public void onConnectionError() {
                                Toast.makeText(MainActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNotFound() {
                                Toast.makeText(MainActivity.this, "پلی لیست یافت نشد", Toast.LENGTH_SHORT).show();
                            }

                        }).execute("" + play_id , "" + playerService.getCurrent_music_id());
                    }
                });

                dialog.show();
            }
        });

        findViewById(R.id.player_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PlayerActionsSheet sheet = new PlayerActionsSheet(MainActivity.this, R.style.MyBigDialogTheme);
                sheet.setOnPlayerActionsDialogItemSelected(new PlayerActionsSheet.OnPlayerActionsDialogItemSelected() {
                    @Override
                    public void onActionSelected(int id) {
                        // Sharing reads the current track's row for its title and link. The sheet
                        // is dismissed before the system chooser opens, and the text is the title,
                        // a blank line, then the link.
                        if(id == PlayerActionsSheet.ACTION_SHARE)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, playerMainTitle.getText().toString());
                            analytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

                            if(playerService != null){

                                MusicTable music = QueryHelper.findFirstEqual(QueryHelper.queryFor(MusicTable.class), MusicTable_.music_id, playerService.getCurrent_music_id());

                                sheet.dismiss();

                                String shareBody = music.title + "\n\n" + music.link;
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "اپلیکیشن تیون باکس");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sharingIntent, "اشتراک از طریق ..."));
                            }

                        }else if(id == PlayerActionsSheet.ACTION_ARTIST_PROFILE && playerService != null)
                        {
                            // The artist page is built from the artist fields stored on the track
                            // row itself. The panel then collapses so the pushed fragment is
                            // visible.
                            MusicTable music = QueryHelper.findFirstEqual(QueryHelper.queryFor(MusicTable.class), MusicTable_.music_id, playerService.getCurrent_music_id());
                            if(music != null)
                                pushFragment(ArtistFragment.newInstance(music.artist_id , music.artist_p_id , music.artist_name , music.artist_description , "" + music.artist_followers, music.artist_image , music.followed));

                            sheet.dismiss();
                            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    }
                });

                sheet.show();
            }
        });

        playerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Blocks progress updates in handleIntent until the finger lifts.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's progress is already in the player's units, so it is passed straight to
                // the service before updates resume.
                playerService.seekTo(seekBar.getProgress());
                seeking = false;
            }
        });

        playerLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(!sessionManager.isLoggedIn())
                {
                    show_login();
                    return;
                }

                // Likes update the UI first. The heart flips at once from the state read here, the
                // server call follows, and success or failure then settles the stored state or
                // reverts the icon.
                if(playerService != null){
                    MusicTable music = QueryHelper.findFirstEqual(QueryHelper.queryFor(MusicTable.class), MusicTable_.music_id, playerService.getCurrent_music_id());
                    LikedMusicsTable liked_music = QueryHelper.findFirstEqual(QueryHelper.queryFor(LikedMusicsTable.class), LikedMusicsTable_.music_id,playerService.getCurrent_music_id());

                    if(music != null)
                    {
                        Bundle bundle = new Bundle();
                        analytics.logEvent("like", bundle);
                        // A liked track (a LikedMusicsTable row exists) is shown unliked
                        // immediately, and an unliked one liked, before the server replies.
                        if(liked_music != null)
                        {
                            playerLikeBtn.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                            QueryHelper.setDrawable(MainActivity.this, R.drawable.vav_heart_outline, null, playerLikeBtn);
                        }
                        else
                        {
                            playerLikeBtn.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                            QueryHelper.setDrawable(MainActivity.this, R.drawable.vav_heart_filled, null, playerLikeBtn);
                        }

                        new ApiToggleLike(new ApiToggleLike.LikeApiDelegate() {
                            @Override
                            public void onInvalidToken() {
                                sessionManager.logOutUser();
                                show_login();
                            }

                            @Override
                            public void onSuccess(int likes_count) {
                                // liked_music was read before the request, so it still tells which
                                // way the toggle went. The local like row is removed or added to
                                // match, and the string likes count is moved by one, e.g. "12" to
                                // "11" or "13", then the track row is saved.
                                if(liked_music != null)
                                {
                                    QueryHelper.boxFor(LikedMusicsTable.class).remove(liked_music);

                                    playerLikeBtn.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                                    QueryHelper.setDrawable(MainActivity.this, R.drawable.vav_heart_outline, null, playerLikeBtn);
                                    music.likes = "" + (Integer.parseInt(music.likes) - 1);
                                }else
                                {
                                    LikedMusicsTable table = func.convertMusicToLikedMusic(music);
                                    AppController.getInstance().getBoxStore().boxFor(LikedMusicsTable.class).put(table);

                                    playerLikeBtn.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                                    QueryHelper.setDrawable(MainActivity.this, R.drawable.vav_heart_filled, null, playerLikeBtn);
                                    music.likes = "" + (Integer.parseInt(music.likes) + 1);
                                }
                                QueryHelper.boxFor(MusicTable.class).put(music);

                                playerLikes.setText(func.FarsiNum(music.likes));
                            }

                            @Override
                            public void onConnectionError() {

                                // Restores the icon to the state from before the tap, because the
                                // server call did not complete.
                                if(liked_music == null)
                                {
                                    playerLikeBtn.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                                    QueryHelper.setDrawable(MainActivity.this, R.drawable.vav_heart_outline, null, playerLikeBtn);
                                }
                                else
                                {
                                    playerLikeBtn.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                                    QueryHelper.setDrawable(MainActivity.this, R.drawable.vav_heart_filled, null, playerLikeBtn);
                                }

                                Toast.makeText(MainActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
                            }
                        }).execute(music.music_id);
                    }
                }
            }
        });


        findViewById(R.id.disk_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the disk toggles playback when bound. Otherwise it replays the
                // remembered track, but play_music then only refreshes the panel, because each
                // prepare step in it requires playerService.
                if(playerService != null)
                    playerService.togglePlay();
                else
                    play_music(sessionManager.getActiveMusicId(), true, false);
            }
        });



        // An anchor point of 1.0 makes the anchored state the same as fully expanded.
        slidingLayout.setAnchorPoint(1.0f);
        // Both values are the same 46sdp dimension; tabHeight feeds only the log line in
        // onPanelSlide.
        int marginToDockPadding = (int) getResources().getDimension(R.dimen._46sdp);
        int tabHeight = (int) getResources().getDimension(R.dimen._46sdp);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                // v runs from 0 (collapsed) to 1 (expanded). At v = 0.5 the dock and full player
                // are both half transparent and the arrow is turned 90 degrees; at 1 only the full
                // player shows and the arrow points the other way.
                diskLayout.setAlpha(1.0f - v);
                dockProgress.setAlpha(1.0f - v);
                playerLayout.setAlpha(v);
                playerDetailsLayout.setAlpha(v);

                dockArrow.setRotation(180 * v);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomTabLayout.getLayoutParams();
                // A negative bottom margin pushes the tab bar below the screen edge as the panel
                // opens, down to minus 46sdp when fully expanded.
                params.bottomMargin = (int) -(v * marginToDockPadding);
                bottomTabLayout.setLayoutParams(params);
                Log.e("tunebox" , "margin = " + ((1.0f - v) * tabHeight));
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });

        int iconSize = (int) getResources().getDimension(R.dimen._12sdp);
        int cancelIconSize = (int) getResources().getDimension(R.dimen._6sdp);
        // Idle, cancel and finish icons for the download button; the cancel icon uses the smaller
        // 6sdp size, the others 12sdp.
        downloadProgress.setIdleIcon(VectorDrawableCompat.create(getResources(), R.drawable.vav_arrow_down, null));
        downloadProgress.setIdleIconWidth(iconSize);
        downloadProgress.setIdleIconHeight(iconSize);

        downloadProgress.setCancelIcon(VectorDrawableCompat.create(getResources(), R.drawable.vav_close, null));
        downloadProgress.setCancelIconWidth(cancelIconSize);
        downloadProgress.setCancelIconHeight(cancelIconSize);

        downloadProgress.setFinishIcon(VectorDrawableCompat.create(getResources(), R.drawable.vav_tick, null));
        downloadProgress.setFinishIconWidth(iconSize);
        downloadProgress.setFinishIconHeight(iconSize);

        downloadProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no download quality chosen yet, the chooser opens in download mode, and its
                // dismiss listener clicks this button again.
                String preferred_quality = sessionManager.getDownloadQuality();

                //quality not selected
                if(preferred_quality.equals(""))
                {
                    showQualityChooserDialog(QualityChooserSheet.MODE_DOWNLOAD, sessionManager.getActiveMusicId());
                }else
                {
                    if(playerService != null){
                        Bundle bundle = new Bundle();
                        analytics.logEvent("download", bundle);
                        // The current track's download row decides the action. Status 6 just shows
                        // the button as finished, 5 asks DownloadService to delete the pending
                        // download by row id, 1 restarts it from the stored url and quality, and 2
                        // asks it to stop.
                        DownloadTable downloadTable = QueryHelper.findFirstEqual(AppController.getInstance().getBoxStore().boxFor(DownloadTable.class).query(), DownloadTable_.music_id, playerService.getCurrent_music_id());

                        if(downloadTable != null)
                        {
                            if(downloadTable.status == 6)
                                downloadProgress.setFinish();
                            else if(downloadTable.status == 5)
                            {
                                Intent intent = new Intent(MainActivity.this, DownloadService.class);
                                intent.putExtra("id", downloadTable.id)
                                        .putExtra("delete_pending", true);
                                startService(intent);

                            }else if(downloadTable.status == 1)
                            {
                                String db_music_link = downloadTable.url;
                                Intent intent = new Intent(MainActivity.this, DownloadService.class);
                                intent.putExtra("music_id", playerService.getCurrent_music_id())
                                        .putExtra("url", db_music_link)
                                        .putExtra("quality", downloadTable.quality);
                                startService(intent);

                                // The spinner is shown only if the button is not already in state
                                // 2, so an active progress display is not reset.
                                if(downloadProgress.getCurrState() != 2)
                                    downloadProgress.setIndeterminate();

                            }else if(downloadTable.status == 2)
                            {
                                Intent intent = new Intent(MainActivity.this, DownloadService.class);
                                intent.putExtra("id", downloadTable.id)
                                        .putExtra("stop", true);
                                startService(intent);
                            }
                        }
                        else
                        {
                            // Without a download row, the link for the preferred quality is used,
                            // falling back to the "64" link. If neither exists the service is
                            // still started, with an empty url.
                            String db_music_link = "";

                            DownloadLinksTable downloadLinksTable = QueryHelper.queryFor(DownloadLinksTable.class).equal(DownloadLinksTable_.music_id, playerService.getCurrent_music_id()).and().equal(DownloadLinksTable_.quality, sessionManager.getDownloadQuality()).build().findFirst();
                            if (downloadLinksTable != null)
                                db_music_link = downloadLinksTable.link;

                            else //add low quality
                            {
                                downloadLinksTable = QueryHelper.queryFor(DownloadLinksTable.class).equal(DownloadLinksTable_.music_id, playerService.getCurrent_music_id()).and().equal(DownloadLinksTable_.quality, "64").build().findFirst();
                                if(downloadLinksTable != null)
                                    db_music_link = downloadLinksTable.link;
                            }

                            Intent intent = new Intent(MainActivity.this, DownloadService.class);
                            intent.putExtra("music_id", playerService.getCurrent_music_id())
                                    .putExtra("url", db_music_link)
                                    .putExtra("quality", sessionManager.getDownloadQuality());
                            startService(intent);

                            if(downloadProgress.getCurrState() != 2)
                                downloadProgress.setIndeterminate();
                        }
                    }
                }
            }
        });



        // Lets the sliding panel tell whether a drag should scroll the queue list or move the
        // panel; see NestedScrollableViewHelper.
        slidingLayout.setScrollableViewHelper(new NestedScrollableViewHelper());

        playlist = new ArrayList<>();

        // The adapter receives the same playlist instance this activity mutates, and only a weak
        // reference to the activity.
        musicAdapter = new MusicRecyclerAdapter(new WeakReference<>(this), playlist, MusicRecyclerAdapter.VIEW_TYPE_ROW);
        nextRecycler.setAdapter(musicAdapter);
        nextRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        ItemClickSupport.addTo(nextRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The bounds check covers clicks that arrive while the list is being cleared and
                // refilled.
                if(playlist.size() > 0 && position >= 0 && position < playlist.size())
                    play_music(playlist.get(position).music_id , true, false);
            }
        });

        try {
            // Falls back to a new SessionManager when the application does not supply one. The
            // click listeners above read sessionManager only when invoked, so assigning it here is
            // in time for them.
            sessionManager = AppController.getInstance().getSessionManager();

            if(sessionManager == null)
                sessionManager = new SessionManager(new WeakReference<>(this));

            // With no stored download folder, one is picked from the app's external files
            // directories. When two are reported the second (secondary storage) is preferred if
            // present; any other count leaves it to the single-directory fallback below.
            if(sessionManager.getDefaultStorage().equals(""))
            {
                //we should check default storage on system
                File[] storages = ContextCompat.getExternalFilesDirs(this, null);
                if(storages.length == 2)
                {
                    if(storages[1] != null)
                        sessionManager.setDefaultStorage(storages[1].getPath());
                    else if(storages[0] != null)
                        sessionManager.setDefaultStorage(storages[0].getPath());
                }else if(storages.length == 1)
                {
                    if(storages[0] != null)
                        sessionManager.setDefaultStorage(storages[0].getPath());
                }


                //default value in case of null values
                try {
                    if(sessionManager.getDefaultStorage().equals(""))
                    {
                        if(getExternalFilesDir(null) != null)
                            sessionManager.setDefaultStorage(getExternalFilesDir(null).getPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Creates the chosen download folder up front so later downloads have somewhere to write.
        if(!sessionManager.getDefaultStorage().equals(""))
        {
            File music_folder = new File(sessionManager.getDefaultStorage());
            if(!music_folder.exists())
                music_folder.mkdirs();
        }

        // Every launch opens on tab 2 (Vitrin) and styles it as selected.
        switchTab(2);
        updateTabStyles(2);

        int screenWidth = func.getScreenWidth(this);
        int itemSpacing = (int) getResources().getDimension(R.dimen._86sdp);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerImage.getLayoutParams();
        // The cover art is a square as wide as the screen minus the 86sdp spacing, e.g. 1080 px
        // minus 250 px gives 830 × 830 px.
        params.width = params.height = screenWidth - itemSpacing;

        playerImage.setLayoutParams(params);


        // Posting defers these network calls until after onCreate returns. The install log is sent
        // only while the session is not yet registered.
        new Handler().post(new Runnable() {
            @Override
            public void run() {


                new ApiGetSuggestions(null).execute();

                if(!sessionManager.isRegistered())
                    new ApiInstallLog(null).execute();
            }
        });

        // Handles the launching intent the same way as later ones, so a deep link opened from
        // outside the app is acted on at startup.
        handleIntent(getIntent());

        String updateUrl = "";
        try {
            // The random query value gives each request a distinct URL, so no HTTP cache can
            // answer it with an older copy.
            updateUrl = "https://tunebox.example/app_files/update.json?x=" + new Random().nextInt();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stores the version limits, messages and site url from the update file, then checks them.
        // A JSON parse error skips the check, while a network error runs it on the previously
        // stored values.
        StringRequest request = new StringRequest(Request.Method.GET, updateUrl,
                response -> {
                    String res = func.fixEncoding(response);
                    try {
                        JSONObject jObj = new JSONObject(res);

                        sessionManager.setMinimumVersion(jObj.optInt("min_version" , 0));
                        sessionManager.setLatestVersion(jObj.optInt("latest_version" , 0));
                        sessionManager.setForceUpdateMessage(jObj.optString("force_update_message" , ""));
                        sessionManager.setOptionalUpdateMessage(jObj.optString("optional_update_message" , ""));
                        sessionManager.setSiteUrl(jObj.optString("site_url" , ""));

                        checkAppVersion();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> checkAppVersion());


        // 15-second timeout; a retry count below zero leaves no retries, so exactly one attempt is
        // made.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, -1, 1f));

        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(request,"get_update_info");

        //score & some delay

        int rateCount = sessionManager.getRateOpenCount();
        // The rate prompt appears on the launch that reads 3, five seconds later if still in the
        // foreground. The counter is reset to -4, so seven more launches (-4 up to 2) pass before
        // 3 is read again; the dialog's yes button sets 10, which only climbs away from 3.
        if (rateCount == 3) {
            sessionManager.setRateOpenCount(-4);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(resumed)
                        showRateDialog();
                }
            }, 5000);
        } else {
            rateCount++;
            sessionManager.setRateOpenCount(rateCount);
        }

    }

    /**
     * Stored versions are compared with the constant 22. A higher minimum opens
     * ForceUpdateActivity and closes this one; otherwise a higher latest version offers the
     * optional update dialog. pushFragment also calls this, so every navigation re-checks.
     */
    public final void checkAppVersion()
    {
        if(sessionManager.getMinimumVersion() > 22)
        {
            startActivity(new Intent(this, ForceUpdateActivity.class));
            finish();
        }else if(sessionManager.getLatestVersion() > 22)
            showUpdateDialog();
    }
    /**
     * Called from onServiceConnected and for reload broadcasts, and reads playerService without a
     * null check, so it needs a bound service. It rebuilds the queue if empty, then either shows
     * the service's current track or reloads the remembered one.
     */
    public final void updatePlayerState()
    {
        updateControlColors();
        if(playlist.size() == 0)
        {
            // An empty in-memory queue is refilled from the rows last written by saveQueueToDb,
            // which brings the queue back after the activity is recreated.
            List<QueueTable> queue = AppController.getInstance().getBoxStore().boxFor(QueueTable.class).query().build().find();
            for(QueueTable qe : queue)
            {
                MusicTable music_table = func.convertQueueToMusic(qe);
                playlist.add(music_table);
            }

            musicAdapter.notifyDataSetChanged();
        }

        int current_music_id = playerService.getCurrent_music_id();

        // A non-zero id means the service already holds a track: the panel is revealed, and the
        // play icons follow the player's playWhenReady rather than the session.
        if(current_music_id != 0)
        {
            if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN)
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);


            if (playerService.getPlayer() != null && playerService.getPlayer().getPlayWhenReady())
            {
                diskImage.startAnimation(diskRotation);
                QueryHelper.setDrawable(this, R.drawable.vav_pause, null, playerPlayPause);
                QueryHelper.setDrawable(this, R.drawable.vav_pause_filled, null, dockPlayBtn);
            }
            else
            {
                QueryHelper.setDrawable(this, R.drawable.vav_play, null, playerPlayPause);
                QueryHelper.setDrawable(this, R.drawable.vav_play_filled, null, dockPlayBtn);
            }


            MusicTable music = QueryHelper.findFirstEqual(QueryHelper.queryFor(MusicTable.class), MusicTable_.music_id, current_music_id);

            if(music != null)
            {
                if (music.image_url != null && !music.image_url.equals(""))
                {
                    Glide.with(this).load(music.image_url).into(diskImage);
                    Glide.with(this).load(music.image_url).into(playerImage);
                }

                playerMainTitle.setText(Html.fromHtml(music.title));
                playerLikes.setText(func.FarsiNum(music.likes));
                playerViews.setText(func.FarsiNum(music.views));

                LikedMusicsTable liked_music = QueryHelper.findFirstEqual(AppController.getInstance().getBoxStore().boxFor(LikedMusicsTable.class).query(), LikedMusicsTable_.music_id, music.music_id);

                if (liked_music != null)
                {
                    QueryHelper.setDrawable(MainActivity.this, R.drawable.vav_heart_filled, null, playerLikeBtn);
                    playerLikeBtn.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                } else
                {
                    QueryHelper.setDrawable(MainActivity.this, R.drawable.vav_heart_outline, null, playerLikeBtn);
                    playerLikeBtn.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                }
            }

            if(playlist.size() > 0 && musicAdapter != null)
                musicAdapter.notifyDataSetChanged();

        }
        else
        {
            // The service is idle but the session remembers a track, so it is loaded without
            // autoplay. Related tracks are fetched only if the queue is still empty after the
            // rebuild above.
            if(sessionManager.getActiveMusicId() != 0)
            {
                play_music(sessionManager.getActiveMusicId(), false , playlist.size() <= 0);
            }
        }
    }

    /**
     * Only logs the fragment tag; it changes nothing on screen.
     */
    public void checkToolbarAndStatusBar(String tagText){
        Log.e("filmhall" , "checkToolbarAndStatusBar :  " + tagText.toLowerCase());
    }


    /**
     * Deletes every queue row and writes the given list in its order, so the table always mirrors
     * the last list passed in; an empty list leaves it empty.
     */
    public final void saveQueueToDb(List<MusicTable> items)
    {
        Box current_queueBox = QueryHelper.boxFor(QueueTable.class);
        current_queueBox.query().build().remove();

        for(MusicTable musicTable : items)
            current_queueBox.put(func.convertMusicToQueue(musicTable));
    }

    /**
     * start chooses between autoplay and loading paused; change_list replaces the queue with
     * tracks related to music_id. With no play quality set, the quality chooser opens and, on
     * dismiss, calls back in with start and change_list both true, whatever the caller passed.
     */
    public void play_music(int music_id, boolean start, boolean change_list) {



        updateControlColors();
        musicAdapter.notifyDataSetChanged();

        if(sessionManager.getPlayQuality().equals(""))
        {
            showQualityChooserDialog(QualityChooserSheet.MODE_ONLINE, music_id);
            return;

        }
        else
        {
            if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN)
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);


            // Scrolls the queue list back to the top, only while the activity is in the
            // foreground.
            if(resumed)
            {
                try {
                    listScroll.scrollTo(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            File local_file = null;

            // The play or pause icons switch before the track lookup, so they change even when the
            // id turns out to be unknown.
            if(start)
            {
                diskImage.startAnimation(diskRotation);
                QueryHelper.setDrawable(this, R.drawable.vav_pause, null, playerPlayPause);
                QueryHelper.setDrawable(this,  R.drawable.vav_pause_filled, null, dockPlayBtn);
            }else
            {
                QueryHelper.setDrawable(this, R.drawable.vav_play, null, playerPlayPause);
                QueryHelper.setDrawable(this, R.drawable.vav_play_filled, null, dockPlayBtn);
            }

            Box<MusicTable> musicBox = QueryHelper.boxFor(MusicTable.class);
            Box<DownloadLinksTable> linksBox = QueryHelper.boxFor(DownloadLinksTable.class);

            MusicTable music = QueryHelper.findFirstEqual(musicBox.query(), MusicTable_.music_id, music_id);

            // An id with no stored MusicTable row stops here, before the service is asked to play
            // anything.
            if(music == null)
                return;

            if(music.image_url != null && !music.image_url.equals("")){

                Glide.with(this).load(music.image_url).into(diskImage);
                Glide.with(this).load(music.image_url).into(playerImage);
            }

            playerMainTitle.setText(Html.fromHtml(music.title));
            playerLikes.setText(func.FarsiNum(music.likes));
            playerViews.setText(func.FarsiNum(music.views));

            // Clears the previous track's progress display until the first progress broadcast for
            // the new track arrives.
            playerProgress.setProgress(0);
            durationTime.setText("0:00");
            elapsedTime.setText("0:00");



            LikedMusicsTable liked_music = QueryHelper.findFirstEqual(AppController.getInstance().getBoxStore().boxFor(LikedMusicsTable.class).query(), LikedMusicsTable_.music_id, music.music_id);

            if(liked_music != null){
                QueryHelper.setDrawable(MainActivity.this, R.drawable.vav_heart_filled, null, playerLikeBtn);
                playerLikeBtn.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            }
            else {
                QueryHelper.setDrawable(MainActivity.this, R.drawable.vav_heart_outline, null, playerLikeBtn);
                playerLikeBtn.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            }

            // The download row sets the button state. For status 6 the file counts as local only
            // if "<id>.mp3" (e.g. "42.mp3") exists in the folder func.findMusicFolder returns for
            // the track's id and quality.
            DownloadTable download_table = QueryHelper.findFirstEqual(QueryHelper.queryFor(DownloadTable.class), DownloadTable_.music_id, music_id);

            if(download_table == null)
            {
                downloadProgress.setIdle();
            }
            else{
                switch (download_table.status)
                {
                    case 1:
                        downloadProgress.setIdle();
                        break;
                    case 2:
                        downloadProgress.setDeterminate();
                        break;
                    case 4:
                        if(downloadProgress.getCurrState() != 2)
                            downloadProgress.setIndeterminate();
                        break;
                    case 5:
                        if(downloadProgress.getCurrState() != 2)
                            downloadProgress.setIndeterminate();
                        break;
                    case 6:
                        File music_dir = func.findMusicFolder(this, download_table.music_id, download_table.quality);
                        if(music_dir.isDirectory())
                        {
                            File downloadedFile = new File(music_dir , download_table.music_id + ".mp3");
                            if(downloadedFile.exists())
                            {
                                downloadProgress.setFinish();
                                local_file = downloadedFile;
                            }
                        }
                        break;
                }
            }

            // A local file is used only with a bound service; otherwise streaming is tried with
            // the preferred quality, then "128", then "64". Each try needs a non-empty link and a
            // bound service, and the active id is saved only when prepare is actually called, so a
            // failed attempt leaves the previous id stored.
            if(local_file == null || playerService == null)
            {

                DownloadLinksTable streamLink = linksBox.query().equal(DownloadLinksTable_.music_id, music_id).and().equal(DownloadLinksTable_.quality, sessionManager.getPlayQuality()).build().findFirst();
                if (streamLink != null && !streamLink.link.equals("") && playerService != null)
                {
                    sessionManager.setActiveMusicId(music_id);
                    playerService.prepareExoPlayerFromURL(Uri.parse(streamLink.link), music_id, start);
                }else
                {
                    streamLink = linksBox.query().equal(DownloadLinksTable_.music_id, music_id).and().equal(DownloadLinksTable_.quality, "128").build().findFirst();
                    if(streamLink != null && !streamLink.link.equals("") && playerService != null)
                    {
                        sessionManager.setActiveMusicId(music_id);
                        playerService.prepareExoPlayerFromURL(Uri.parse(streamLink.link), music_id, start);
                    }
                    else
                    {
                        streamLink = linksBox.query().equal(DownloadLinksTable_.music_id, music_id).and().equal(DownloadLinksTable_.quality, "64").build().findFirst();
                        if(streamLink != null && !streamLink.link.equals("") && playerService != null)
                        {
                            sessionManager.setActiveMusicId(music_id);
                            playerService.prepareExoPlayerFromURL(Uri.parse(streamLink.link), music_id, start);
                        }
                    }
                }
            }else
            {
                Uri uri = Uri.fromFile(local_file);

                sessionManager.setActiveMusicId(music_id);
                playerService.prepareExoPlayerFromURL(uri, music_id, start);
            }

            relatedLoading.setVisibility(View.GONE);

            if(change_list)
            {
                // The old queue is cleared and the spinner shown before the request, so stale
                // tracks are never listed as related to the new one.
                playlist.clear();

                musicAdapter.notifyDataSetChanged();
                relatedLoading.setVisibility(View.VISIBLE);

                // Related tracks are fetched with an empty second argument, and if that returns no
                // data, once more with "shuffle". Either success keeps only tracks, saves the
                // queue in the order next and previous will use, and touches the adapter and
                // spinner through runOnUiThread.
                new ApiGetRelated(new ApiGetVitrinPages.GetMusicDelegate() {
                    @Override
                    public void onSuccess(List<MusicTable> musicList) {

                        playlist.clear();

                        for(MusicTable ms : musicList)
                        {
                            if(ms.type.equals("track"))
                                playlist.add(ms);
                        }

                        if(sessionManager.isShuffleActive())
                        {
                            shuffledPlaylist = new ArrayList<>();
                            shuffledPlaylist.addAll(playlist);
                            Collections.shuffle(shuffledPlaylist);
                            saveQueueToDb(shuffledPlaylist);
                        } else
                            saveQueueToDb(playlist);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                musicAdapter.notifyDataSetChanged();
                                relatedLoading.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onNoData() {
                        new ApiGetRelated(new ApiGetVitrinPages.GetMusicDelegate() {
                            @Override
                            public void onSuccess(final List<MusicTable> musicList) {

                                playlist.clear();

                                for(MusicTable ms : musicList)
                                {
                                    if(ms.type.equals("track"))
                                        playlist.add(ms);
                                }

                                if(sessionManager.isShuffleActive())
                                {
                                    shuffledPlaylist = new ArrayList<>();
                                    shuffledPlaylist.addAll(playlist);
                                    Collections.shuffle(shuffledPlaylist);

                                    saveQueueToDb(shuffledPlaylist);
                                } else
                                    saveQueueToDb(playlist);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        musicAdapter.notifyDataSetChanged();
                                        relatedLoading.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onNoData() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        relatedLoading.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onConnectionError() {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        relatedLoading.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }).execute(music_id, "shuffle");
                    }

                    @Override
                    public void onConnectionError() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                relatedLoading.setVisibility(View.GONE);
                            }
                        });
                    }
                }).execute(music_id, "");
            }

            // Logged for every call that got past the quality and track checks, whether or not a
            // source was prepared.
            Bundle bundle = new Bundle();
            analytics.logEvent("start_stream", bundle);
        }
    }

    /**
     * Reads the platform's status_bar_height dimension; 0 when the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }



    /**
     * Does nothing while paused. Repeat mode 3 uses a different icon from modes 1 and 2, while
     * mode 2 differs from mode 1 only in tint; the shuffle tint follows the shuffle flag.
     */
    public final void updateControlColors()
    {
        if(!resumed)
            return;

        switch (sessionManager.getRepeatMode())
        {
            case 1: //none
                QueryHelper.setDrawable(this, R.drawable.vav_repeat, null, playerRepeat);

                playerRepeat.setColorFilter(ContextCompat.getColor(this, R.color.searchBorderColor), PorterDuff.Mode.SRC_ATOP);
                break;
            case 2: //repeat all
                QueryHelper.setDrawable(this, R.drawable.vav_repeat, null, playerRepeat);
                playerRepeat.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                break;
            case 3: //repeat one
                QueryHelper.setDrawable(this, R.drawable.vav_repeat_one, null, playerRepeat);

                playerRepeat.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                break;
        }

        if(sessionManager.isShuffleActive())
            playerShuffle.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        else
            playerShuffle.setColorFilter(ContextCompat.getColor(this, R.color.searchBorderColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Ignored while paused, since a fragment transaction then could fail after state is saved.
     * Each push also re-runs the version check.
     */
    @Override
    public void pushFragment(Fragment fragment)
    {
        if(!resumed)
            return;

        if (fragNavController != null)
            fragNavController.pushFragment(fragment);

        checkAppVersion();
    }

    public void replaceFragment(Fragment fragment)
    {
        if(!resumed)
            return;

        if (fragNavController != null)
            fragNavController.replaceFragment(fragment);
    }

    /**
     * Clears the current tab's stack back to its root and then shows tab 2.
     */
    public void resetController()
    {
        if(!resumed)
            return;

        fragNavController.clearStack();
        switchTab(2);
    }

    /**
     * The selected tab's icon and title take the accent colour and every other tab the secondary
     * text colour; tabs without a custom view are skipped.
     */
    public final void updateTabStyles(int index)
    {

        for (int i = 0; i < tabTitles.length; i++) {

            TabLayout.Tab tab = bottomTabLayout.getTabAt(i);

            if(index != i || tab == null || tab.getCustomView() == null)
            {

                if(tab == null || tab.getCustomView() == null)
                    continue;

                tab.getCustomView().setSelected(false);
                AutofitTextView title = tab.getCustomView().findViewById(R.id.tab_title);
                title.setTextColor(ContextCompat.getColor(this, R.color.SecondaryTextColor));

                ImageView icon = tab.getCustomView().findViewById(R.id.tab_icon);
                icon.setColorFilter(ContextCompat.getColor(this, R.color.SecondaryTextColor), PorterDuff.Mode.SRC_ATOP);
            }else{
                if(tab == null || tab.getCustomView() == null)
                    continue;

                tab.getCustomView().setSelected(true);
                AutofitTextView title = tab.getCustomView().findViewById(R.id.tab_title);
                title.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

                ImageView icon = tab.getCustomView().findViewById(R.id.tab_icon);
                icon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Both transaction callbacks only forward the fragment's tag to a logging method.
     */
    @Override
    public void onTabTransaction(Fragment fragment, int index)
    {
        if (fragment != null && fragment.getTag() != null)
            checkToolbarAndStatusBar(fragment.getTag());

    }

    @Override
    public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType transactionType)
    {
        if (fragment != null && fragment.getTag() != null)
            checkToolbarAndStatusBar(fragment.getTag());
    }


    /**
     * Indexes must match the tab order in tabTitles; any index other than 0, 1 or 2 throws.
     */
    @Override
    public Fragment getRootFragment(int index)
    {
        switch (index)
        {
            case 0:
                return new ProfileFragment();

            case 1:
                return new SearchFragment();

            case 2:
                return new VitrinFragment();
        }

        throw new IllegalStateException("Need to send an index that we know");
    }

    /**
     * Login lives on the profile tab (index 0), which is recorded in history like a manual tab
     * change; the panel collapses unless it is hidden.
     */
    public void show_login()
    {
        if(!resumed)
            return;

        fragmentHistory.push(0);
        switchTab(0);

        if(slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN)
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Does nothing while paused; otherwise shows the tab's stack and restyles the tab bar.
     */
    public void switchTab(int index)
    {
        if(!resumed)
            return;

        fragNavController.switchTab(index);
        updateTabStyles(index);
    }

    public void replaceFragment(Fragment fragment, FragNavTransactionOptions transactionOptions)
    {
        if(!resumed)
            return;

        if (fragNavController != null)
            fragNavController.replaceFragment(fragment, transactionOptions);
    }

    public void pushFragment(Fragment fragment, FragNavTransactionOptions transactionOptions)
    {
        if(!resumed)
            return;

        if (fragNavController != null)
            fragNavController.pushFragment(fragment, transactionOptions);
    }

    /**
     * Lets FragNavController store its tab stacks so the builder in onCreate can restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (fragNavController != null)
            fragNavController.onSaveInstanceState(outState);
    }

    /**
     * Back first collapses an open panel, then pops the current tab's stack, then returns to
     * earlier tabs from fragmentHistory. Only with empty history does it leave the app.
     */
    @Override
    public void onBackPressed()
    {

        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)
        {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }else if(!fragNavController.isRootFragment() && resumed)
            fragNavController.popFragment();
        else
        {
            if(!resumed)
                return;


            if (!fragmentHistory.isEmpty())
            {
                // With one entry left, back returns to the default tab 2 and empties the history,
                // so the next back press leaves the app.
                if (fragmentHistory.getStackSize() > 1)
                {
                    int position = fragmentHistory.popPrevious();
                    switchTab(position);
                    updateTabStyles(position);
                }
                else {
                    switchTab(2);
                    updateTabStyles(2);
                    fragmentHistory.emptyStack();
                }
            }else
            {
                // Leaving goes through FinisherActivity, started with FLAG_ACTIVITY_CLEAR_TOP,
                // before this activity finishes.
                super.onBackPressed();
                startActivity(new Intent(this , FinisherActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        }
    }

    /**
     * Keeps only items whose type is "track"; five items including two albums leave three. The
     * stored queue gets the shuffled order when shuffle is active.
     */
    public void setMusicListItems(List<MusicTable> items){
        playlist.clear();

        for(MusicTable ms : items)
        {
            if(ms.type.equals("track"))
                playlist.add(ms);
        }

        if(sessionManager.isShuffleActive())
        {
            shuffledPlaylist = new ArrayList<>();
            shuffledPlaylist.addAll(playlist);
            Collections.shuffle(shuffledPlaylist);

            saveQueueToDb(shuffledPlaylist);

        } else
            saveQueueToDb(playlist);

        musicAdapter.notifyDataSetChanged();
    }


    /**
     * Dismissing the sheet resumes what needed the quality: online mode replays music_id with a
     * fresh related queue, download mode clicks the download button again.
     */
    public void showQualityChooserDialog(final int type, final int music_id){
        try {

            final QualityChooserSheet chooserSheet = new QualityChooserSheet(this, R.style.MyBigDialogTheme, type);

            chooserSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(type == QualityChooserSheet.MODE_ONLINE)
                        play_music(music_id, true, true);
                    else if(type == QualityChooserSheet.MODE_DOWNLOAD)
                        downloadProgress.callOnClick();
                }
            });

            chooserSheet.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * At most one update dialog is shown at a time. Its text is the stored optional update
     * message.
     */
    public void showUpdateDialog()
    {

        if(!resumed)
            return;

        if(updateDialog == null || !updateDialog.isShowing())
        {
            try
            {

                updateDialog = new BottomSheetDialog(MainActivity.this, R.style.MyBigDialogTheme);
                View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.update_available_dialog, null);

                dialogView.findViewById(R.id.yes).setOnClickListener(v -> {
                    // The site link opens only when the stored url starts with "http"; otherwise
                    // the yes button does nothing.
                    if(sessionManager.getSiteUrl().startsWith("http")){
                        updateDialog.dismiss();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sessionManager.getSiteUrl())));
                    }
                });

                ((TextView)dialogView.findViewById(R.id.content_text)).setText(sessionManager.getOptionalUpdateMessage());

                dialogView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(resumed)
                            updateDialog.dismiss();
                    }
                });

                updateDialog.setContentView(dialogView);
                updateDialog.show();

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Intents delivered to the running activity are handled like the launch intent.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public void showMessage(String message)
    {
        try {
            new GeneralBottomSheet(this, R.style.MyBigDialogTheme, message).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepting sets the rate counter to 10 before opening the rating page, which keeps the launch
     * counter in onCreate from reaching 3 again.
     */
    public void showRateDialog(){
        if(!resumed)
            return;

        try
        {
            BottomSheetDialog dialog =  new BottomSheetDialog(MainActivity.this , R.style.MyBigDialogTheme);
            View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.rate_dialog, null);
            dialogView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sessionManager.setRateOpenCount(10);
                    dialog.dismiss();
                    func.openAppRating(MainActivity.this);
                }
            });

            ((TextView)dialogView.findViewById(R.id.content_text)).setText(R.string.rate_dialog_text);

            dialogView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(resumed)
                        dialog.dismiss();
                }
            });

            dialog.setContentView(dialogView);
            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts the player service (as a foreground service from Android O on) and binds to it. The
     * binding completes later in serviceConnection.
     */
    @Override
    public void onStart() {
        super.onStart();

        serviceIntent = new Intent(this, PlayerService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(serviceIntent);
        else
            startService(serviceIntent);

        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the service, unregisters the receiver and marks the activity paused, so later
     * broadcasts and UI calls are ignored.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        if(receiverRegistered)
        {
            unregisterReceiver(playerReceiver);
            receiverRegistered = false;
        }

        resumed = false;
    }

    /**
     * Created with the activity on the main thread; receiver callbacks are delivered through it so
     * they can touch views.
     */
    public final Handler handler = new Handler();

    /**
     * Listens for player, download and connectivity broadcasts with a high priority.
     * RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
     */
    @Override
    public void onResume() {
        super.onResume();


        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayerService.CUSTOM_INTENT);
        filter.addAction(DownloadService.CUSTOM_INTENT);
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.setPriority(999);
        ContextCompat.registerReceiver(this, playerReceiver, filter, null, handler, ContextCompat.RECEIVER_NOT_EXPORTED);
        receiverRegistered = true;

        resumed = true;
    }

    /**
     * Routes each action separately and catches any exception, so one bad broadcast cannot crash
     * the activity.
     */
    public final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                if(intent.getAction() != null && intent.getAction().equals(DownloadService.CUSTOM_INTENT))
                {
                    if(resumed)
                    {
                        if(playerService != null){

                            // The download row is read afresh on each broadcast for whichever
                            // track the service holds, so the button follows the current track
                            // rather than the one that started the download.
                            DownloadTable downloadTable = AppController.getInstance().getBoxStore().boxFor(DownloadTable.class).query().equal(DownloadTable_.music_id, playerService.getCurrent_music_id()).build().findFirst();

                            if(downloadTable != null && downloadTable.status == 2){
                                // A button in state 2 is switched to determinate before the
                                // percent is applied.
                                if(downloadProgress.getCurrState() == 2)
                                    downloadProgress.setDeterminate();

                                downloadProgress.setCurrentProgress((int)downloadTable.percent);
                            }
                            else if(downloadTable != null && downloadTable.status == 6)
                            {
                                downloadProgress.setCurrentProgress(100);
                                downloadProgress.setFinish();

                            }else if(downloadTable != null && (downloadTable.status == 5 || downloadTable.status == 4))
                            {
                                if(downloadProgress.getCurrState() != 2)
                                    downloadProgress.setIndeterminate();

                            }else if(downloadTable == null)
                                downloadProgress.setIdle();
                        }
                    }
                }
                else if(intent.getAction() != null && intent.getAction().equals(PlayerService.CUSTOM_INTENT)){


                    if(resumed)
                    {
                        handleIntent(intent);
                    }

                }
                else if(resumed && intent.getAction() != null && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
                {
                    // Status 0 from NetworkUtils shows the no-connection banner; any other status
                    // hides it.
                    int status = NetworkUtils.getConnectivityStatus(context);
                    if(status == 0)
                        internetBox.setVisibility(View.VISIBLE);
                    else
                        internetBox.setVisibility(View.GONE);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

    /**
     * Caches the bound service instance. It first plays any track a deep link asked for before
     * binding, then refreshes the panel if in the foreground.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            serviceBound = true;

            PlayerService.LocalBinder binder = (PlayerService.LocalBinder) iBinder;
            playerService = binder.getServerInstance();

            Log.e("tunebox", "onServiceConnected");

            // linkedMusicId is cleared after use so a later reconnect does not replay the linked
            // track.
            if(playerService != null && linkedMusicId != 0)
            {
                play_music(linkedMusicId, true, false);
                linkedMusicId = 0;
            }

            if(playerService != null && resumed)
                updatePlayerState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            playerService = null;
            Log.e("tunebox", "onServiceDisconnected");
        }
    };



    /**
     * Reports how far the queue's NestedScrollView is scrolled, which lets the panel decide who
     * handles a drag. Sliding up uses the scroll offset from the top; sliding down uses the
     * distance left to the bottom of its first child. Without the scroll view it reports 0.
     */
    public class NestedScrollableViewHelper extends ScrollableViewHelper {
        @Override
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp)
        {
            if(listScroll != null)
            {
                if (isSlidingUp)
                {
                    return listScroll.getScrollY();
                } else
                {
                    View child = listScroll.getChildAt(0);
                    return (child.getBottom() - (listScroll.getHeight() + listScroll.getScrollY()));
                }
            }
            return 0;
        }
    }
}
