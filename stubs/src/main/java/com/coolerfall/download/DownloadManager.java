/*
 * Runs each request with plain HttpURLConnection on a new daemon thread of its own, with no queue
 * and no limit on how many run at once, whereas the library hands requests to a fixed number of
 * dispatcher threads.
 */
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the com.coolerfall download manager library, of which no version is served.
 * add() starts each request at once on its own background thread, which GETs the url with
 * HttpURLConnection into "destinationFilePath + .tmp" and renames that file to
 * destinationFilePath when the body is complete. A failed attempt is retried retryTime times,
 * retryInterval apart, each time from the start. Callbacks run on the main thread; after
 * cancel(id) or cancelAll() the download stops and sends no more callbacks (the temp file is
 * left for the caller to delete).
 */
public final class DownloadManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<>();

    private DownloadManager() {
    }

    public static class Builder {
        private Context context;

        /** Taken as the app passes it; the stand-in needs nothing from it. */
        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager();
        }
    }

    /** Starts the download and returns its id, which every callback of this request carries. */
    public int add(DownloadRequest request) {
        int downloadId = nextId.getAndIncrement();
        DownloadTask task = new DownloadTask(downloadId, request);
        tasks.put(downloadId, task);
        Thread thread = new Thread(task, "download-" + downloadId);
        thread.setDaemon(true);
        task.thread = thread;
        thread.start();
        return downloadId;
    }

    /** Stops the download with this id; an unknown id is ignored. */
    public void cancel(int downloadId) {
        DownloadTask task = tasks.remove(downloadId);
        if (task != null) {
            task.cancel();
        }
    }

    public void cancelAll() {
        for (Integer downloadId : tasks.keySet()) {
            cancel(downloadId);
        }
    }

    private final class DownloadTask implements Runnable {
        final int downloadId;
        final DownloadRequest request;
        volatile boolean canceled;
        volatile Thread thread;
        volatile HttpURLConnection connection;
        int statusCode;

        DownloadTask(int downloadId, DownloadRequest request) {
            this.downloadId = downloadId;
            this.request = request;
        }

        void cancel() {
            canceled = true;
            final HttpURLConnection conn = connection;
            if (conn != null) {
                // disconnect waits for a read in progress to give up the stream, so it must not
                // run on the caller's (main) thread while the server sends nothing
                Thread closer = new Thread(conn::disconnect, "download-cancel-" + downloadId);
                closer.setDaemon(true);
                closer.start();
            }
            thread.interrupt();
        }

        @Override
        public void run() {
            File destination = new File(request.destinationFilePath);
            File temp = new File(request.destinationFilePath + ".tmp");
            int attempt = 0;
            while (!canceled) {
                statusCode = -1;
                try {
                    downloadOnce(temp);
                    if (destination.exists()) {
                        destination.delete();
                    }
                    if (!temp.renameTo(destination)) {
                        throw new IOException("cannot rename " + temp + " to " + destination);
                    }
                    tasks.remove(downloadId);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            request.downloadCallback.onSuccess(downloadId, destination.getAbsolutePath());
                        }
                    });
                    return;
                } catch (IOException e) {
                    if (canceled) {
                        return;
                    }
                    if (attempt >= request.retryTime) {
                        tasks.remove(downloadId);
                        final int code = statusCode;
                        final String message = e.toString();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                request.downloadCallback.onFailure(downloadId, code, message);
                            }
                        });
                        return;
                    }
                    attempt++;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            request.downloadCallback.onRetry(downloadId);
                        }
                    });
                    try {
                        Thread.sleep(request.retryIntervalMillis);
                    } catch (InterruptedException interrupted) {
                        return;
                    }
                }
            }
        }

        private void downloadOnce(File temp) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            connection = conn;
            try {
                if (canceled) {
                    throw new IOException("canceled");
                }
                statusCode = conn.getResponseCode();
                if (statusCode < 200 || statusCode >= 300) {
                    throw new IOException("HTTP " + statusCode + " for " + request.url);
                }
                final long totalBytes = conn.getContentLengthLong();
                post(new Runnable() {
                    @Override
                    public void run() {
                        request.downloadCallback.onStart(downloadId, totalBytes);
                    }
                });
                File parent = temp.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                long written = 0;
                long lastReport = System.currentTimeMillis();
                byte[] buffer = new byte[8192];
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(temp)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (canceled) {
                            throw new IOException("canceled");
                        }
                        out.write(buffer, 0, read);
                        written += read;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= request.progressIntervalMillis) {
                            lastReport = now;
                            postProgress(written, totalBytes);
                        }
                    }
                }
                if (canceled) {
                    throw new IOException("canceled");
                }
                postProgress(written, totalBytes);
            } finally {
                connection = null;
                conn.disconnect();
            }
        }

        private void postProgress(final long bytesWritten, final long totalBytes) {
            post(new Runnable() {
                @Override
                public void run() {
                    request.downloadCallback.onProgress(downloadId, bytesWritten, totalBytes);
                }
            });
        }

        /** Runs the callback on the main thread unless the download was canceled meanwhile. */
        private void post(final Runnable callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        callback.run();
                    }
                }
            });
        }
    }
}
