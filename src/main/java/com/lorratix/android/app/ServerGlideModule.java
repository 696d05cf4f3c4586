/*
 * Intercepts Glide loads of String models before its built-in loaders. Strings starting with
 * "http" are passed through AppController.rewriteUrl and handed to the loader Glide already has
 * for GlideUrl, while all other strings fall through to the defaults.
 */
package com.lorratix.android.app;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Declared in the manifest: the image urls Glide loads go through AppController.rewriteUrl, like
 * every other url the app opens.
 */
public class ServerGlideModule implements GlideModule {

    /**
     * No builder options are changed, so Glide keeps its defaults.
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend puts this factory ahead of the String loaders already registered, so it is asked
        // first about every String model.
        registry.prepend(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                // The GlideUrl loader comes from the factory, so the network fetch is done by
                // whichever GlideUrl loader is registered.
                ModelLoader<GlideUrl, InputStream> http = factory.build(GlideUrl.class, InputStream.class);
                return new ModelLoader<String, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(@NonNull String url, int width, int height, @NonNull Options options) {
                        return http.buildLoadData(new GlideUrl(AppController.rewriteUrl(url)), width, height, options);
                    }

                    @Override
                    public boolean handles(@NonNull String url) {
                        // This is a prefix check, so "https" urls qualify too, while file paths
                        // and content uris go to Glide's other loaders.
                        return url.startsWith("http");
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
