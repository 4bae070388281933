package com.zaldetec.blocks.activity.deve.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zaldetec.blocks.R;

// Editor / player screen (landscape in the manifest; ActivityDevelopVertical is its portrait twin); the page is run by RootWebView.
public class ActivityDevelopLandscape extends Activity {

    private RootWebView mRootWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_develop);
        mRootWebView = new RootWebView();
        mRootWebView.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RootWebView returns true for requests it does not handle.
        if (mRootWebView.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mRootWebView.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        mRootWebView.onDestroy();
        super.onDestroy();
    }
}
