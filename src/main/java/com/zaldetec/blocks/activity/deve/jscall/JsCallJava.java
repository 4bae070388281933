package com.zaldetec.blocks.activity.deve.jscall;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.zaldetec.blocks.activity.deve.activity.ActivityAudio;
import com.zaldetec.blocks.activity.deve.activity.ActivityCamera;
import com.zaldetec.blocks.activity.deve.manage.showWroksCreate2;
import com.zaldetec.blocks.activity.deve.util.worksUtil;
import com.zaldetec.blocks.activity.home.activity.play_works;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.file.WorksSave;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.fileselect.FileManagerActivity;

/**
 * Bridge the editor page calls as window.JsCallJava (set by RootWebView). Calls arrive on a
 * WebView thread: screen work goes through RootWebView's handler (messages 1..5) or runOnUiThread.
 */
public class JsCallJava {

    private final Activity mActivity;
    private final Handler mHandler;

    public JsCallJava(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    private String worksFolder() {
        return Ones.RootPath + "/" + Ones.EditWorksName;
    }

    private void startActivity(final Intent intent, final int requestCode) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestCode < 0) mActivity.startActivity(intent);
                else mActivity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /** Page source, sent by RootWebView after each page load; nothing is kept. */
    @JavascriptInterface
    public void htmlLoad(String html) {
        System.out.println("----htmlLoad:" + (html == null ? 0 : html.length()));
    }

    // ---- work ----

    /** The work as "data:false;base64,..." ("" if empty): the played work in play mode, else the edited one. */
    @JavascriptInterface
    public String loadWorks() {
        return Ones.isPlayWorks ? WorksSave.userLoadWorks() : WorksSave.loadWorks();
    }

    @JavascriptInterface
    public String saveWorks(String worksData) {
        return WorksSave.saveWorks(worksData);
    }

    @JavascriptInterface
    public String saveStageCanvas(String imageData) {
        return WorksSave.saveStageCanvas(imageData);
    }

    /** Counts shown in the works list (作品信息.pz). */
    @JavascriptInterface
    public void saveWorksInfo(int sceneNum, int roleNum, int blockNum) {
        String path = worksFolder() + "/作品信息.pz";
        MyFileHoop.saveObject(path, "场景个数", "" + sceneNum);
        MyFileHoop.saveObject(path, "角色个数", "" + roleNum);
        MyFileHoop.saveObject(path, "积木块个数", "" + blockNum);
    }

    @JavascriptInterface
    public String getWorksName() {
        return Ones.isPlayWorks ? play_works.mWorks : Ones.EditWorksName;
    }

    /** Stage direction: 2 = portrait, else landscape. */
    @JavascriptInterface
    public int getWorksDirection() {
        return worksUtil.GetWorksDirection();
    }

    /** Turns the screen; in develop mode also stores the direction in 参数配置.txt. */
    @JavascriptInterface
    public void setWorksDirection(int direction) {
        if (!Ones.isPlayWorks) MyFileHoop.saveObject(worksFolder() + "/参数配置.txt", "舞台方向", "" + direction);
        mHandler.sendMessage(mHandler.obtainMessage(4, Integer.valueOf(direction)));
    }

    /** 边学边做.pz text ({"name","videos"}) of a work made from a tutorial, else "". */
    @JavascriptInterface
    public String getLearning() {
        return MyFileHoop.readFile(worksFolder() + "/边学边做.pz");
    }

    /** True while the tutorial's video list is being refreshed. */
    @JavascriptInterface
    public boolean isUpdateLearningIn() {
        return showWroksCreate2.isUpdateLearningIn;
    }

    /** True once after a work was created from a downloaded template. */
    @JavascriptInterface
    public boolean isDownTemplateCreate() {
        boolean ret = Ones.isDownTemplateCreate;
        Ones.isDownTemplateCreate = false;
        return ret;
    }

    // ---- mode and user ----

    @JavascriptInterface
    public boolean isDevelopWorks() {
        return Ones.isDevelopWorks;
    }

    @JavascriptInterface
    public boolean isPlayWorks() {
        return Ones.isPlayWorks;
    }

    /** Id of the played work (0 outside play mode). */
    @JavascriptInterface
    public int getWorksId() {
        return play_works.mRid;
    }

    /** Author's public secret of the played work (its .sb3 text is coded with it). */
    @JavascriptInterface
    public String getUserSecret() {
        return play_works.mUserSecret;
    }

    @JavascriptInterface
    public boolean isLogin() {
        return Ones.isLogin;
    }

    /** The app's login state: -1 unknown, 0 not logged in, 1 logged in. */
    @JavascriptInterface
    public int getUserLogin() {
        return Ones.jsAppUserLogin;
    }

    // ---- screen ----

    @JavascriptInterface
    public void hideLoading() {
        mHandler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void setLoadingText(String text) {
        mHandler.sendMessage(mHandler.obtainMessage(3, text));
    }

    /** code 1 closes at once, else asks first. */
    @JavascriptInterface
    public void exitWorks(int code) {
        mHandler.sendMessage(mHandler.obtainMessage(2, code, 0));
    }

    // ---- media: start, then poll the getter (null until done) ----

    @JavascriptInterface
    public void takePhoto() {
        Ones.CameraPhoneBase64 = null;
        startActivity(new Intent(mActivity, ActivityCamera.class), -1);
    }

    @JavascriptInterface
    public String getPhoto() {
        return Ones.CameraPhoneBase64;
    }

    @JavascriptInterface
    public void recordAudio() {
        Ones.RecordAudioBase64 = null;
        startActivity(new Intent(mActivity, ActivityAudio.class), -1);
    }

    @JavascriptInterface
    public String getAudio() {
        return Ones.RecordAudioBase64;
    }

    /** One file of a MIME type ("image/*", "video/*", "audio/*", "video/;image/") from the system chooser. */
    @JavascriptInterface
    public void selectFile(String type) {
        Ones.SelectFileDataBase64 = null;
        mHandler.sendMessage(mHandler.obtainMessage(5, type));
    }

    /** Several files from FileManagerActivity (request 11). */
    @JavascriptInterface
    public void selectFiles() {
        Ones.SelectFileDataBase64 = null;
        startActivity(new Intent(mActivity, FileManagerActivity.class), 11);
    }

    /** selectFile: a data url; selectFiles: JSON [{"base64","fileName"}]; "" if nothing. */
    @JavascriptInterface
    public String getSelectFile() {
        return Ones.SelectFileDataBase64;
    }
}
