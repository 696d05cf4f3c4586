/*
 * Shows an artist page with a header taken from the fragment arguments, a follow toggle, and track
 * and album lists loaded from the server. newInstance packs the arguments, and onCreate unpacks
 * them and sets the follow state from whether a local ArtistsTable row exists. onCreateView binds
 * the views and wires the clicks, then either starts ApiGetArtistDetail or reuses lists kept from
 * an earlier view. Results come back through onSuccess or onConnectionError, which both post to
 * the UI thread. Playback is handed to MainActivity, and a receiver registered between onResume
 * and onPause refreshes the track list when the player broadcasts a change.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Activities.PlayerActivity;
import com.lorratix.android.Adapter.AlbumRecyclerAdapter;
import com.lorratix.android.Adapter.MusicRecyclerAdapter;
import com.lorratix.android.Api.ApiGetArtistDetail;
import com.lorratix.android.Api.ApiToggleFollow;
import com.lorratix.android.Entities.ArtistsTable;
import com.lorratix.android.Entities.ArtistsTable_;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.R;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.Utils.ItemClickSupport;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

import unnamed.QueryHelper;

public class ArtistFragment extends BaseFragment implements ApiGetArtistDetail.GetArtistDetailDelegate {
    /**
     * Also set as the root view's tag in onCreateView.
     */
    public static String TAG = ArtistFragment.class.getSimpleName();
    public AVLoadingIndicatorView followLoading;
    public String artistName;
    public String artistDescription;
    /**
     * Held as text because it comes from the arguments; the follow handler parses it to add or
     * subtract one.
     */
    public String followersCount;
    public String artistImage;
    public int artistId;
    /**
     * Artist details, the shuffle pool and the "more" screens are keyed by this id, while
     * following and the local ArtistsTable row use artistId.
     */
    public int artistParentId;
    public RelativeLayout musicDetailsLayout, albumsDetailsLayout;
    public TextView musicMoreBtn;
    public TextView albumMoreBtn;
    public AlbumRecyclerAdapter albumAdapter;
    public List<MusicTable> albumList;
    public AVLoadingIndicatorView loadingView;
    public RecyclerView musicsRecycler;
    public RecyclerView albumsRecycler;
    public MusicRecyclerAdapter musicAdapter;
    public List<MusicTable> musicList;
    public ImageView retryIcon;
    public TextView shuffleBtnText;
    public AutofitTextView followBtn;
    /**
     * Set in onCreate from the local database and flipped only after a successful follow toggle,
     * so it also selects the button label.
     */
    public boolean isFollowing = false;
    /**
     * Lets onPause unregister customReceiver only after onResume has registered it, avoiding a
     * second unregister.
     */
    public boolean isReceiverRegistered = false;

    /**
     * Every value goes into the argument bundle under the keys that onCreate reads back, so the
     * fragment rebuilds the same state when the system recreates it.
     */
    public static ArtistFragment newInstance(int artistId, int artistParentId, String artistName, String artistDesc, String artistFollowers, String artistImage,boolean is_following) {
        Bundle args = new Bundle();
        args.putString("artist_name", artistName);
        args.putString("artist_description", artistDesc);
        args.putString("artist_follwers", artistFollowers);
        args.putString("artist_image", artistImage);
        args.putInt("artist_id", artistId);
        args.putInt("artist_p_id", artistParentId);
        ArtistFragment fragment = new ArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Called by ApiGetArtistDetail when the request fails; the UI work is posted to the main
     * thread because the callback may arrive elsewhere.
     */
    @Override
    public void onConnectionError() {
        ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Swaps the spinner for the retry icon, whose click listener sends the same
                // request again.
                shuffleBtnText.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                retryIcon.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the artist fields keep their Java defaults of null or 0.
        if (getArguments() != null) {
            artistName = getArguments().getString("artist_name", "");
            artistDescription = getArguments().getString("artist_description", "");
            followersCount = getArguments().getString("artist_follwers", "");
            artistImage = getArguments().getString("artist_image", "");
            artistId = getArguments().getInt("artist_id", 0);
            artistParentId = getArguments().getInt("artist_p_id", 0);

            // A local row for this artist id means the user follows it; the row is added or
            // removed only by the follow button's success callback.
            ArtistsTable artistExisted = QueryHelper.findFirstEqual(QueryHelper.boxFor(ArtistsTable.class), ArtistsTable_.artist_id, artistId);
            if (artistExisted != null) {
                isFollowing = true;
            } else {
                isFollowing = false;
            }
        }
        // The lists are created here rather than in onCreateView, so they survive when the view is
        // destroyed and rebuilt, for example on returning from the back stack, and the adapters
        // are handed the same instances.
        musicList = new ArrayList<>();
        albumList = new ArrayList<>();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.artist_fragment, container, false);
        v.setTag(TAG);

        /* Text views and image views */
        TextView artistNameTxt = (TextView) v.findViewById(R.id.artist_name);
        TextView artistDescTxt = (TextView) v.findViewById(R.id.artist_description);
        TextView artistFollowersTxt = (TextView) v.findViewById(R.id.follower_count_txt);
        CircularImageView artistImageView = (CircularImageView) v.findViewById(R.id.avatar);
        followLoading = (AVLoadingIndicatorView) v.findViewById(R.id.follow_loading);
        followBtn = (AutofitTextView) v.findViewById(R.id.follow_btn);
        musicMoreBtn = (TextView) v.findViewById(R.id.music_more_btn);
        albumMoreBtn = (TextView) v.findViewById(R.id.album_more_btn);
        musicDetailsLayout = (RelativeLayout) v.findViewById(R.id.music_details_layout);
        albumsDetailsLayout = (RelativeLayout) v.findViewById(R.id.albums_details_layout);
        retryIcon = (ImageView) v.findViewById(R.id.retry_icon);
        loadingView = (AVLoadingIndicatorView) v.findViewById(R.id.loading_view);
        shuffleBtnText = (TextView) v.findViewById(R.id.shuffle_btn_text);
        // Argument strings default to "", so an artist without an image URL keeps the layout's
        // placeholder.
        if (!artistImage.equals("")) {
            Glide.with(contextRef.get())
                    .load(artistImage)
                    .into(artistImageView);
        }

        artistNameTxt.setText(artistName);
        artistDescTxt.setText(artistDescription);
        // The count is passed through func.FarsiNum before the label is appended; the follow
        // callback rewrites this text the same way.
        artistFollowersTxt.setText(func.FarsiNum(followersCount) + " دنبال کننده");
        if (isFollowing) {
            followBtn.setText("لغو دنبال کردن");
        } else {
            followBtn.setText("دنبال کردن");
        }


        /*
        Buttons click events
         */

        v.findViewById(R.id.shuffle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until tracks have loaded or when not hosted by MainActivity.
                if (musicList.size() > 0 && contextRef.get() instanceof MainActivity) {
                    // Turns on shuffle in the session before playback starts, so the player
                    // continues in random order from the first track.
                    sessionManager.setShuffle(true);
                    int min = 0;
                    int max = musicList.size() - 1;
                    Random r = new Random();
                    // nextInt(max - min + 1) + min gives 0..size-1; with 5 tracks, max is 4 and
                    // nextInt(5) returns 0 to 4, so every index is valid.
                    int randomIndex = r.nextInt((max - min) + 1) + min;
                    ((MainActivity) contextRef.get()).setMusicListItems(musicList);
                    ((MainActivity) contextRef.get()).play_music(musicList.get(randomIndex).music_id, true, false);
                    // Lets the rows redraw, for example to mark the track now playing.
                    musicAdapter.notifyDataSetChanged();
                    Bundle bundle = new Bundle();
                    FirebaseAnalytics.getInstance(contextRef.get()).logEvent("artist_shuffle_btn_clicked", bundle);
                }

            }
        });
        // A logged-out user gets the login dialog and no request; a logged-in user sends the
        // current follow state so the server can flip it.
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sessionManager.isLoggedIn()) {
                    /* Show login dialog */
                    ((MainActivity) contextRef.get()).show_login();
                } else {
                    // Taps while a toggle is running are ignored, so each request starts from the
                    // state the previous one left.
                    if (followLoading.getVisibility() == View.VISIBLE)
                        return;
                    // The spinner is the busy marker checked above, and the label is cleared while
                    // it spins; each callback except onInvalidToken sets a label again.
                    followLoading.setVisibility(View.VISIBLE);
                    followBtn.setText("");
                    /* User is logged in, send api request to toggle follow status */
                    ApiToggleFollow apiToggleFollow = new ApiToggleFollow(new ApiToggleFollow.FollowApiDelegate() {
                        @Override
                        public void onSuccess() {
                            // The event is logged for both follow and unfollow under the same
                            // name, with the artist name as item_name.
                            Bundle bundle = new Bundle();
                            bundle.putString("item_name", artistName);
                            FirebaseAnalytics.getInstance(contextRef.get()).logEvent("follow_artist", bundle);
                            followLoading.setVisibility(View.GONE);
                            // isFollowing still holds the state before the request, so true here
                            // means the server has just unfollowed.
                            if (isFollowing) {//unfollow artist
                                isFollowing = false;
                                followBtn.setText("دنبال کردن");
                                // A count that is not a plain integer, such as an empty string,
                                // throws, is caught and printed, and leaves the label and
                                // followersCount as they were.
                                try {
                                    int followNumber = Integer.parseInt(followersCount);
                                    artistFollowersTxt.setText(func.FarsiNum((followNumber - 1) + "") + " دنبال کننده");
                                    followersCount = (followNumber - 1) + "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                /* Remove artist from local database if it is stored there */
                                ArtistsTable artistExisted = QueryHelper.findFirstEqual(QueryHelper.boxFor(ArtistsTable.class), ArtistsTable_.artist_id, artistId);
                                if (artistExisted != null) {
                                    AppController.getInstance().getBoxStore().boxFor(ArtistsTable.class).remove(artistExisted);
                                }
                            } else {
                                /* User wants to follow artist */
                                isFollowing = true;
                                followBtn.setText("لغو دنبال کردن");
                                try {
                                    // For example, "41" becomes 42, and both the label and
                                    // followersCount are updated, so the next toggle starts from
                                    // 42.
                                    int followNumber = Integer.parseInt(followersCount);
                                    artistFollowersTxt.setText(func.FarsiNum((followNumber + 1) + "") + " دنبال کننده");
                                    followersCount = (followNumber + 1) + "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                /* Add artist to local database */
                                ArtistsTable newArtist = new ArtistsTable(artistId, artistParentId, artistName, "", "", "", artistImage, artistDescription, followersCount, "", true);
                                ArtistsTable artistExisted = QueryHelper.findFirstEqual(QueryHelper.boxFor(ArtistsTable.class), ArtistsTable_.artist_id, artistId);
                                // Checked first so that a repeated success cannot store a second
                                // row for the same artist.
                                if (artistExisted == null) {
                                    AppController.getInstance().getBoxStore().boxFor(ArtistsTable.class).put(newArtist);
                                }

                            }

                        }

                        @Override
                        public void onConnectionError() {
                            followLoading.setVisibility(View.GONE);
                            // The request failed, so isFollowing was not changed and the label is
                            // restored to match the old state.
                            if (!isFollowing) {
                                followBtn.setText("دنبال کردن");
                            } else {
                                followBtn.setText("لغو دنبال کردن");
                            }
                            Toast.makeText(contextRef.get(), "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError() {
                            // Same restore as for a connection error, but with a generic error
                            // toast.
                            followLoading.setVisibility(View.GONE);
                            if (!isFollowing) {
                                followBtn.setText("دنبال کردن");
                            } else {
                                followBtn.setText("لغو دنبال کردن");
                            }
                            Toast.makeText(contextRef.get(), "خطا!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onInvalidToken() {
                            // An invalid token ends the session before the login dialog opens.
                            sessionManager.logOutUser();
                            /* Show login dialog */
                            ((MainActivity) contextRef.get()).show_login();
                        }
                    });
                    // Sends the state before the toggle; onSuccess then reads the same flag to
                    // know which way the change went.
                    apiToggleFollow.execute(artistId, isFollowing);
                }
            }
        });

        v.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        /////////////////////
        //setting up musics recylcer
        /////////////////////
        musicsRecycler = v.findViewById(R.id.musics_recycler);
        // Nested scrolling is turned off so the list scrolls with the outer page instead of on its
        // own.
        musicsRecycler.setNestedScrollingEnabled(false);
        musicsRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets the same musicList instance that onSuccess later fills, so
        // notifyDataSetChanged is enough to show new rows.
        musicAdapter = new MusicRecyclerAdapter(contextRef, musicList, MusicRecyclerAdapter.VIEW_TYPE_ROW);
        musicsRecycler.setAdapter(musicAdapter);
        ItemClickSupport.addTo(musicsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                if (contextRef.get() instanceof MainActivity) {
                    Bundle bundle = new Bundle();
                    FirebaseAnalytics.getInstance(contextRef.get()).logEvent("play_from_artist_page", bundle);

                    // Tracks play in the app player with the whole artist list as the queue; music
                    // videos pause that player and open PlayerActivity. Any other type is ignored.
                    if (musicList.get(position).type.equals("track")) {
                        ((MainActivity) contextRef.get()).setMusicListItems(musicList);
                        ((MainActivity) contextRef.get()).play_music(musicList.get(position).music_id, true, false);
                        musicAdapter.notifyDataSetChanged();
                    } else if (musicList.get(position).type.equals("musicvideo")) {
                        Intent intent = new Intent();
                        // Sent on the same action customReceiver listens for, with the pause extra
                        // telling the player service to stop audio before the video opens.
                        intent.setAction(PlayerService.CUSTOM_INTENT);
                        intent.putExtra("pause", true);
                        contextRef.get().sendBroadcast(intent);
                        startActivity(new Intent(contextRef.get(), PlayerActivity.class).putExtra("music_id", musicList.get(position).music_id));
                    }
                }
            }
        });

        /////////////////////
        //setting up albums recylcer
        /////////////////////
        albumsRecycler = v.findViewById(R.id.albums_recycler);
        // Laid out the same way as the track list, with nested scrolling off.
        albumsRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false));
        albumsRecycler.setNestedScrollingEnabled(false);
        albumAdapter = new AlbumRecyclerAdapter(contextRef, albumList);
        albumsRecycler.setAdapter(albumAdapter);
        ItemClickSupport.addTo(albumsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Albums come in as MusicTable rows, and the row's music_id is passed to
                // AlbumFragment as the album id.
                if (contextRef.get() instanceof MainActivity) {
                    ((MainActivity) contextRef.get()).pushFragment(AlbumFragment.newInstance(albumList.get(position).music_id));
                }
            }
        });


        // Both lists empty means the data was never loaded or the last load returned nothing, so
        // the request is sent; otherwise the kept lists are shown again without a network call.
        if (musicList.size() == 0 && albumList.size() == 0) {
            /* Fetch artist data from internet */
            shuffleBtnText.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            ApiGetArtistDetail apiGetArtistDetail = new ApiGetArtistDetail(ArtistFragment.this);
            // The request is keyed by artistParentId; "" and 0 are passed as the call's remaining
            // arguments.
            apiGetArtistDetail.execute(artistParentId, "", 0);
        } else {
            if (musicList.size() > 0) {
                musicDetailsLayout.setVisibility(View.VISIBLE);
                // The "more" link shows only when exactly 12 items are held; 11 or 13 hide it. The
                // same rule is used in onSuccess.
                if (musicList.size() == 12) {
                    musicMoreBtn.setVisibility(View.VISIBLE);
                } else {
                    musicMoreBtn.setVisibility(View.GONE);
                }
            }
            if (albumList.size() > 0) {
                albumsDetailsLayout.setVisibility(View.VISIBLE);
                if (albumList.size() == 12) {
                    albumMoreBtn.setVisibility(View.VISIBLE);
                } else {
                    albumMoreBtn.setVisibility(View.GONE);
                }
            }
        }


        // Resends the same request, showing the spinner again in place of the icon.
        retryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingView.setVisibility(View.VISIBLE);
                retryIcon.setVisibility(View.GONE);
                ApiGetArtistDetail apiGetArtistDetail = new ApiGetArtistDetail(ArtistFragment.this);
                apiGetArtistDetail.execute(artistParentId, "", 0);
            }
        });

        // The full-list screens use artistParentId, like the detail request, and get a title built
        // from the artist name.
        musicMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).pushFragment(MusicLoadMoreFragment.newInstance(artistParentId, "تمام آهنگ های " + artistName));
            }
        });

        albumMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).pushFragment(AlbumLoadMoreFragment.newInstance(artistParentId, "تمام البوم های " + artistName));
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering only when the flag is set avoids the IllegalArgumentException thrown for a
        // receiver that is not registered.
        if(isReceiverRegistered) {
            contextRef.get().unregisterReceiver(customReceiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and removed on each pause, so player broadcasts are heard only
        // while the page is in front.
        contextRef.get().registerReceiver(customReceiver, new IntentFilter(PlayerService.CUSTOM_INTENT));
        isReceiverRegistered = true;
    }

    /**
     * Listens on the player service's custom action. Only messages with notify true cause a
     * redraw, and only while resumed is set, so pause commands sent on the same action are ignored
     * here.
     */
    public BroadcastReceiver customReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(PlayerService.CUSTOM_INTENT)) {
                    boolean notify = intent.getBooleanExtra("notify", false);
                    if(notify) {
                        if(resumed){
                            musicAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    /**
     * Posted to the UI thread because the adapters and views may only be changed on the main
     * thread.
     */
    @Override
    public void onSuccess(List<MusicTable> musics, List<MusicTable> albums) {
        ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A section stays hidden when its list comes back empty, so an artist with only
                // albums shows no track section.
                if (musics.size() > 0) {
                    musicDetailsLayout.setVisibility(View.VISIBLE);
                    if (musics.size() == 12) {
                        musicMoreBtn.setVisibility(View.VISIBLE);
                    } else {
                        musicMoreBtn.setVisibility(View.GONE);
                    }
                }
                if (albums.size() > 0) {
                    albumsDetailsLayout.setVisibility(View.VISIBLE);
                    if (albums.size() == 12) {
                        albumMoreBtn.setVisibility(View.VISIBLE);
                    } else {
                        albumMoreBtn.setVisibility(View.GONE);
                    }
                }

                // The results are appended, not swapped in; the request is only sent while both
                // lists are empty, so a first load holds just this response.
                musicList.addAll(musics);
                musicAdapter.notifyDataSetChanged();
                albumList.addAll(albums);
                albumAdapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                // The shuffle button text comes back only after data arrives, matching the check
                // in the shuffle click that the track list is not empty.
                shuffleBtnText.setVisibility(View.VISIBLE);
            }
        });

    }
}
