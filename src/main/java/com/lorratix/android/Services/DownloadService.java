/*
 * Keeps a persistent queue of song downloads in the DownloadTable box and feeds it to the download
 * manager. addDownloadTask either submits a request or stores the row as queued (status 5) while
 * another row is in status 1 or 2. The request's callbacks update the row's status and percent and
 * broadcast CUSTOM_INTENT so listeners can refresh. On success, failure, cancel or delete, the
 * next queued row is pulled through startNextQueuedDownload. Dependencies come lazily from
 * AppController through initDependencies, and activeDownloadId together with the session's pending
 * id let a swiped-away task resume after a scheduled restart.
 */
package com.lorratix.android.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Priority;
import com.lorratix.android.Entities.DownloadTable;
import com.lorratix.android.Entities.DownloadTable_;
import com.lorratix.android.Entities.MusicTable;
import com.lorratix.android.Entities.MusicTable_;
import com.lorratix.android.Utils.SessionManager;
import com.lorratix.android.Utils.func;
import com.lorratix.android.app.AppController;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.QueryHelper;

public class DownloadService extends Service {

    public DownloadManager downloadManager;
    public SessionManager sessionManager;
    public BoxStore boxStore;
    public Box<DownloadTable> downloadBox;
    /**
     * Action of the broadcast sent after each row change; the intent carries no extras, so
     * receivers must re-read the box.
     */
    public static String CUSTOM_INTENT = "com.lorratix.android.Services.custom_download_intent";
    /**
     * Returned from onBind so clients in the same process can call this service's methods
     * directly.
     */
    public IBinder  binder = new LocalBinder();
    /**
     * Manager id of the transfer last reported by a callback, or -1 when none; onTaskRemoved reads
     * it to decide which row to requeue.
     */
    public int activeDownloadId = -1;
    /**
     * Byte count from the latest onProgress call.
     */
    public double downloadedBytes;

    /**
     * Takes the first status-5 row in query order and resubmits it with hasDownloadId false.
     * Because that row already exists with status 5, addDownloadTask takes its existing-row branch
     * and starts it only when no row is in status 1 or 2. When nothing is queued, this does
     * nothing.
     */
    public final void startNextQueuedDownload() {
        List<DownloadTable> downloads = downloadBox.query().
                equal(DownloadTable_.status, 5).build().find();
        if (downloads.size() > 0) {
            DownloadTable download = downloads.get(0);
            addDownloadTask(download.url, download.music_id, download.quality,
                    false);
        }
    }


