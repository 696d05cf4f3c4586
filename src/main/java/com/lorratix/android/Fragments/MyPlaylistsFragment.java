/*
 * Lists the user's playlists. It shows the copy kept in the local box store at once, then replaces
 * it with the server list from ApiGetUserPlaylists. Rows can be swiped away through a
 * RecyclerViewSwipeManager wrapper. A swipe opens a confirm sheet: No reloads the local list, and
 * Yes calls ApiDeletePlaylist and removes the local row on success or not-found. Tapping a row
 * pushes a PlaylistFragment for its play id. The swipe and touch-guard managers, the wrapped
 * adapter and the recycler are built in onCreateView and released in onDestroyView.
 */
package com.lorratix.android.Fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Adapter.PlaylistAdvancedRecyclerAdapter;
import com.lorratix.android.Api.ApiDeletePlaylist;
import com.lorratix.android.Api.ApiGetUserPlaylists;
import com.lorratix.android.Entities.MyPlayListTable;
import com.lorratix.android.Entities.MyPlayListTable_;
import com.lorratix.android.R;
import com.lorratix.android.Utils.DeletePlaylistSheet;
import com.lorratix.android.app.AppController;

import java.util.ArrayList;
import java.util.List;

import unnamed.QueryHelper;

public class MyPlaylistsFragment extends BaseFragment implements
        ApiGetUserPlaylists.GetUserPlaylistsDelegate {

    public static String TAG = MyPlaylistsFragment.class.getSimpleName() ;
    public RecyclerView recyclerView ;
    public RecyclerView.LayoutManager layoutManager ;
    public RecyclerView.Adapter adapter ;
    /**
     * The recycler holds this swipe wrapper, not the base adapter directly.
     */
    public RecyclerView.Adapter wrappedAdapter ;
    /**
     * Only page 1 is ever requested, since nothing in this class changes it.
     */
    public int page = 1 ;
    public FrameLayout loadingLayout,retryLayout ;
    public LinearLayout noResultsLayout ;
    public ProgressBar loadMoreProgress ;


    /**
     * Backing list shared with the adapter. It is refilled from the local store or the server each
     * time, never appended to.
     */
    public List<MyPlayListTable> playlists;
    public RecyclerViewSwipeManager swipeManager ;
    public RecyclerViewTouchActionGuardManager touchGuardManager ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlists = new ArrayList<>() ;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.my_playlists_fragment, container, false);
        v.setTag(TAG);

        final View backbtn = v.findViewById(R.id.backbtn) ;
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        noResultsLayout = v.findViewById(R.id.nores_layout) ;
        recyclerView = v.findViewById(R.id.musics_recycler);
        layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL,false);
        touchGuardManager = new RecyclerViewTouchActionGuardManager() ;
        // Holds back vertical scrolling while a swipe animation runs.
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);

        swipeManager = new RecyclerViewSwipeManager();
        adapter=new PlaylistAdvancedRecyclerAdapter(contextRef,playlists, new PlaylistAdvancedRecyclerAdapter.EventListener() {
            @Override
            public void onItemRemoved(final String playId) {
                DeletePlaylistSheet deletePlaylistSheet = new DeletePlaylistSheet(contextRef.get(),R.style.MyBigDialogTheme);
                deletePlaylistSheet.setonNoBtnClickedListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // No leaves the store untouched, so reloading from it puts the swiped row
                        // back.
                        playlists.clear();
                        playlists.addAll(AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class).query().build().find());
                        wrappedAdapter.notifyDataSetChanged();
                    }
                });
                deletePlaylistSheet.setonYesBtnClickedListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The local row is removed only after the server answers with success or
                        // not-found; after a connection error it stays.
                        new ApiDeletePlaylist(new ApiDeletePlaylist.DeletePlayListDelegate() {
                            @Override
                            public void onConnectionError() {
                                Toast.makeText(contextRef.get(),"خطا در برقراری ارتباط",Toast.LENGTH_SHORT).show();
                                // The playlist still exists, so the swiped row comes back as on "No".
                                playlists.clear();
                                playlists.addAll(AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class).query().build().find());
                                if (wrappedAdapter != null)
                                    wrappedAdapter.notifyDataSetChanged();

                            }

                            @Override
                            public void onInvalidToken() {
                                // An invalid token logs the user out and opens the login screen.
                                sessionManager.logOutUser();
                                ((MainActivity)contextRef.get()).show_login();

                            }

                            @Override
                            public void onNotFound() {

                                // Not-found means the server no longer has this playlist, so the
                                // local copy is deleted the same way as on success.
                                QueryHelper.queryFor(MyPlayListTable.class).equal(MyPlayListTable_.play_id,Integer.parseInt(playId)).build().remove();

                            }

                            @Override
                            public void onSuccess() {
                                QueryHelper.queryFor(MyPlayListTable.class).equal(MyPlayListTable_.play_id,Integer.parseInt(playId)).build().remove();


                            }
                        }).execute(playId);

                    }
                });
                deletePlaylistSheet.show();


            }

            @Override
            public void onItemViewClicked(int position) {
                ((MainActivity)contextRef.get()).pushFragment(PlaylistFragment.newInstance(playlists.get(position).play_id));
            }
        });
        // The base adapter must be wrapped by the swipe manager before the recycler takes it.
        wrappedAdapter = swipeManager.createWrappedAdapter(adapter);      // wrap for swiping
        final SimpleItemAnimator animator = new SwipeDismissItemAnimator();

        // Disable the change animation in order to make turning back animation of swiped item works properly.
        animator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        recyclerView.setItemAnimator(animator);

        // Both managers hook into this recycler and stay attached until onDestroyView releases
        // them.
        touchGuardManager.attachRecyclerView(recyclerView);
        swipeManager.attachRecyclerView(recyclerView);

        loadMoreProgress = v.findViewById(R.id.loadmore_progress) ;


        //loading view
        loadingLayout = v.findViewById(R.id.laoding_layout) ;

        //retry view
        retryLayout = v.findViewById(R.id.retry_layout) ;
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                new ApiGetUserPlaylists(MyPlaylistsFragment.this).execute(page) ;
            }
        });

        //ui
        playlists.clear();
        // Stored playlists show at once, so the screen is not blank while the request runs. The
        // full-screen loading panel shows only when the store is empty.
        playlists.addAll(AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class).query().build().find());
        adapter.notifyDataSetChanged();
        if(playlists.size()==0)
            loadingLayout.setVisibility(View.VISIBLE);
        else
            loadingLayout.setVisibility(View.GONE);
        // Sent on every view creation; the stored list only fills the screen until this answers.
        new ApiGetUserPlaylists(this).execute(page) ;
        return  v;
    }

    @Override
    public void onDestroyView() {
        // Managers are released first, then the recycler drops its animator and adapter, then the
        // wrapper chain is released, all before super. The fields are nulled so nothing from the
        // old view is kept.
        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        if (touchGuardManager != null) {
            touchGuardManager.release();
            touchGuardManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if(wrappedAdapter != null){
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        adapter = null;
        layoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onSuccess(List<MyPlayListTable> serverPlaylists) {
        // Server results replace the list only while resumed. Otherwise the stored list stays
        // until the next onCreateView asks again.
        if(resumed) {
            this.playlists.clear();
            this.playlists.addAll(serverPlaylists);
            ((MainActivity)contextRef.get()).runOnUiThread(new Runnable() {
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
    public void onNoResults() {
        // An empty server answer deletes every stored playlist, so the local copy matches it.
        AppController.getInstance().getBoxStore().boxFor(MyPlayListTable.class).query().build().remove();
        playlists.clear();
        // The shown rows follow the list at once, also while paused; without a view there is no
        // adapter, and onCreateView fills the list again.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // The full-screen panels change only while resumed.
        if(resumed) {
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // The empty panel appears only if the list is still empty when the runnable
                    // runs.
                    if (playlists.size() == 0)
                        if (resumed)
                            noResultsLayout.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    @Override
    public void onInvalidToken() {
        // An invalid token logs the user out and opens the login screen.
        sessionManager.logOutUser();
        ((MainActivity)contextRef.get()).show_login();
    }

    @Override
    public void onConnectionError() {
        // The retry panel appears only when nothing is on screen. With stored playlists shown, a
        // failed refresh just hides the loading indicators.
        if(resumed) {
            ((MainActivity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    if (resumed)
                        if (playlists.size() == 0)
                            retryLayout.setVisibility(View.VISIBLE);
                }
            });
        }


    }
}
