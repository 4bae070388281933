/*
 * Drives the full-package update dialog. messageBox stores the context, the text and the minimum
 * required version in static fields, shows a layout_dialog and wires its views. button1 sets up
 * the downloader, removes the old copy and starts down_url. The progress button then pauses and
 * resumes by swapping pauseClick and goOnClick. initHttpDown's listener calls setDownProgress and
 * setDownOk, and setDownOk copies the file to yjw.apk, launches the installer and releases the
 * downloader. All state is static, so each messageBox call replaces the dialog tracked before.
 */
package com.zaldetec.blocks.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.dialog.layout_dialog;
import com.zaldetec.blocks.file.Log;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.util.Ones;

import java.io.File;

import org.wlf.filedownloader.FileDownloader;

public class updateVersion {
    /**
     * Set true once messageBox has shown the dialog. Nothing here resets it.
     */
    public static boolean mInit;
    //整版下载
    static Context mContext;
    static layout_dialog mDialog;
    static View mLayout;
    static String mContent = "";
    /**
     * Minimum version. When Ones.versionNum is below it, the update is mandatory.
     */
    static int mMust = 0;
    static String down_url = "https://downloads.example/blocks/app/update.apk";

    //弹出对话框
    public static void messageBox(Context context, String content, int must) {
        mContext = context;
        mContent = content;
        mMust = must;

        boolean diss = true;
        // With versionNum 5 and mMust 7, diss is false: the flag goes to layout_dialog and outside
        // taps are ignored.
        if (Ones.versionNum < mMust) diss = false;

        mDialog = new layout_dialog(context, R.layout.activity_update_version, diss);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(diss);
        mLayout = mDialog.mLayout;

        mInit = true;
        // initEvent looks up views on mDialog, so it must run after the dialog is created and
        // shown.
        initEvent();
    }

    public static void initEvent() {
        Button mBut;
        mBut = mDialog.findViewById(R.id.button1);
        mBut.setOnClickListener(new downClick());
        TextView text = mDialog.findViewById(R.id.textView3);
        text.setText(mContent);
        TextView textView5 = mDialog.findViewById(R.id.textView5);
        if (Ones.versionNum < mMust) {
            // A mandatory update hides the close text, leaving download as the only action
            // offered.
            textView5.setVisibility(View.GONE);
        } else {
            textView5.setOnClickListener(new closeClick());
        }
    }

    //设置进度
    public static void setDownProgress(int percent) {
        // Does nothing until messageBox has created the dialog.
        if (mDialog != null) {
            downButton but = mDialog.findViewById(R.id.down_but);
            // The percent fills both the label and the bar, which downClick sets to a maximum of
            // 100.
            but.setText(percent + "%");
            but.setProgress(percent);
        }
    }

    //整版下载完成
    public static void setDownOk(String path) {
        if (mDialog != null) {
            Button mBut = mDialog.findViewById(R.id.button1);
            mBut.setVisibility(View.VISIBLE);

            Log.writePrompt("下载文件路径:"+path);
            // Copies to a fixed name in the external cache, which downClick deletes before the
            // next download.
            MyFileHoop.copyFile(path,mContext.getExternalCacheDir() + "/yjw.apk");
            install(mContext.getExternalCacheDir() + "/yjw.apk");
            // Deletes the downloaded source after copying, then releases the library and detaches
            // the listener. The next download has to call init again.
            FileDownloader.delete(down_url, true, null);
            FileDownloader.release();
            initHttpDown.unRegister();
        }
    }

    ///安装
    public static void install(String path) {
        File apkFile = new File(path);
        Uri apkUri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N, a file URI shared with another app raises FileUriExposedException. A
        // FileProvider content URI with a read grant is used instead, and its authority must match
        // the manifest's provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(mContext, "com.zaldetec.blocks.fileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    static class closeClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only reachable when the update is optional, because otherwise the close text is
            // hidden.
            mDialog.quit();
        }
    }

    private static class downClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {

                // A downloader released before (a finished download) is set up anew for this one.
                FileDownloader.release();
                initHttpDown.init(v.getContext());

                MyFileHoop.delFile(mContext.getExternalCacheDir() + "/yjw.apk");


                // Removing any earlier record and file for this URL makes start begin from zero.
                FileDownloader.delete(down_url, true, null);
                FileDownloader.start(down_url);
                Button mBut = mDialog.findViewById(R.id.button1);
                // setDownOk makes this button visible again after the download finishes.
                mBut.setVisibility(View.GONE);
                downButton mDownBut = mDialog.findViewById(R.id.down_but);
                // The first tap on the progress button pauses. pauseClick and goOnClick then keep
                // swapping each other in.
                mDownBut.setOnProgressButtonClickListener(new pauseClick());
                mDownBut.setMax(100);
                mDownBut.setTextSize(60);
            } catch (Throwable e) {
                // Any failure during setup is only logged, and the dialog stays as it was.
                Log.writeWarning("------downClick 异常!");
            }
        }
    }

    private static class goOnClick implements downButton.OnProgressButtonClickListener {
        @Override
        public void onClickListener() {
            // Resumes the same URL and re-arms the button so the next tap pauses again.
            FileDownloader.start(down_url);
            downButton but = mDialog.findViewById(R.id.down_but);
            but.setOnProgressButtonClickListener(new pauseClick());
        }
    }

    private static class pauseClick implements downButton.OnProgressButtonClickListener {
        @Override
        public void onClickListener() {
            FileDownloader.pause(down_url);
            downButton but = mDialog.findViewById(R.id.down_but);
            but.setOnProgressButtonClickListener(new goOnClick());
            // This label stays until the next progress callback overwrites it with a percentage.
            but.setText("[已暂停]点击继续下载");
            but.setInvalidate();
        }
    }

}
