/*
 * Lists only the HIGH priority the app builds requests with.
 */
package com.coolerfall.download;

/**
 * Stands in for the com.coolerfall download manager library, of which no version is served.
 * The priority a request is built with. The app only uses HIGH; the stand-in's DownloadManager
 * starts every request at once, so the value is only carried on the request.
 */
public enum Priority {
    HIGH
}