    // status values: 1 started, 2 downloading, 4 retrying, 5 queued, 6 finished
    public void addDownloadTask(String url, int music_id, String quality, boolean hasDownloadId) {
        // An empty url is ignored; url must be non-null, since equals is called on it.
        if (url.equals("")) {
            return;
        }
        // Lazily fills the shared dependencies, then repeats the call with the same arguments; the
        // repeat relies on initDependencies setting both fields.
        if (downloadManager == null || downloadBox == null) {
            initDependencies();
            addDownloadTask(url, music_id, quality, hasDownloadId);
            return;
        }
        // An existing row must match music id, url and quality together, so the same song at
        // another quality gets its own row.
        DownloadTable download = downloadBox.query().equal(DownloadTable_.music_id, music_id).
                and().equal(DownloadTable_.url, url).
                and().equal(DownloadTable_.quality, quality).
                build().findFirst();
        File folder = func.findMusicFolder(this, music_id, quality);
        // Destination is the folder for this id and quality plus the id as the file name, e.g.
        // music_id 42 gives ".../42.mp3".
        String filePath = folder.getAbsolutePath() + "/" + music_id + ".mp3";
        // The request is built up front even when the row ends up only queued; it retries twice,
        // 10 seconds apart, and reports progress every 500 ms.
        DownloadRequest request = new DownloadRequest.Builder()
                .url(AppController.rewriteUrl(url))
                .retryTime(2)
                .retryInterval(10, TimeUnit.SECONDS)
                .progressInterval(500, TimeUnit.MILLISECONDS)
                .priority(Priority.HIGH)
                .destinationFilePath(filePath)
                .downloadCallback(new DownloadCallback() {
                    @Override public void onStart(int downloadId,long totalBytes) {
                        super.onStart(downloadId,totalBytes);
                        // Records the live transfer for onTaskRemoved and clears the session's
                        // pending id, so a later restart has nothing left to resume.
                        activeDownloadId = downloadId;
                        sessionManager.setPendingDlId(-1);
                        // Each callback finds its row by the manager's download id, not the row
                        // id, so a row whose download_id was not stored gets no updates.
                        DownloadTable download = downloadBox.query().
                                equal(DownloadTable_.download_id, downloadId).
                                build().findFirst();
                        if (download != null) {
                            download.status = 1;
                            downloadBox.put(download);
                            sendUpdateBroadcast();
                        }
                    }

                    @Override
                    public void onRetry(int downloadId) {
                        super.onRetry(downloadId);
                        Log.e("cinebox", "onRetry  id: " + downloadId);
                        activeDownloadId = downloadId;
                        DownloadTable download = downloadBox.query().
                                equal(DownloadTable_.download_id, downloadId).
                                build().findFirst();
                        if (download != null) {
                            download.status = 4;
                            downloadBox.put(download);
                            sendUpdateBroadcast();
                        }
                    }

                    @Override public void onProgress(int downloadId, long bytesWritten,long totalBytes) {
                        super.onProgress(downloadId, bytesWritten,totalBytes);
                        // Percent is computed in doubles, e.g. 2,500,000 of 5,000,000 bytes gives
                        // 50.0; a totalBytes of 0 yields NaN or Infinity.
                        double downloaded = Double.valueOf(bytesWritten);
                        double total = Double.valueOf(totalBytes);
                        activeDownloadId = downloadId;
                        Log.e("cinebox", "onProgress  id: "+downloadId+"  percent: "+(downloaded * 100 / total));
                        DownloadTable download = downloadBox.query().
                                equal(DownloadTable_.download_id, downloadId).
                                build().findFirst();
                        if (download != null) {
                            download.status = 2;
                            download.percent = ((downloaded * 100 / total));
                            downloadBox.put(download);
                            sendUpdateBroadcast();
                        }
                        downloadedBytes = bytesWritten;
                    }

                    @Override public void onSuccess(int downloadId, String filePath) {
                        super.onSuccess(downloadId,filePath);
                        Log.e("cinebox", "onSuccess  id: "+downloadId+"  filePath: "+filePath);
                        DownloadTable download = downloadBox.query().
                                equal(DownloadTable_.download_id, downloadId).
                                build().findFirst();
                        if (download != null) {
                            // Marking the row finished and setting download_id to -1 detaches it
                            // from the manager's id.
                            download.status = 6;
                            download.download_id = -1;
                            downloadBox.put(download);
                            activeDownloadId = -1;
                            sendUpdateBroadcast();
                            // The next queued row starts only when the finished row was found.
                            startNextQueuedDownload();
                        }
                    }

                    @Override public void onFailure(int downloadId, int statusCode,String errMsg) {
                        super.onFailure(downloadId, statusCode,errMsg);
                        Log.e("tunebox", errMsg);
                        DownloadTable download = downloadBox.query().
                                equal(DownloadTable_.download_id, downloadId).
                                build().findFirst();
                        // A failed download deletes its row rather than marking it, then starts
                        // the next queued row.
                        if (download != null) {
                            activeDownloadId = -1;
                            downloadBox.remove(download);
                            sendUpdateBroadcast();
                            startNextQueuedDownload();
                        }
                    }
                })
                .build();
        // With no matching row, the new row is only queued when another row is in status 1 or 2;
        // otherwise the request is submitted at once. Both branches copy song details from
        // MusicTable, and when no MusicTable row matches, no DownloadTable row is written.
        if (download == null) {
            List<DownloadTable> queued =
            downloadBox.query().equal(DownloadTable_.status, 2).
                    or().equal(DownloadTable_.status,  1).
                    build().find();
            if (queued.size() > 0) {
                MusicTable musicTable = QueryHelper.findFirstEqual(QueryHelper.queryFor(
                        MusicTable.class),MusicTable_.music_id,music_id);
                if (musicTable != null) {
                    // The trailing arguments give status 5 and download id -1, since no transfer
                    // exists yet for this row.
                    download = new DownloadTable(music_id,
                            musicTable.title,
                            musicTable.type,
                            musicTable.link,
                            musicTable.image_url,
                            musicTable.lyric_track,
                            musicTable.views,
                            musicTable.likes,
                            musicTable.artist_name,
                            musicTable.artist_image,
                            musicTable.artist_description,
                            musicTable.artist_followers,
                            musicTable.artist_id,
                            musicTable.artist_p_id,
                            musicTable.followed,
                            musicTable.item_ids,
                            quality, 5, -1, 0, url);
                    downloadBox.put(download);
                    // Only the queued branch broadcasts here; the started branch is broadcast
                    // later from onStart.
                    sendUpdateBroadcast();
                }
            } else {
                if (downloadManager != null) {
                    try {
                        // The returned manager id is stored on the new row, which is how the
                        // callbacks find it.
                        int downloadId = downloadManager.add(request);
                        Box<MusicTable> box = AppController.getInstance().
                                getBoxStore().boxFor(MusicTable.class);
                        MusicTable musicTable = box.query().equal(MusicTable_.music_id, music_id).
                                build().findFirst();
                        if (musicTable != null) {
                            download = new DownloadTable(music_id,
                                    musicTable.title,
                                    musicTable.type,
                                    musicTable.link,
                                    musicTable.image_url,
                                    musicTable.lyric_track,
                                    musicTable.views,
                                    musicTable.likes,
                                    musicTable.artist_name,
                                    musicTable.artist_image,
                                    musicTable.artist_description,
                                    musicTable.artist_followers,
                                    musicTable.artist_id,
                                    musicTable.artist_p_id,
                                    musicTable.followed,
                                    musicTable.item_ids,
                                    quality, 1, downloadId, 0, url);
                            downloadBox.put(download);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // A row already started or queued is re-checked against the active rows. Because a
            // status-1 row matches the query itself, it is set to 5 instead of being resubmitted.
            // A status-5 row is submitted only when nothing is in status 1 or 2, and it keeps
            // status 5 until onStart sets 1.
            if (download.status == 1 || download.status == 5) {
                List<DownloadTable> downloads = downloadBox.query().
                        equal(DownloadTable_.status, 2).
                        or().equal(DownloadTable_.status,  1).
                        build().find();
                if (downloads.size() > 0) {
                    download.status = 5;
                    downloadBox.put(download);
                    sendUpdateBroadcast();
                } else {
                    if (downloadManager != null) {
                        try {
                            int downloadId = downloadManager.add(request);
                            download.download_id = downloadId;
                            downloadBox.put(download);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returns here, so hasDownloadId is ignored for rows in status 1 or 5.
                return;
            }
            // Rows in any other status (2, 4, 6) are resubmitted only when the caller asks for a
            // new download id; with false, nothing happens.
            if (hasDownloadId) {
                if (downloadManager != null && downloadBox != null) {
                    try {
                        int downloadId = downloadManager.add(request);
                        download.download_id = downloadId;
                        downloadBox.put(download);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Takes the session manager, box store, download box and download manager from the
     * AppController singleton. It runs on every bind and start command and whenever a public
     * method finds a dependency null.
     */
    public final void initDependencies() {
        sessionManager = AppController.getInstance().getSessionManager();
        boxStore = AppController.getInstance().getBoxStore();
        downloadBox = boxStore.boxFor(DownloadTable.class);
        downloadManager = AppController.getInstance().getDownloadManager();
    }

    /**
     * Sends an implicit broadcast that carries only the action.
     */
    public final void sendUpdateBroadcast() {
        Intent intent = new Intent();
        intent.setAction(CUSTOM_INTENT);
        sendBroadcast(intent);
    }

    /**
     * Looks up the row by its own id, cancels its transfer and removes the row without touching
     * the file. An unknown id, such as the 0 default from a start intent, cancels every transfer
     * and then starts the next queued row.
     */
    public void cancelDownload(long downloadTableId) {
        if (downloadManager == null || downloadBox == null) {
            initDependencies();
            cancelDownload(downloadTableId);
            return;
        }
        try {
            DownloadTable download = downloadBox.query().
                    equal(DownloadTable_.id, downloadTableId).
                    build().findFirst();
            if (download != null) {
                activeDownloadId = -1;
                downloadManager.cancel(download.download_id);
                downloadBox.remove(download);
                sendUpdateBroadcast();
                startNextQueuedDownload();
            } else {
                downloadManager.cancelAll();
                startNextQueuedDownload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like cancelDownload, but also deletes the file, preferring the temp file when
     * func.findTempMusic returns one and otherwise the final ".mp3" path.
     */
    public void deleteFinishedDownload(long downloadTableId) {
        if (downloadManager == null || downloadBox == null) {
            initDependencies();
            deleteFinishedDownload(downloadTableId);
            return;
        }
        try {
            DownloadTable download = downloadBox.query().
                    equal(DownloadTable_.__ID_PROPERTY, downloadTableId).
                    build().findFirst();

            if (download != null) {
                activeDownloadId = -1;
                downloadManager.cancel(download.download_id);
                File fileFolder = func.findMusicFolder(this, download.music_id,
                        download.quality);
                File tempFile = func.findTempMusic(this, download.music_id,
                        download.quality);
                String path = tempFile != null ?
                        tempFile.getAbsolutePath() :
                        fileFolder + "/" + download.music_id + ".mp3";
                if (path.equals("")) {
                    Toast.makeText(this, "محل فایل دانلود پیدا نشد", Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(path);
                    // A missing file is skipped; the row is removed either way.
                    if (file.exists()) {
                        file.delete();
                    }
                }
                downloadBox.remove(download);
                sendUpdateBroadcast();
                startNextQueuedDownload();
            } else {
                downloadManager.cancelAll();
                startNextQueuedDownload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as deleteFinishedDownload, but the row is matched on
     * DownloadTable_.id and the toast text differs.
     */
    public void deletePendingDownload(long downloadTableId) {
        if (downloadManager == null || downloadBox == null) {
            initDependencies();
            deletePendingDownload(downloadTableId);
            return;
        }
        try {
            DownloadTable download = downloadBox.query().
                    equal(DownloadTable_.id, downloadTableId).
                    build().findFirst();
            if (download != null) {
                activeDownloadId = -1;
                downloadManager.cancel(download.download_id);
                File fileFolder = func.findMusicFolder(this, download.music_id,
                        download.quality);
                File tempFile = func.findTempMusic(this, download.music_id,
                        download.quality);
                String path = tempFile != null ?
                        tempFile.getAbsolutePath() :
                        fileFolder + "/" + download.music_id + ".mp3";
                if (path.equals("")) {
                    Toast.makeText(this, "محل فایل موقت دانلود پیدا نشد", Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                downloadBox.remove(download);
                sendUpdateBroadcast();
                startNextQueuedDownload();
            } else {
                downloadManager.cancelAll();
                startNextQueuedDownload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is swiped away during a transfer, its row is requeued with status 5
        // and its row id is saved as the pending id. The service is then scheduled to restart one
        // second later. The restart intent has no extras, so onStartCommand takes its final branch
        // and resumes the pending row.
        if (activeDownloadId != -1) {
            DownloadTable download = QueryHelper.findFirstEqual(downloadBox.query(),
                    DownloadTable_.download_id, activeDownloadId);
            if (download != null) {
                download.status = 5;
                downloadBox.put(download);
                sessionManager.setPendingDlId(download.id);
            }
            Intent restartDownloadService = new Intent(getApplicationContext(),
                    DownloadService.class);
            PendingIntent restartDownloadServicePIntent = PendingIntent.getService(
                    getApplicationContext(), 1, restartDownloadService,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000,
                    restartDownloadServicePIntent);
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Finds the row by its own id and hands it to addDownloadTask, with newDownload as
     * hasDownloadId. On the restart path the row is in status 5, so the existing-row branch
     * handles it whatever the flag is.
     */
    public void resumeDownload(long downloadTableId, boolean newDownload) {
        if (downloadBox == null) {
            initDependencies();
            resumeDownload(downloadTableId, newDownload);
            return;
        }
        try {
            DownloadTable download = downloadBox.query().equal(DownloadTable_.id,
                    downloadTableId).
                    build().findFirst();
            if (downloadManager != null && download != null) {
                addDownloadTask(download.url, download.music_id, download.quality,
                        newDownload);
            } else {
                // An unknown row id with the manager present does nothing.
                if (downloadManager == null) {
                    initDependencies();
                    resumeDownload(downloadTableId, newDownload);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public IBinder onBind(Intent intent) {
        // Dependencies are filled before the binder is handed out, so bound clients find them
        // ready.
        initDependencies();
        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Dispatches on the boolean extras "start", "stop" and "delete_pending", then on a nonzero
        // "music_id". Every path returns START_STICKY, so a killed service is recreated with a
        // null intent, which falls into the last branch and resumes any pending row.
        initDependencies();
        if (intent != null && intent.getBooleanExtra("start", false)) {
            // "start" cancels every transfer and resets each unfinished row to queued with no
            // download id. All rows are saved in one put, and then the first queued row is
            // started.
            if (downloadBox != null) {
                List<DownloadTable> downloads = downloadBox.query().
                        notEqual(DownloadTable_.status, 6).
                        build().find();
                if (downloads.size() > 0) {
                    if (downloadManager != null) {
                        try {
                            downloadManager.cancelAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (DownloadTable download : downloads) {
                        download.status = 5;
                        download.download_id = -1;
                    }
                    downloadBox.put(downloads);
                    startNextQueuedDownload();
                }
            }

        } else if (intent != null && intent.getBooleanExtra("stop", false)) {
            // "stop" repeats cancelDownload inline: the given row is cancelled and removed, or,
            // when no row matches the id (0 if the extra is absent), every transfer is cancelled.
            long downloadTableId = intent.getLongExtra("id", 0);
            //cancel a download
            if (downloadManager == null || downloadBox == null) {
                initDependencies();
                cancelDownload(downloadTableId);
                return START_STICKY;
            }
            try {
                DownloadTable download = downloadBox.query().
                        equal(DownloadTable_.id, downloadTableId).
                        build().findFirst();

                if (download != null) {
                    activeDownloadId = -1;
                    downloadManager.cancel(download.download_id);
                    downloadBox.remove(download);
                    sendUpdateBroadcast();
                    startNextQueuedDownload();
                } else {
                    downloadManager.cancelAll();
                    startNextQueuedDownload();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent != null && intent.getBooleanExtra("delete_pending", false)) {
            //delete a pending download
            deletePendingDownload(intent.getLongExtra("id", 0));
        } else {
            // A music_id of 0 counts as absent, so an intent with id 0 skips the add branch.
            if (intent != null && intent.getIntExtra("music_id", 0) != 0) {
                //add download
                addDownloadTask(intent.getStringExtra("url"),
                        intent.getIntExtra("music_id", 0),
                        intent.getStringExtra("quality"),
                        false);
            } else {
                // A pending id of -1 means nothing awaits resumption; any other id is resumed with
                // hasDownloadId true.
                if (sessionManager.getPendingDlID() == -1) {
                    return START_STICKY;
                }
                //start a ready download after restarting
                resumeDownload(sessionManager.getPendingDlID(), true);
            }
        }

        return START_STICKY;
    }


    /**
     * Lets bound clients in the same process reach the running service instance.
     */
    public class LocalBinder extends Binder {
        public DownloadService getServerInstance() {
            return DownloadService.this;
        }
    }
}
