/*
 * Shows a two-column grid of music items for one category, filter and order, loaded 32 at a time
 * through ApiGetVitrinPages and grown as the user scrolls. The fragment is the request's delegate:
 * onSuccess appends to musicList, the list the adapter shows, while onNoData and onConnectionError
 * end the load and may show the retry layout. The fields page, isLoading and noMoreData are shared
 * by the scroll listener, the retry button, the callbacks and onPause, and together they allow one
 * page request at a time. A broadcast receiver, registered in onResume and removed in onPause,
 * refreshes the grid when the player service reports a change.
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
import com.lorratix.android.Api.ApiGetVitrinPages;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.R;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.Utils.ItemClickSupport;
import com.lorratix.android.app.AppController;

import java.util.ArrayList;
import java.util.List;

public class VitrinPagesFragment extends BaseFragment implements ApiGetVitrinPages.GetMusicDelegate {
    public static String TAG = VitrinPagesFragment.class.getSimpleName();
    public RecyclerView recyclerView;
    public MusicRecyclerAdapter adapter;
    public String title;
    public List<MusicTable> musicList;
    public String order;
    public String category;
    public String filter;
    public FrameLayout loadingLayout;
    public FrameLayout retryLayout;
    public ProgressBar loadMoreProgress;
    /**
     * Number of the page last requested, starting at 1.
     */
    public int page = 1;
    public int lastVisiblePosition;
    public int itemCount;
    /**
     * With 32 items per page, a new request starts once the last visible item is 16 or fewer from
     * the end.
     */
    public int prefetchThreshold = 16;
    public boolean isLoading = false;
    public boolean noMoreData = false;

    /**
     * Keeps onPause from unregistering a receiver that was never registered.
     */
    public boolean isReceiverRegistered=false;
    /**
     * Refreshes the grid only for a PlayerService.CUSTOM_INTENT broadcast whose "notify" extra is
     * true, and only while resumed is set.
     */
    public BroadcastReceiver playerReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null && intent.getAction().equals(PlayerService.CUSTOM_INTENT) && intent.getBooleanExtra("notify",false) && resumed) {
                adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * The four values travel in the arguments bundle, and onCreate reads them back from it.
     */
    public static VitrinPagesFragment newInstance(String category,String filter,String order,String title) {
        Bundle bundle = new Bundle();
        bundle.putString("category",category);
        bundle.putString("filter",filter);
        bundle.putString("order",order);
        bundle.putString("title",title);
        VitrinPagesFragment fragment = new VitrinPagesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onConnectionError() {
        // The layouts are shown or hidden only while resumed is set. The retry layout appears only
        // when no items are held, so a failure on a later page only hides the footer spinner.
        if(resumed) loadingLayout.setVisibility(View.GONE);
        loadMoreProgress.setVisibility(View.GONE);
        if(resumed && musicList.size() == 0) retryLayout.setVisibility(View.VISIBLE);
        // A failed later page is stepped back, so the next scroll asks for it again.
        if(page > 1) page--;
        isLoading = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString("category");
            order = getArguments().getString("order");
            filter = getArguments().getString("filter");
            title = getArguments().getString("title");
        }
        musicList = new ArrayList<>();
        // The list and adapter are made here, not in onCreateView, so the items already loaded
        // stay with the fragment when its view is rebuilt. onSuccess adds to this same list.
        adapter = new MusicRecyclerAdapter(contextRef,musicList,MusicRecyclerAdapter.VIEW_TYPE_TILE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.vitrin_pages_fragment, container, false);
        parent.setTag(TAG);

        parent.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });
        ((TextView) parent.findViewById(R.id.title)).setText(title);

        recyclerView = parent.findViewById(R.id.musics_recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(contextRef.get(),2, GridLayoutManager.VERTICAL,false));
        loadMoreProgress = parent.findViewById(R.id.loadmore_progress);
        // Kept as a final local so the scroll listener can read counts from it.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = layoutManager.getItemCount();
                // Example: with 32 items and item 16 as the last visible one, 32 <= 16 + 16 holds,
                // so page 2 is requested.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Request the next page once the end of the list is within prefetchThreshold items
                if (!isLoading  && (itemCount <= (lastVisiblePosition + prefetchThreshold)) && !noMoreData) {
                    // page is advanced before the request. If the request fails or is cancelled,
                    // it is stepped back and the next scroll asks for this page again.
                    page++;
                    isLoading = true;
                    loadMoreProgress.setVisibility(View.VISIBLE);
                    new ApiGetVitrinPages(VitrinPagesFragment.this).execute(order,"",filter, "32",category, page);
                }
            }
        });

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Clicks are ignored unless the host is MainActivity. The item type chooses the
                // action, and other types do nothing.
                if(contextRef.get() instanceof MainActivity){
                    if(musicList.get(position).type.equals("track")) {
                        ((MainActivity) contextRef.get()).setMusicListItems(musicList);
                        ((MainActivity) contextRef.get()).play_music(musicList.get(position).music_id, true, false);
                        adapter.notifyDataSetChanged();

                    }else if(musicList.get(position).type.equals("album")){
                        ((MainActivity) contextRef.get()).pushFragment(AlbumFragment.newInstance(musicList.get(position).music_id));

                    }else if(musicList.get(position).type.equals("musicvideo")) {
                        Intent intent = new Intent();
                        intent.setAction(PlayerService.CUSTOM_INTENT);
                        // The player service is told to pause before PlayerActivity opens the
                        // video.
                        intent.putExtra("pause", true);
                        contextRef.get().sendBroadcast(intent);
                        startActivity(new Intent(contextRef.get(), PlayerActivity.class).putExtra("music_id", musicList.get(position).music_id));
                    }
                }

            }
        });

        loadingLayout = parent.findViewById(R.id.laoding_layout);
        retryLayout = parent.findViewById(R.id.retry_layout);
        // Asks again for the current page. The failure and pause paths have already stepped it
        // back.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                isLoading = true;
                new ApiGetVitrinPages(VitrinPagesFragment.this).execute(order,"",filter, "32",category, page);
            }
        });
        // The first load runs when the view is created with nothing loaded yet, so a re-created
        // view keeps the pages already held. isLoading keeps the scroll listener from asking for
        // the next page meanwhile.
        if(musicList.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            isLoading = true;
            new ApiGetVitrinPages(VitrinPagesFragment.this).execute(order,"",filter, "32",category, page);
        }
        return parent;
    }

    @Override
    public void onNoData() {
        isLoading = false;
        // Stops the scroll listener from asking for more pages until onPause clears the flag.
        noMoreData = true;
        if(resumed) loadingLayout.setVisibility(View.GONE);
        loadMoreProgress.setVisibility(View.GONE);
        // Retry is offered only when there are still no items to show.
        if(musicList.size() == 0 && resumed) retryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isReceiverRegistered) {
            contextRef.get().unregisterReceiver(playerReceiver);
            isReceiverRegistered =false;
        }

        // Pending page requests are cancelled, so the flags are reset. Without that, isLoading
        // would stay true and block further loads after resume. A later page cancelled here is
        // stepped back, so the next scroll asks for it again.
        AppController.getInstance().cancelPendingRequests(ApiGetVitrinPages.class.getName());
        loadMoreProgress.setVisibility(View.GONE);
        noMoreData = false;
        if(isLoading && page > 1) page--;
        isLoading = false;
        // With nothing loaded, the retry layout takes the place of the cancelled first load.
        if(musicList.size() == 0){
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        contextRef.get().registerReceiver(playerReceiver,new IntentFilter(PlayerService.CUSTOM_INTENT));
        isReceiverRegistered = true;
    }

    @Override
    public void onSuccess(List<MusicTable> list) {
        isLoading = false;
        // Results that arrive while resumed is false are dropped, though isLoading is still
        // cleared.
        if(resumed) {
            // A short page means the end has been reached. For example, 20 items stops further
            // loads, while exactly 32 allows one more request, which may end in onNoData.
            if(list.size() < 32) noMoreData = true;
            musicList.addAll(list);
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
}
