/*
 * Shows one playlist's tracks, first from rows cached in ObjectBox and then from
 * ApiGetPlaylistItems, whose delegate callbacks switch between the loading, retry and shuffle
 * views. The playlist id arrives through newInstance's arguments and is read in onCreate, before
 * onCreateView uses it for every lookup and request. One musicList object is filled from the
 * cache, refilled by onSuccess, and handed to the adapter and to MainActivity for playback. When a
 * MyPlayListTable row exists for the id, rows become editable and swipe removal goes through
 * ApiDeleteMusicFromPlaylist; otherwise a follow toggle calls ApiLikePlaylist and mirrors the
 * result in LikedPlayListIdsTable. A receiver registered between onResume and onPause redraws the
 * rows when PlayerService broadcasts a notify flag.
 */
package com.lorratix.android.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Adapter.MusicAdvancedRecyclerAdapter;
import com.lorratix.android.Api.ApiDeleteMusicFromPlaylist;
import com.lorratix.android.Api.ApiGetPlaylistItems;
import com.lorratix.android.Api.ApiLikePlaylist;
import com.lorratix.android.Entities.LikedPlayListIdsTable;
import com.lorratix.android.Entities.LikedPlayListIdsTable_;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.MusicTable_;
import com.lorratix.android.Entities.MyPlayListTable;
import com.lorratix.android.Entities.MyPlayListTable_;
import com.lorratix.android.Entities.PlayListTable;
import com.lorratix.android.Entities.PlayListTable_;
import com.lorratix.android.R;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.app.AppController;
import com.wang.avi.AVLoadingIndicatorView;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

import unnamed.QueryHelper;

public class PlaylistFragment extends BaseFragment implements ApiGetPlaylistItems.GetPlayListItemsDelegate {

    /**
     * Also set as the tag of the root view built in onCreateView.
     */
    public static String TAG = PlaylistFragment.class.getSimpleName();
    public List<MusicTable> musicList;
    public TextView shuffleBtnText;
    public AVLoadingIndicatorView loadingView;
    public ImageView retryIcon;
    /**
     * Stays 0 when the fragment has no arguments, and the lookups and requests then use play_id 0.
     */
    public int playlistId = 0;
    public RelativeLayout musicDetailsLayout;
    public RoundedImageView secondImage;
    public RoundedImageView thirdImage;
    public FrameLayout editPlaylistButton;
    public RecyclerView musicsRecycler;
    public AVLoadingIndicatorView followLoading;

    public PlaylistFragment() {
        // Required empty public constructor
    }

    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    public RecyclerView.Adapter wrappedAdapter;
    public RecyclerViewSwipeManager swipeManager;
    public RecyclerViewTouchActionGuardManager touchGuardManager;
    public AutofitTextView followButton;


     /**
      * Stores the id under "playlist_id", the same key onCreate reads back. Creating the fragment
      * with the bare constructor leaves playlistId at 0.
      */
     public static PlaylistFragment newInstance(int playlistId) {
         Bundle bundle = new Bundle();
         bundle.putInt("playlist_id", playlistId);
         PlaylistFragment playlistFragment = new PlaylistFragment();
         playlistFragment.setArguments(bundle);
        return playlistFragment;
    }

    /**
     * Hides the spinner and the shuffle label and shows the retry icon, whose click sends the
     * request again.
     */
    @Override
    public void onConnectionError() {
        shuffleBtnText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        retryIcon.setVisibility(View.VISIBLE);
    }

