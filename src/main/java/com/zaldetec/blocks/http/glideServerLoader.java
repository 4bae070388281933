/*
 * Lets Glide fetch GlideUrl models through the app's own URL rewriting. Each load rewrites the
 * address with openUrl.serverUrl and hands it to Glide's stock HttpUrlFetcher. The nested Factory
 * builds a new loader each time Glide asks for one.
 */
package com.zaldetec.blocks.http;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * Glide's URL loader with openUrl.serverUrl applied, so that images follow the blocks.server
 * setting like every other request.
 */
public class glideServerLoader implements ModelLoader<GlideUrl, InputStream> {
    private static final int TIMEOUT_MS = 10000;

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        // The rewritten URL is also the LoadData key, so cached images are keyed by the address
        // actually fetched, not the one the caller passed in.
        GlideUrl url = new GlideUrl(openUrl.serverUrl(model.toStringUrl()));
        return new LoadData<>(url, new HttpUrlFetcher(url, TIMEOUT_MS));
    }

    @Override
    public boolean handles(GlideUrl model) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new glideServerLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
