/*
 * Lists download records from the local DownloadTable box and lets the user resume, cancel or
 * delete them through a bound DownloadService. onStart starts and binds the service, onResume
 * registers a receiver for DownloadService and PlayerService broadcasts, and onPause unbinds and
 * unregisters. Each button action sets actionPending and calls the service. A DownloadService
 * broadcast clears actionPending and calls refreshDownloads, which reloads the box and redraws
 * only when the row count or some row's status has changed. Tapping a track plays it with the
 * downloaded tracks as the queue, and tapping an album opens its page.
 */
package com.lorratix.android.Fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.Adapter.DownloadRecyclerAdapter;
import com.lorratix.android.Entities.DownloadTable;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.MusicTable_;
import com.lorratix.android.Interface.MyDownloadListListener;
import com.lorratix.android.R;
import com.lorratix.android.Services.DownloadService;
import com.lorratix.android.Services.PlayerService;
import com.lorratix.android.Utils.ItemClickSupport;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

import unnamed.QueryHelper;

public class DownloadsFragment extends BaseFragment {
    public static String TAG = DownloadsFragment.class.getSimpleName();
    /**
     * Passed to registerReceiver, so onReceive runs on the looper of the thread that constructed
     * the fragment.
     */
    public final Handler handler=new Handler();
    public Box<DownloadTable> downloadBox;
    public DownloadService downloadService;
    /**
     * Set from the result of bindService and cleared on unbind or disconnection; onPause unbinds
     * only while it is true.
     */
    public boolean serviceBound;
    public boolean receiverRegistered=false;
    /**
     * Allows one service action at a time. It is set when an action is sent and cleared when a
     * DownloadService broadcast arrives, or in onPause, after which no broadcast reaches the
     * fragment.
     */
    public boolean actionPending=false;

    public RecyclerView downloadsRecycler;
    public LinearLayout emptyLayout;

    /**
     * Rows shown by the adapter. After the adapter is built, refreshDownloads changes this list in
     * place and never replaces it.
     */
    public List<DownloadTable> downloads;

