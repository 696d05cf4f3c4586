package com.coolerfall.download;

/**
 * Stands in for the com.coolerfall download manager library, of which no version is served.
 * Receives a download's events on the main thread. Every method does nothing here, so callers
 * override only what they need (and may call super).
 */
public abstract class DownloadCallback {

    /** The server answered; totalBytes is the body length, or -1 when it is not known. */
    public void onStart(int downloadId, long totalBytes) {
    }

    /** An attempt failed and another one follows after the retry interval. */
    public void onRetry(int downloadId) {
    }

    /** Sent at most once per progress interval while the body is read, and once when it is complete. */
    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
    }

    /** The file is complete at filePath (the request's destination). */
    public void onSuccess(int downloadId, String filePath) {
    }

    /** The last attempt failed; statusCode is the HTTP status, or -1 when no response came. */
    public void onFailure(int downloadId, int statusCode, String errMsg) {
    }
}
