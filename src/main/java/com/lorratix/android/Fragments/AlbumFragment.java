/*
 * Shows one album. onCreate finds the album record for the id given to newInstance and turns its
 * comma-separated track ids into a list of MusicTable rows. onCreateView binds the title, cover,
 * share, back, shuffle and row clicks to that list. Playback goes through MainActivity, which gets
 * the whole list as its queue before the chosen track id is played. Between onResume and onPause a
 * broadcast receiver redraws the rows when the player service sends an update flagged "notify".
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Adapter.MusicRecyclerAdapter;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.MusicTable_;
import com.lorratix.android.R;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.Utils.ItemClickSupport;
import com.lorratix.android.app.AppController;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.QueryHelper;

public class AlbumFragment extends BaseFragment {
    public static String TAG = AlbumFragment.class.getSimpleName();

    public List<MusicTable> tracks;

    public MusicTable album;
    public CircularImageView avatarView;

    public RecyclerView musicRecycler;
    public MusicRecyclerAdapter adapter;

    public int albumId = 0;

    /**
     * Tracks whether the receiver is currently registered, so onPause unregisters it at most once
     * per resume. Android throws IllegalArgumentException when unregistering a receiver that is
     * not registered.
     */
    public boolean receiverRegistered = false;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reacts only to the player service's action when the "notify" extra is true, and only
            // while the fragment is resumed.
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals(PlayerService.CUSTOM_INTENT) && intent.getBooleanExtra("notify", false)) {
                if (resumed)
                    adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * The id is stored under "album_id" and read back in onCreate, which builds the track list
     * from it.
     */
    public static AlbumFragment newInstance(int albumId) {
        Bundle args = new Bundle();
        args.putInt("album_id", albumId);
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tracks = new ArrayList<>();
            albumId = getArguments().getInt("album_id", 0);
            album = QueryHelper.findFirstEqual(QueryHelper.boxFor(MusicTable.class),
                    MusicTable_.music_id, albumId);

            // item_ids holds the album's track ids, comma separated. With no album record the list
            // stays empty.
            String[] split = album != null ? album.item_ids.split(",") : new String[0];
            // Each piece of item_ids needs its own query, and ids with no matching row are
            // dropped. So for "12,30,40" where 30 has no row, tracks holds 12 and 40 in that
            // order.
            for (String rid : split) {
                try {
                    int id = Integer.parseInt(rid);

                    MusicTable track = AppController.getInstance().getBoxStore().boxFor(MusicTable.class).query()
                            .equal(MusicTable_.music_id, id).build().findFirst();

                    if (track != null)
                        tracks.add(track);

                } catch (Exception e) {
                    // A piece that is not an integer, such as the empty middle piece of "12,,40",
                    // throws NumberFormatException. It is caught here, so only that piece is lost
                    // and the loop goes on with the next id.
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_fragment, container, false);
        view.setTag(TAG);

        TextView titleText = view.findViewById(R.id.artist_name);
        avatarView = view.findViewById(R.id.avatar);

        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (album == null)
                    return;

                // The shared text is the album title, a blank line, then the album link.
                String message = album.title + "\n\n" + album.link;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "اپلیکیشن نوا پلیر");
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, "اشتراک از طریق ..."));

                Bundle params = new Bundle();
                if (album != null)
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, album.artist_name);

                FirebaseAnalytics.getInstance(contextRef.get()).logEvent("share_album", params);
            }
        });

        if (album != null) {
            // The cover is requested only for a non-empty URL, and the placeholder shows until
            // Glide finishes loading. With an empty URL the view keeps its layout image.
            if (!album.image_url.equals("")) {
                Glide.with(contextRef.get())
                        .load(album.image_url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.placeholder))
                        .into(avatarView);
            }

            titleText.setText(album.title);
        }

        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        musicRecycler = view.findViewById(R.id.musics_recycler);
        musicRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false);
        musicRecycler.setLayoutManager(layoutManager);

        // The adapter gets the same list instance that onCreate filled, so the rows match the
        // album's tracks.
        adapter = new MusicRecyclerAdapter(contextRef, tracks, MusicRecyclerAdapter.VIEW_TYPE_ROW);
        musicRecycler.setAdapter(adapter);

        ItemClickSupport.addTo(musicRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if (contextRef.get() instanceof MainActivity) {
                    // Only rows whose type is "track" start playback, and other rows ignore the
                    // click. The activity's queue is replaced with the album list before the
                    // clicked id is played. The adapter is then refreshed so the rows are redrawn.
                    if (tracks.get(position).type.equals("track")) {
                        ((MainActivity) contextRef.get()).setMusicListItems(tracks);
                        ((MainActivity) contextRef.get()).play_music(tracks.get(position).music_id, true, false);
                        adapter.notifyDataSetChanged();

                        Bundle params = new Bundle();
                        FirebaseAnalytics.getInstance(contextRef.get()).logEvent("play_from_album", params);
                    }
                }
            }
        });

        view.findViewById(R.id.shuffle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tracks.size() > 0 && contextRef.get() instanceof MainActivity) {
                    // Shuffle mode is stored in the session before playback, then a random track
                    // is picked to start from.
                    sessionManager.setShuffle(true);
                    int min = 0;
                    int max = tracks.size() - 1;
                    // nextInt(max - min + 1) + min gives 0 to size - 1. With 5 tracks, max is 4
                    // and nextInt(5) returns 0 to 4, so every track can be first. The size check
                    // above keeps nextInt from getting a zero bound.
                    int pos = new Random().nextInt((max - min) + 1) + min;

                    ((MainActivity) contextRef.get()).setMusicListItems(tracks);
                    ((MainActivity) contextRef.get()).play_music(tracks.get(pos).music_id, true, false);
                    adapter.notifyDataSetChanged();

                    Bundle params = new Bundle();
                    FirebaseAnalytics.getInstance(contextRef.get()).logEvent("album_shuffle_btn_clicked", params);
                }

            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (receiverRegistered) {
            contextRef.get().unregisterReceiver(receiver);
            receiverRegistered = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered again on every resume, and onPause removes it. The flag is
        // set so that the pause step knows there is something to remove.
        contextRef.get().registerReceiver(receiver, new IntentFilter(PlayerService.CUSTOM_INTENT));
        receiverRegistered = true;
    }
}
