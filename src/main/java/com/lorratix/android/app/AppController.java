/*
 * Keeps one instance of each shared service for the whole process. The static mInstance lets
 * classes without a Context reach the application, and each getter builds its service on the first
 * call under the instance's lock, so concurrent first calls still share one object. Every Volley
 * request goes through rewriteUrl, which ServerGlideModule also uses, so one system property
 * redirects both API calls and image loads.
 */
package com.lorratix.android.app;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.coolerfall.download.DownloadManager;
import com.lorratix.android.Entities.MyObjectBox;
import com.lorratix.android.Utils.SessionManager;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;

import io.objectbox.BoxStore;

/**
 * The Application. It holds the app-wide BoxStore, SessionManager, Volley queue and download
 * manager, each made on first use and then kept.
 */
public class AppController extends Application {

    /**
     * A Java system property, e.g. -Dlorratix.server=http://127.0.0.1:8080. When it is set, the
     * scheme and host (and port) of every URL the app opens are replaced by it.
     */
    private static final String SERVER_PROPERTY = "lorratix.server";

    /**
     * Static so helpers without a Context can reach the application; it is null until
     * attachBaseContext has run.
     */
    private static AppController mInstance;

    private BoxStore boxStore;
    private SessionManager sessionManager;
    private RequestQueue mRequestQueue;
    private DownloadManager downloadManager;

    /**
     * Set as soon as the base context is attached, before any manifest component can be created.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Opened on first use, so nothing loads ObjectBox's native library until the database is
     * needed.
     */
    public synchronized BoxStore getBoxStore() {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(this).build();
        }
        return boxStore;
    }

    public synchronized SessionManager getSessionManager() {
        if (sessionManager == null) {
            // SessionManager receives the application context, which lives as long as the process,
            // wrapped in a WeakReference.
            sessionManager = new SessionManager(new WeakReference<>(getApplicationContext()));
        }
        return sessionManager;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // HurlStack calls the rewriter for each request just before connecting, so the
            // property is read per request rather than once.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return AppController.rewriteUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // cancelPendingRequests matches on this tag, so requests added with the same tag are
        // cancelled together.
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        getRequestQueue().cancelAll(tag);
    }

    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager.Builder().context(this).build();
        }
        return downloadManager;
    }

    /**
     * With lorratix.server set, "https://host.example/a/b?c=d" becomes "<server>/a/b?c=d". URLs
     * that are not http(s), such as local files, and all URLs when the property is unset, are
     * returned unchanged.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.isEmpty()) {
            return url;
        }
        // The trailing slash is dropped because the kept path starts with its own slash;
        // "<server>/" followed by "/a" would otherwise give a double slash.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // The pattern matches only at the start: the scheme in any case, then the authority up to
        // the first /, ? or #. quoteReplacement keeps any $ or \ in the server value literal.
        return url.replaceFirst("^(?i)https?://[^/?#]*", Matcher.quoteReplacement(server));
    }
}
