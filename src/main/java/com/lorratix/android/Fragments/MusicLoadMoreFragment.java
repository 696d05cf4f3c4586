/*
 * Shows a two-column grid of tracks and music videos for one post id, fetched from
 * ApiGetArtistDetail page by page with the "musics" kind. onCreate reads the id and title and
 * builds the list and adapter. onCreateView starts the first request when the list is empty, and
 * the scroll listener asks for the next page as the end of the list comes near. The delegate
 * callbacks onSuccess and onConnectionError append results or step the page back, and they clear
 * the loading flag, which together with noMoreData decides whether scrolling may send another
 * request. A receiver registered between onResume and onPause redraws the grid when the player
 * service broadcasts a notify flag.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Activities.PlayerActivity;
import com.lorratix.android.Adapter.MusicRecyclerAdapter;
import com.lorratix.android.Api.ApiGetArtistDetail;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.R;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.Utils.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class MusicLoadMoreFragment extends BaseFragment implements ApiGetArtistDetail.GetArtistDetailDelegate {

    public static String TAG = MusicLoadMoreFragment.class.getSimpleName() ;
    /**
     * page is the 1-based page last asked for. visibleThreshold is how close to the end, in items,
     * the last visible position may get before the next page is fetched. postId comes from the
     * arguments.
     */
    public int page = 1, visibleThreshold =16,postId;
    public int lastVisiblePosition, totalItemCount ;
    /**
     * True from the moment a scroll request is sent until either callback arrives, so further
     * scrolling in between sends no second request.
     */
    public boolean loading = false;
    /**
     * Only ever set to true in this class, so once a short page arrives, scroll loading stops for
     * the rest of the fragment's life.
     */
    public boolean noMoreData = false ;
    public RecyclerView recyclerView ;
    public List<MusicTable> musics ;
    public MusicRecyclerAdapter adapter ;
    public ProgressBar loadMoreProgress ;
    public FrameLayout loadingLayout,retryLayout ;
    public String title ;
    /**
     * Lets onPause unregister the receiver only when onResume has registered it.
     */
    public boolean receiverRegistered = false ;
    /**
     * Stores the id and title under the "postid" and "title" keys that onCreate reads back; a
     * missing id becomes 0 there.
     */
    public static MusicLoadMoreFragment newInstance(int postId, String title) {

        Bundle args = new Bundle();
        args.putInt("postid",postId);
        args.putString("title",title);
        MusicLoadMoreFragment fragment = new MusicLoadMoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            postId=getArguments().getInt("postid",0) ;
            title = getArguments().getString("title") ;
        }
        // Built here rather than in onCreateView, so they outlast the view. The adapter reads the
        // same list object that onSuccess appends to.
        musics=new ArrayList<>() ;
        adapter=new MusicRecyclerAdapter(contextRef,musics,MusicRecyclerAdapter.VIEW_TYPE_TILE) ;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.vitrin_pages_fragment, container, false) ;
        v.setTag(TAG);

        final View backbtn = v.findViewById(R.id.backbtn) ;
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        TextView titleView = v.findViewById(R.id.title) ;
        titleView.setText(title);


        recyclerView = v.findViewById(R.id.musics_recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(contextRef.get(),2, RecyclerView.VERTICAL,false));
        loadMoreProgress= v.findViewById(R.id.loadmore_progress) ;
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        // load the next page when the end of the list comes near
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 32 items loaded and a threshold of 16, a request fires once the
                // last visible position reaches 16, since 32 <= 16 + 16.
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (!loading
                        && totalItemCount <= (lastVisiblePosition + visibleThreshold)
                        &&  !noMoreData ) {
                    // page advances before the request, and a failed later page steps it back.
                    // Retry re-sends whatever value page holds, without advancing it.
                    page++;
                    loading = true;
                    loadMoreProgress.setVisibility(View.VISIBLE);
                    // The arguments are the post id, the content kind and the page number; the
                    // reply comes back through onSuccess or onConnectionError.
                    new ApiGetArtistDetail(MusicLoadMoreFragment.this).execute(postId,"musics",page) ;
                }

            }
        });


        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Taps do nothing unless the host is a MainActivity; other types than "track" and
                // "musicvideo" are ignored.
                if(contextRef.get() instanceof  MainActivity) {
                    if (musics.get(position).type.equals("track")) {
                        ((MainActivity)contextRef.get()).setMusicListItems(musics);
                        ((MainActivity)contextRef.get()).play_music(musics.get(position).music_id,true,false);
                        adapter.notifyDataSetChanged();
                    } else if (musics.get(position).type.equals("musicvideo")) {
                        // A music video first sends a pause broadcast on the player service's
                        // action, then opens PlayerActivity with the music id.
                        Intent pauseBroadIntent = new Intent();
                        pauseBroadIntent.setAction(PlayerService.CUSTOM_INTENT);
                        pauseBroadIntent.putExtra("pause",true) ;
                        contextRef.get().sendBroadcast(pauseBroadIntent);
                        startActivity(new Intent(contextRef.get(), PlayerActivity.class).putExtra("music_id",musics.get(position).music_id));
                    }
                }
            }
        });


        loadingLayout = v.findViewById(R.id.laoding_layout) ;
        retryLayout = v.findViewById(R.id.retry_layout) ;
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry panel is shown only when nothing has loaded yet, so tapping it swaps
                // in the full-screen loading panel instead.
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                new ApiGetArtistDetail(MusicLoadMoreFragment.this).execute(postId,"musics",page) ;
            }
        });

        // The first load uses the full-screen loading layout; later pages use the small
        // loadMoreProgress instead. It runs only while the list is empty, so a re-created view
        // keeps the pages already loaded.
        if(musics.size()==0) {
            loadingLayout.setVisibility(View.VISIBLE);
            new ApiGetArtistDetail(this).execute(postId,"musics",page) ;
        }
        return  v ;

    }

    @Override
    public void onPause() {
        super.onPause();
        if(receiverRegistered) {
            contextRef.get().unregisterReceiver(receiver);
            receiverRegistered=false ;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and paired with the unregister in onPause, so the grid is
        // only redrawn while the screen is in front.
        contextRef.get().registerReceiver(receiver,
                new IntentFilter(PlayerService.CUSTOM_INTENT));
        receiverRegistered=true ;
    }

    @Override
    public void onSuccess(List<MusicTable> musics, List<MusicTable> albums) {
        // Cleared before the context check, so a later scroll can still send a request even if
        // this result is dropped.
        loading = false ;
        // A result that arrives while the fragment is not resumed (another screen or window on
        // top) is kept too, so it shows on return; it is dropped only once the activity is gone.
        if(contextRef.get()!=null) {
            // A page with fewer than 32 items is treated as the last one. For example, 20 items
            // sets noMoreData and stops scroll loading.
            if (musics.size() < 32)
                    noMoreData = true;
                // Appends rather than replaces, so each page extends the grid. Views are touched
                // only inside runOnUiThread.
                this.musics.addAll(musics);
                ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        loadMoreProgress.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
    }

    @Override
    public void onConnectionError() {
        // The full-screen panels change only while the fragment is resumed. The retry panel
        // appears only when nothing has loaded yet; a failed later page relies on the page
        // step-back below and the next scroll.
        if(resumed)
            loadingLayout.setVisibility(View.GONE);
        loadMoreProgress.setVisibility(View.GONE);
        if(resumed)
            if (musics.size() == 0)
                retryLayout.setVisibility(View.VISIBLE);

        // A failed later page is stepped back, so the next scroll asks for it again.
        if(page>1)
            page--;
        loading = false ;
    }

    /**
     * Redraws the grid when a player broadcast carries notify=true, and only while resumed. The
     * pause broadcast this fragment sends has no such extra, so it is ignored here.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!= null && intent.getAction()!= null &&
                    intent.getAction().equals(PlayerService.CUSTOM_INTENT)
                    && intent.getBooleanExtra("notify", false) && resumed){
                adapter.notifyDataSetChanged();
            }
        }
    } ;

}