    public DownloadRecyclerAdapter adapter;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceBound = true;
            // cast the IBinder and get the DownloadService instance
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            downloadService = binder.getServerInstance();
            Log.e("yekmovie", "onServiceConnected");
            // Every button handler requires downloadService, so presses are ignored until this
            // callback runs; the rows are also reloaded here.
            if (downloadService != null) {
                refreshDownloads();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
            // Clearing the service makes the button handlers ignore presses until a new connection
            // arrives.
            downloadService = null;
            Log.e("yekmovie", "onServiceDisconnected");
        }
    };

    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A PlayerService broadcast with notify set only redraws the rows. A
                // DownloadService broadcast releases the action lock and reloads from the box.
                // Both are ignored unless isActive() holds, and exceptions are printed and
                // swallowed inside onReceive.
                if (intent != null && intent.getAction() != null &&
                        intent.getAction().equals(PlayerService.CUSTOM_INTENT) &&
                        intent.getBooleanExtra("notify", false) && isActive()) {
                    adapter.notifyDataSetChanged();
                } else if (intent != null && intent.getAction() != null &&
                        intent.getAction().equals(DownloadService.CUSTOM_INTENT) && isActive()) {
                    actionPending = false;
                    refreshDownloads();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downloadBox = QueryHelper.boxFor(DownloadTable.class);

        downloads=new ArrayList<>();
        downloads=downloadBox.query().build().find();

        adapter=new DownloadRecyclerAdapter(contextRef, downloads, new MyDownloadListListener() {
            @Override
            public void onBlueBtnClick(int position) {
                // The bounds check rejects positions outside the current list. Resume is sent only
                // for a row whose status is 1, and only when no earlier action is still pending.
                if (position >= 0 && position < downloads.size() && downloads.get(position).status == 1
                        && downloadService != null && !actionPending) {
                    actionPending = true;
                    downloadService.resumeDownload(downloads.get(position).id, false);
                }
            }

            @Override
            public void onSelfClick(int position) {

            }

            @Override
            public void onRedBtnClick(int position) {
                // Cancel is sent only for rows whose status is 2, 4 or 5.
                if (position >= 0 && position < downloads.size() &&
                        (downloads.get(position).status == 2 ||
                                downloads.get(position).status == 5 ||
                                downloads.get(position).status == 4) &&
                        downloadService != null && !actionPending) {
                    actionPending = true;
                    downloadService.cancelDownload(downloads.get(position).id);
                }
            }

            @Override
            public void onGrayBtnClick(int position) {
                // Neither this handler nor the delete handler checks status; any row in range can
                // be sent to the service.
                if (position >= 0 && position < downloads.size() && downloadService != null && !actionPending) {
                    actionPending = true;
                    downloadService.deletePendingDownload(downloads.get(position).id);
                }
            }

            @Override
            public void onDeleteBtnClick(int position) {
                if (position >= 0 && position < downloads.size() && downloadService != null && !actionPending) {
                    actionPending = true;
                    downloadService.deleteFinishedDownload(downloads.get(position).id);
                }
            }

            @Override
            public void onShowFileBtnClick(int position) {
                if (position >= 0) {
                    if (position >= downloads.size()) {
                        return;
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.downloads_fragment,container,false);
        view.setTag(TAG);

        view.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)contextRef.get()).onBackPressed();
            }
        });


        downloadsRecycler=view.findViewById(R.id.musics_recycler);
        downloadsRecycler.setAdapter(adapter);
        downloadsRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(),RecyclerView.VERTICAL,false));
        emptyLayout =(LinearLayout) view.findViewById(R.id.nores_layout);

        ItemClickSupport.addTo(downloadsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Only a MainActivity host can take the queue and playback calls.
                if(contextRef.get() instanceof MainActivity) {
                    if (downloads.get(position).type.equals("track")){
                        ArrayList<MusicTable> queue = new ArrayList<>();
                        Box<MusicTable> musicBox = QueryHelper.boxFor(MusicTable.class);

                        // Every download row, whatever its type, is looked up by music_id in the
                        // MusicTable box. Rows with no match are skipped, so the queue can be
                        // shorter than the list.
                        for(DownloadTable item:downloads) {
                            MusicTable music = QueryHelper.findFirstEqual(
                                    musicBox.query(), MusicTable_.music_id, item.music_id);
                            if (music != null) {
                                queue.add(music);
                            }
                        }

                        ((MainActivity) contextRef.get()).setMusicListItems(queue);
                        ((MainActivity) contextRef.get()).play_music(downloads.get(position).music_id, true, false);

                        adapter.notifyDataSetChanged();


                        Bundle arg = new Bundle();
                        // Logged with an empty bundle, so only the event name is recorded.
                        FirebaseAnalytics.getInstance(contextRef.get()).logEvent("play_from_downloads_page", arg);


                    } else if(downloads.get(position).type.equals("album")){
                        ((MainActivity)contextRef.get()).pushFragment(AlbumFragment.newInstance(downloads.get(position).music_id));
                    }
                }
            }
        });
        // A long press goes through the same guarded delete path as the delete button. Returning
        // true consumes the event, so no click follows it.
        ItemClickSupport.addTo(downloadsRecycler).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                MyDownloadListListener listener=adapter.getMyDownloadListListener();
                if(listener!=null)
                    listener.onDeleteBtnClick(position);
                return true;
            }
        });



        // Reflects the box at view creation; refreshDownloads later shows or hides the placeholder
        // as rows change.
        if (downloads.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Each release runs only if its matching register or bind happened, so a pause without a
        // prior registration does not unregister or unbind anything.
        if (serviceBound) {
            contextRef.get().unbindService(serviceConnection);
            serviceBound = false;
        }
        if (receiverRegistered) {
            contextRef.get().unregisterReceiver(downloadReceiver);
            receiverRegistered = false;
            actionPending = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.CUSTOM_INTENT);
        // One receiver serves both actions; onReceive tells them apart by the intent action.
        filter.addAction(PlayerService.CUSTOM_INTENT);
        filter.setPriority(999);
        contextRef.get().registerReceiver(downloadReceiver, filter, null, handler);
        receiverRegistered = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The service is started as well as bound. A started service is not destroyed when the
        // binding ends in onPause.
        Intent downloadIntent = new Intent(contextRef.get(), DownloadService.class);

        contextRef.get().startService(downloadIntent);
        // A binding made counts as bound at once, so a pause before the connection arrives still
        // unbinds it.
        serviceBound = contextRef.get().bindService(downloadIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reloads the box and redraws only on change. Example: current statuses [2,2,1] against
     * reloaded [2,3,1] have the same size, but index 1 differs, so the list is replaced and
     * redrawn. When sizes differ, the list is replaced without comparing. Only the count and each
     * row's status at the same index are compared, so a change to other fields alone does not
     * redraw.
     */
    public final void refreshDownloads() {
        List<DownloadTable> temp = downloadBox.query().build().find();

        boolean shouldUpdateAdapter = false;
        if (downloads.size() != temp.size()) {
            downloads.clear();
            downloads.addAll(temp);
            shouldUpdateAdapter = true;
        } else {
            for (int i = 0; i < downloads.size(); i++) {
                if (downloads.get(i).status != temp.get(i).status) {
                    shouldUpdateAdapter = true;
                    break;
                }
            }
            if (shouldUpdateAdapter) {
                downloads.clear();
                downloads.addAll(temp);
            }
        }
        if (shouldUpdateAdapter) {
            adapter.notifyDataSetChanged();
        }

        // The placeholder visibility is recomputed on every call, even when no redraw happened.
        if (downloads.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
