/*
 * Copies the builder's settings into final fields once, at build(); build() checks none of them,
 * so a missing url or destination shows only when DownloadManager runs the request.
 */
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

/**
 * Stands in for the com.coolerfall download manager library, of which no version is served.
 * One download: where from, where to, how often to retry and report progress, and whom to call.
 * Made through DownloadRequest.Builder and run by DownloadManager.add.
 */
public final class DownloadRequest {

    final String url;
    final int retryTime;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final Priority priority;
    final String destinationFilePath;
    final DownloadCallback downloadCallback;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        retryTime = builder.retryTime;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        priority = builder.priority;
        destinationFilePath = builder.destinationFilePath;
        downloadCallback = builder.downloadCallback;
    }

    public static class Builder {
        private String url;
        private int retryTime;
        private long retryIntervalMillis;
        private long progressIntervalMillis;
        private Priority priority = Priority.HIGH;
        private String destinationFilePath;
        /**
         * Without downloadCallback(), events go to this do-nothing callback.
         */
        private DownloadCallback downloadCallback = new DownloadCallback() { };

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** How many more attempts follow a failed one. */
        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder destinationFilePath(String destinationFilePath) {
            this.destinationFilePath = destinationFilePath;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
