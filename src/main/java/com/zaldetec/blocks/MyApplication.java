package com.zaldetec.blocks;

import android.app.Application;

public class MyApplication extends Application{

	/**
	 * Adds nothing to Application's default startup.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
}