    public RoundedImageView firstImage;
    public AutofitTextView numberText;
    public PlayListTable playlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playlistId = getArguments().getInt("playlist_id",0);
        }
    }

    /**
     * Lets onPause unregister playerReceiver only after onResume has registered it, so an
     * unmatched unregister call is avoided.
     */
    public boolean receiverRegistered = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.playlist_fragment, container, false);
        view.setTag(TAG);

        TextView titleText = view.findViewById(R.id.artist_name);
        firstImage = view.findViewById(R.id.first);
        secondImage = view.findViewById(R.id.second);
        editPlaylistButton = view.findViewById(R.id.edit_playlist_btn);
        thirdImage = view.findViewById(R.id.third);
        numberText = view.findViewById(R.id.number);
        musicDetailsLayout = view.findViewById(R.id.music_details_layout);
        followButton = view.findViewById(R.id.follow_btn);
        followLoading = view.findViewById(R.id.follow_loading);

        // The result may be null when the playlist is not cached. Every later use checks for that.
        playlist = QueryHelper.findFirstEqual
                (QueryHelper.queryFor(PlayListTable.class), PlayListTable_.play_id, playlistId);

        musicList = new ArrayList<>();
        // Ids keep the order they have in item_ids. A piece that is not an integer throws into the
        // catch and is skipped, and so is an id with no cached MusicTable row. For example,
        // "12,x,7" yields at most two tracks, 12 then 7.
        if (playlist != null && playlist.item_ids != null) {
            String[] split = playlist.item_ids.split(",");
            Box<MusicTable> musicTableBox = QueryHelper.boxFor(MusicTable.class);
            if (split.length > 0) {
                for (String s : split) {
                    try {
                        int musicId = Integer.parseInt(s);

                        MusicTable musicTable = musicTableBox.query().equal(MusicTable_.music_id, musicId).build().findFirst();
                        if (musicTable != null) {
                            musicList.add(musicTable);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Does nothing without a cached playlist row. Otherwise it sends the name and link as
        // plain text through a chooser and logs share_playlist with the name as item name.
        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlist != null) {
                    String shareBody = playlist.name + "\n\n" + playlist.link;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "اپلیکیشن نمونه");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "اشتراک از طریق ..."));

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, playlist.name);
                    FirebaseAnalytics.getInstance(contextRef.get()).logEvent("share_playlist", bundle);
                }
            }
        });

        retryIcon = view.findViewById(R.id.retry_icon);
        loadingView = view.findViewById(R.id.loading_view);
        shuffleBtnText = view.findViewById(R.id.shuffle_btn_text);
        if (playlist != null) {
            // Thumbnails load only when images splits into exactly three parts, one per image
            // view. Two or four URLs leave all three views untouched.
            if (!playlist.images.equals("")) {
                String[] split = playlist.images.split(",");
                if (split.length == 3) {
                    Glide.with(contextRef.get()).load(split[0]).into(firstImage);
                    Glide.with(contextRef.get()).load(split[1]).into(secondImage);
                    Glide.with(contextRef.get()).load(split[2]).into(thirdImage);

                }
            }
            // Shows the cached count with a leading plus, so 7 is shown as "+7".
            numberText.setText("+" + playlist.musics_count);
            titleText.setText(playlist.name);
        }

        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        musicsRecycler = view.findViewById(R.id.musics_recycler);
        layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
// touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);

        // swipe manager
        swipeManager = new RecyclerViewSwipeManager();

        musicsRecycler.setNestedScrollingEnabled(false);
        // Swipe removals report through onItemRemoved with the music id as text. Clicks report
        // through onItemViewClicked with a position that indexes musicList directly.
        adapter = new MusicAdvancedRecyclerAdapter(contextRef, musicList, new MusicAdvancedRecyclerAdapter.EventListener() {
            @Override
            public void onItemRemoved(String musicId) {
                // The stored id lists change only in onSuccess. The error callbacks show a toast
                // or the login screen and leave both tables as they were.
                new ApiDeleteMusicFromPlaylist(new ApiDeleteMusicFromPlaylist.DeleteMusicFromPlayListDelegate() {
                    @Override
                    public void onConnectionError() {
                        Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onInvalidToken() {
                        // An invalid token logs the session out before opening the login screen,
                        // so the user signs in again before retrying.
                        sessionManager.logOutUser();
                        ((MainActivity)contextRef.get()).show_login();
                    }

                    @Override
                    public void onNotFound() {
                        Toast.makeText(contextRef.get(), "پلی لیست یا آهنگ یافت نشد", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess() {
                        // Runs only after the server confirms the removal. Every piece equal to
                        // musicId is dropped, compared as text, so "5,9,5,12" minus "5" becomes
                        // "9,12". The row is read again: ApiGetPlaylistItems stored the ids after
                        // the view was built.
                        playlist = QueryHelper.findFirstEqual(QueryHelper.queryFor(PlayListTable.class), PlayListTable_.play_id, playlistId);
                        // Without a cached row no id list is stored to rewrite.
                        if (playlist == null)
                            return;
                        String[] split = playlist.item_ids.split(",");

                        List<String> newItemIds = new ArrayList<>();
                        for (String s : split) {
                            if (!s.equals(musicId)) {
                                newItemIds.add(s);
                            }
                        }
                        playlist.item_ids = TextUtils.join(",",newItemIds);
                        QueryHelper.boxFor(PlayListTable.class).put(playlist);
                        // The same filtered ids are written to the MyPlayListTable row for this id
                        // when one exists, which keeps both tables' item_ids the same.
                        Box<MyPlayListTable> myPlaylistBox = AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class);
                        MyPlayListTable myPlaylist = QueryHelper.findFirstEqual(myPlaylistBox.query(), MyPlayListTable_.play_id, playlistId);
                        if (myPlaylist != null) {
                            myPlaylist.item_ids = TextUtils.join(",", newItemIds);
                            AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class).put(myPlaylist);
                        }
                    }
                }).execute(String.valueOf(playlistId),musicId);
            }

            @Override
            public void onItemViewClicked(int position) {
                // Only items whose type is "track" react to a click. The whole list becomes
                // MainActivity's queue before playback starts at the tapped id, and the rows are
                // then redrawn.
                if (contextRef.get() instanceof MainActivity && musicList.get(position).type.equals("track")) {
                    ((MainActivity) contextRef.get()).setMusicListItems(musicList);
                    ((MainActivity) contextRef.get()).play_music(musicList.get(position).music_id, true, false);
                    adapter.notifyDataSetChanged();

                    Bundle bundle = new Bundle();
                    FirebaseAnalytics.getInstance(contextRef.get()).logEvent("play_from_playlist", bundle);
                }
            }
        });
        // The swipe manager wraps the adapter. The RecyclerView gets the wrapper, while the
        // notifyDataSetChanged calls in this class go to the inner adapter.
        wrappedAdapter = swipeManager.createWrappedAdapter(adapter);

        final SwipeDismissItemAnimator animator = new SwipeDismissItemAnimator();
        animator.setSupportsChangeAnimations(false);
        musicsRecycler.setLayoutManager(layoutManager);
        musicsRecycler.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        musicsRecycler.setItemAnimator(animator);


// NOTE:
// The initialization order is very important! This order determines the priority of touch event handling.
//
// priority: TouchActionGuard > Swipe
        touchGuardManager.attachRecyclerView(musicsRecycler);

        // Attached after the touch guard so that the guard takes touch events first.
        swipeManager.attachRecyclerView(musicsRecycler);

        view.findViewById(R.id.shuffle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list does nothing. Otherwise the session's shuffle flag is set and the
                // start index is random: with 4 tracks max is 3, nextInt(4) returns 0 to 3, and
                // any track can play first.
                if (musicList.size() > 0) {
                    if (contextRef.get() instanceof MainActivity) {
                        sessionManager.setShuffle(true);
                        int max = musicList.size() - 1;
                        int min = 0;
                        int randomIndex = new Random().nextInt(max - min + 1) + min;
                        ((MainActivity) contextRef.get()).setMusicListItems(musicList);
                        ((MainActivity) contextRef.get()).play_music(musicList.get(randomIndex).music_id, true, false);
                        adapter.notifyDataSetChanged();
                        Bundle bundle = new Bundle();
                        FirebaseAnalytics.getInstance(contextRef.get()).logEvent("playlist_shuffle_btn_clicked", bundle);
                    }
                }
            }
        });


        // A MyPlayListTable row for this id shows the edit button, hides follow and makes rows
        // removable. Without such a row, only following is offered.
        Box<MyPlayListTable> myPlaylistBox = AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class);
        MyPlayListTable myPlayListTable =
                QueryHelper.findFirstEqual(myPlaylistBox.query(), MyPlayListTable_.play_id, playlistId);
        if (myPlayListTable != null) {
            editPlaylistButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
            if (adapter instanceof MusicAdvancedRecyclerAdapter) {
                ((MusicAdvancedRecyclerAdapter) adapter).setEditable(true);
            }
        } else {
            editPlaylistButton.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            ((MusicAdvancedRecyclerAdapter) adapter).setEditable(false);
        }

        // Opens EditPlaylistFragment for the same id. The button is visible only when the
        // MyPlayListTable row was found above.
        editPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) contextRef.get()).pushFragment(EditPlaylistFragment.newInstance(playlistId));
            }
        });

        //loading playlist items
        if (musicList.size() == 0) {
            // With nothing cached, only the spinner shows. Cached tracks show at once, and the
            // request that follows still refreshes them.
            shuffleBtnText.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            musicDetailsLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
            shuffleBtnText.setVisibility(View.VISIBLE);
        }
        // Sent every time the view is built, even with cached tracks. The answer arrives in
        // onSuccess, onNoResults or onConnectionError.
        new ApiGetPlaylistItems(this).execute(playlistId);

        retryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the retry icon back into the spinner and sends the same request, so the
                // delegate callbacks settle the views again.
                loadingView.setVisibility(View.VISIBLE);
                retryIcon.setVisibility(View.GONE);
                new ApiGetPlaylistItems(PlaylistFragment.this).execute(playlistId);
            }
        });

        Box<LikedPlayListIdsTable> likedPlaylistBox = AppController.getInstance().getBoxStore().boxFor(LikedPlayListIdsTable.class);
        // Sets the label when the view is built. Each click looks the row up again for its action,
        // since a successful follow or unfollow changes it.
        final LikedPlayListIdsTable likedPlaylist =
                QueryHelper.findFirstEqual(likedPlaylistBox.query(), LikedPlayListIdsTable_.play_id, playlistId);
        if (likedPlaylist != null) {
            followButton.setText("لغو دنبال کردن");
        } else {
            followButton.setText("دنبال کردن");
        }

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user gets the login screen, and no request is sent.
                if (!sessionManager.isLoggedIn()) {
                    ((MainActivity) contextRef.get()).show_login();
                } else {
                    // The action is "like" when no liked row exists now, otherwise "dislike".
                    String action = "";
                    if (QueryHelper.findFirstEqual(likedPlaylistBox.query(), LikedPlayListIdsTable_.play_id, playlistId) != null) {
                        action = "dislike";
                    } else {
                        action = "like";
                    }

                    // The label is cleared and the small spinner shown until one of the callbacks
                    // below puts a label back.
                    followButton.setText("");
                    followLoading.setVisibility(View.VISIBLE);

                    final String finalAction = action;
                    new ApiLikePlaylist(new ApiLikePlaylist.LikeApiDelegate() {
                        @Override
                        public void onConnectionError() {
                            // A failure restores the label that matched the state before the
                            // click, so a failed dislike keeps the followed label.
                            followLoading.setVisibility(View.GONE);
                            if (finalAction.equals("dislike")) {
                                followButton.setText("لغو دنبال کردن");
                            } else {
                                followButton.setText("دنبال کردن");
                            }
                            Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onInvalidToken() {
                            // Restores the label as after a connection error, then logs out and
                            // opens the login screen without touching the liked table.
                            followLoading.setVisibility(View.GONE);
                            if (finalAction.equals("dislike")) {
                                followButton.setText("لغو دنبال کردن");
                            } else {
                                followButton.setText("دنبال کردن");
                            }
                            sessionManager.logOutUser();
                            ((MainActivity)contextRef.get()).show_login();
                        }

                        @Override
                        public void onSuccess() {
                            // Reads the liked row again before changing it. A like with no row
                            // inserts one and switches to the followed label. In any other case
                            // where a row exists it is removed and the label reset, and a dislike
                            // with no row changes nothing.
                            followLoading.setVisibility(View.GONE);
                            final Box<LikedPlayListIdsTable> likedBox = AppController.getInstance().getBoxStore().boxFor(LikedPlayListIdsTable.class);
                            LikedPlayListIdsTable likedPlaylistIdsTable =
                                    QueryHelper.findFirstEqual(likedBox.query(), LikedPlayListIdsTable_.play_id, playlistId);
                            if (finalAction.equals("like") && likedPlaylistIdsTable == null) {
                                likedBox.put(new LikedPlayListIdsTable(playlistId));
                                followButton.setText("لغو دنبال کردن");
                            } else if(likedPlaylistIdsTable != null) {
                                likedBox.remove(likedPlaylistIdsTable);
                                followButton.setText("دنبال کردن");
                            }
                        }
                    }).execute(playlistId,action);
                }
            }
        });

        return view;
    }

    /**
     * Uses the same view state as onConnectionError, so an empty server answer also offers a
     * retry.
     */
    @Override
    public void onNoResults() {
        shuffleBtnText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        retryIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the receiver only runs while the fragment is in the foreground.
        if (receiverRegistered) {
            contextRef.get().unregisterReceiver(playerReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on the context held by contextRef and only for PlayerService.CUSTOM_INTENT
        // broadcasts.
        contextRef.get().registerReceiver(playerReceiver, new IntentFilter(PlayerService.CUSTOM_INTENT));
        receiverRegistered = true;
    }

    /**
     * Listens to player broadcasts so the rows can be redrawn while something plays.
     */
    public BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws only when the intent carries notify set to true and the inherited resumed
            // flag is set. Any other broadcast is ignored.
            if (intent != null && intent.getAction() != null && intent.getAction().equals(PlayerService.CUSTOM_INTENT)) {
                boolean notify = intent.getBooleanExtra("notify", false);
                if (notify) {
                    if (resumed) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }
    };

    /**
     * Shows the details layout only when tracks arrived. An empty answer still hides the spinner
     * and shows the shuffle label, although the shuffle click then does nothing.
     */
    @Override
    public void onSuccess(List<MusicTable> musicTables) {
        if (musicTables.size() > 0) {
            musicDetailsLayout.setVisibility(View.VISIBLE);
        }
        // The list is refilled in place. The field keeps pointing at the same object that was
        // given to the adapter's constructor and to setMusicListItems.
        musicList.clear();
        musicList.addAll(musicTables);
        adapter.notifyDataSetChanged();

        loadingView.setVisibility(View.GONE);
        shuffleBtnText.setVisibility(View.VISIBLE);
    }
}
