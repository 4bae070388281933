package com.zaldetec.blocks;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.zaldetec.blocks.http.glideServerLoader;

import java.io.InputStream;

public class MyApplication extends Application{

	/**
	 * Sends Glide's image requests through openUrl.serverUrl, as all other requests go.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new glideServerLoader.Factory());
	}
	
}
