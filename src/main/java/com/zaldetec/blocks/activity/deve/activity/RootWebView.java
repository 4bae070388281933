/*
 * Hosts the main works page in a WebView and links it to the host Activity. init picks the page
 * source: bundled assets, or, for test builds, a GUI bundle that is downloaded and unzipped on a
 * background thread. loadWeb then sets the WebView settings, registers the JsCallJava and getTitle
 * bridges, and installs the chrome and view clients. msgHandler is handed to the JsCallJava bridge
 * and switches on message codes to hide the loading overlay, quit, set status text, set
 * orientation or open a file picker. Picks started here return through onActivityResult, which the
 * activity must forward along with onKeyDown and onDestroy, and only after init has run.
 */
package com.zaldetec.blocks.activity.deve.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.deve.jscall.JsCallJava;
import com.zaldetec.blocks.activity.deve.manage.showWroksCreate2;
import com.zaldetec.blocks.activity.home.activity.play_works;
import com.zaldetec.blocks.activity.my.login.portrait.BitmapHelper;
import com.zaldetec.blocks.activity.my.login.portrait.uri;
import com.zaldetec.blocks.dialog.yesno_dialog;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.zip.upFileZip;
import com.zaldetec.fileselect.FileManagerActivity;
import com.zaldetec.fileselect.FileSelector;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 主作品界面加载
* */
public class RootWebView {
    // 定义变量
    /**
     * WebView组件
     */
    private WebView webView;
    /**
     * activity
     */

    Activity mActivity;

    /**
     * 拍照临时图片
     */
    private String mCameraPhotoPath;

    //文件选择弹窗
    private final static int FILECHOOSER_RESULTCODE = 2;  // 表单的结果回调<input type="file" />
    /**
     * Single-Uri callback stored by the openFileChooser overloads; it is answered and cleared when
     * a FILECHOOSER_RESULTCODE result arrives.
     */
    private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    /**
     * Array callback stored by onShowFileChooser and held until the INPUT_FILE_REQUEST_CODE
     * result; a newer chooser request first answers a pending one with null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;


    /**
     * 文件选择
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * MIME patterns that can be passed to fileSelect, which hands them to setType on the picker
     * intent.
     */
    public static final String FILE_TYPE_IMAGE = "image/*";
    public static final String FILE_TYPE_VIDEO = "video/*";
    public static final String FILE_TYPE_AUDIO = "audio/*";
    public static final String FILE_TYPE_IMAGE_AND_VIDEO = "video/;image/";


    /**
     * handler
     */
    private final Handler msgHandler = new Handler() {

        // The no-argument Handler binds to the Looper of the thread that constructs RootWebView,
        // so the object must be created on the UI thread for these view calls to be legal.
        public void handleMessage(Message msg) {

            // Code 1 hides the loading overlay.
            if (msg.what == 1) {

                mActivity.findViewById(R.id.ll_loadin).setVisibility(View.GONE);

            } else if (msg.what == 2) {//退出

                // arg1 == 1 quits at once; any other value asks for confirmation first.
                int code = msg.arg1;

                if (code == 1) {

                    yesno_dialog.quit();

                    mActivity.finish();

                } else {

                    yesno_dialog.messageBox(mActivity, "退出提示", "是否退出当前作品？", "确定", new quitClick(), "取消", null);

                }

            } else if (msg.what == 3) {

                TextView tv_loading = mActivity.findViewById(R.id.tv_londin);

                tv_loading.setText(msg.obj.toString());

            } else if (msg.what == 4) {//横竖屏显示

                // obj must be a boxed Integer, because the cast unboxes it; 2 means portrait and
                // every other value means landscape.
                int ori = (int) msg.obj;

                if (ori == 2) {

                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                } else {

                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                }

            } else if (msg.what == 5) {

                // Code 5 opens the picker with obj as the MIME type; a null obj leaves the type
                // unset.
                fileSelect((String) msg.obj);

            }

        }

    };

    //选择退出
    class quitClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes the dialog before finishing the activity, as the immediate-quit path does.
            yesno_dialog.quit();
            mActivity.finish();
        }
    }

    /**
     * 初始化
     */
    public void init(Activity activity) {

        // Must be set before loadWeb, because the bridges, the clients and the handler all use
        // mActivity.
        mActivity = activity;
        webView = activity.findViewById(R.id.webView1);


        // Builds whose version name carries the test prefix load the downloadable GUI instead of
        // the bundled assets.
        if (Ones.versionName.startsWith("内测")) {
            startBetaTestWeb();
        } else {
            loadWeb(webView, "file:///android_asset/web/index.html");
        }


        //刷新教程
        showWroksCreate2.updateLearningVideoUrl();

    }

    /*
     * 内测加载页面
     * */
    void startBetaTestWeb() {
        // The overlay stays visible until the background thread succeeds; on failure it stays up
        // and shows the error text.
        View ll_loading = mActivity.findViewById(R.id.ll_loadin);

        ll_loading.setVisibility(View.VISIBLE);


        new Thread(new Runnable() {

            // Views may only be changed on the UI thread, so status text is posted through
            // runOnUiThread.
            void downTip(String msg) {
                System.out.println("============msg:" + msg);
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        TextView tv_loading = mActivity.findViewById(R.id.tv_londin);
                        tv_loading.setText(msg);
                    }

                });
            }

            @Override
            public void run() {

                //判断版本号
                downTip("正在获取版本号...");

                String url = "https://downloads.example/source/gui_version.txt";

                // Remote version text; on failure it begins with the error prefix that the check
                // below tests for.
                String vst = openUrl.getTimeUrlText(url, "utf8", 10);

                // Version saved by the last successful download; it is empty when nothing has been
                // downloaded yet.
                String vst1 = MyFileHoop.readFile(Ones.RootPath + "/web/gui_version.txt");

                //版本不同时才重新下载(取不到版本号时用已下载的GUI)
                if (!vst1.equals(vst) && !(vst.startsWith("错误") && vst1.length() > 0)) {
                    // Reached when the versions differ, except when the remote fetch failed but a
                    // local copy exists. With a remote error and local version "1.2", the download
                    // is skipped and the cached GUI is loaded; with a remote error and an empty
                    // local version, a download is still tried.
                    downTip("正在下载最新GUI...");

                    // The folder is wiped first so files from an older bundle do not mix with the
                    // new one.
                    MyFileHoop.delFolder(Ones.RootPath + "/web");//清空web文件夹

                    MyFileHoop.createFolder(Ones.RootPath + "/web");//新建web文件夹


                    String guiUrl = "https://downloads.example/source/gui.zip";

                    // UrlDown is treated as successful only when it returns 1; the last argument
                    // is 60 * 1000 = 60000.
                    if (1 == Util.UrlDown(guiUrl, Ones.RootPath + "/web/gui.zip", 60 * 1000)) {

                        // Unzips into the same web folder that index.html is later loaded from.
                        if (!upFileZip.upZipFile(Ones.RootPath + "/web/gui.zip", Ones.RootPath + "/web", false)) {


                            downTip("GUI源码解压失败!");

                            // Returning here skips the page load, leaving the overlay showing the
                            // error.
                            return;

                        }

                        MyFileHoop.delFile(Ones.RootPath + "/web/gui.zip");

                        // The version file is written only after a successful unzip, so a failed
                        // run retries the download on the next start.
                        MyFileHoop.writeFile(Ones.RootPath + "/web/gui_version.txt", vst, false);

                    } else {

                        downTip("GUI源码下载失败!");

                        return;

                    }
                }

                // WebView calls must run on the UI thread, so loading is posted there.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        ll_loading.setVisibility(View.GONE);
                        loadWeb(webView, "file://" + Ones.RootPath + "/web/index.html");
                        Util.toastMsg("内测页面加载\n" + Ones.RootPath + "/web/index.html", 8000);
                    }

                });

            }

        }).start();

    }


    /**
     * 调用文件选择
     */
    public void fileSelect(String fileType) {
        // Builds a chooser that joins a camera capture, offered only if some app handles
        // ACTION_IMAGE_CAPTURE, with an ACTION_GET_CONTENT picker.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // createImageFile has just set mCameraPhotoPath to the plain absolute path, so this
            // extra carries that value; the next assignment adds the file: prefix so
            // onActivityResult can Uri.parse it.
            takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            if (photoFile != null) {
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                takePictureIntent = null;
            }
        }

        Intent selectIntent = new Intent(Intent.ACTION_GET_CONTENT);
        selectIntent.addCategory(Intent.CATEGORY_OPENABLE);

        // A null type leaves the picker intent without a MIME type.
        if (fileType != null) {
            selectIntent.setType(fileType);
        }

        Intent[] intentArray;
        // An empty array means the chooser offers only the content picker.
        if (takePictureIntent == null) {
            intentArray = new Intent[] {};
        } else {
            intentArray = new Intent[]{ takePictureIntent };
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, selectIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        // The result comes back in onActivityResult under INPUT_FILE_REQUEST_CODE.
        mActivity.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
    }


    /**
     * 初始化配置并加载
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadWeb(WebView mWebView, String url) {
        // Any Throwable thrown while configuring, loading or attaching the clients is only logged,
        // so a failure can leave the WebView unconfigured or without clients.
        try {
            /*自动播放WebViewVideo*/
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            mWebView.getSettings().setDomStorageEnabled(true);//是否使用 localStorage

            // 开启webview调试功能
            WebView.setWebContentsDebuggingEnabled(true);

            // The value is read only to be logged.
            boolean isMultip = mWebView.getSettings().supportMultipleWindows();
            System.out.println("----isMultip:" + isMultip);

            mWebView.getSettings().setAllowContentAccess(true);// 是否可访问Content Provider的资源，默认值 true

            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
            mWebView.getSettings().setAllowFileAccess(true);// 开启 File scheme
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

            //设置全屏
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);

            //设置密码保存
            mWebView.getSettings().setSavePassword(true);
            mWebView.getSettings().setSaveFormData(true);


            /*内容加载*/
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setJavaScriptEnabled(true);


            /*设置接口跟JS回调通信*/
            mWebView.addJavascriptInterface(new JsCallJava(mActivity, msgHandler), "JsCallJava");

            // Exposed to scripts as window.getTitle and backed by GetTitle.
            mWebView.addJavascriptInterface(new GetTitle(), "getTitle");

            /*缩放控制*/
            mWebView.getSettings().setSupportZoom(false);
            mWebView.getSettings().setBuiltInZoomControls(false);

            /*请求焦点*/
            mWebView.requestFocus();


            /*装载网址*/
            mWebView.loadUrl(url);



        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // Console output from the page is copied to standard output and then passed on to
                // the default handling.
                System.out.println("-----console:" + consoleMessage.message());

                return super.onConsoleMessage(consoleMessage);

            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Only one request can be pending, so an older one is answered with null rather
                // than left waiting.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                // Image types are requested whatever fileChooserParams asks for; returning true
                // tells the WebView this code will call filePathCallback.
                fileSelect(FILE_TYPE_IMAGE);
                return true;
            }


            //表单的提交
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // These overloads carry no @Override because WebChromeClient declares no such
                // public method. Each stores the single-Uri callback and opens an image picker
                // whose result returns under FILECHOOSER_RESULTCODE.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(FILE_TYPE_IMAGE);


                mActivity.startActivityForResult(Intent.createChooser(i,
                        "Image Chooser"), FILECHOOSER_RESULTCODE);
            }

            // Same as the one-argument form; acceptType is ignored.
            public void openFileChooser(ValueCallback uploadMsg,
                                        String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(FILE_TYPE_IMAGE);
                mActivity.startActivityForResult(Intent.createChooser(i,
                        "Image Chooser"), FILECHOOSER_RESULTCODE);
            }

            // Same again; acceptType and capture are ignored.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(FILE_TYPE_IMAGE);
                mActivity.startActivityForResult(Intent.createChooser(i,
                        "Image Chooser"), FILECHOOSER_RESULTCODE);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            // 页面开始加载的时回调函数
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            // 页面加载失败
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle a null URL itself.
                if (url == null) return false;
                System.out.println("----------url:" + url);
                try {
                    try {
                        // Schemes of external apps are handed to the system through ACTION_VIEW.
                        if (url.startsWith("weixin://") //微信
                                || url.startsWith("alipays://") //支付宝
                                || url.startsWith("mailto://") //邮件
                                || url.startsWith("tel://")//电话
                                || url.startsWith("dianping://")//大众点评
                        ) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                            mActivity.startActivity(intent);

                            return true;

                        }
                    } catch (Exception e) {//防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        // Returning true keeps the WebView from trying to load a scheme it cannot
                        // handle when no app accepts the intent.
                        System.out.println("==========err3:" + e.getMessage());
                        return true;
                    }

                    try {
                        // Only file URLs stay in this WebView; everything else, http and https
                        // included, opens in an outside app, so an https link leaves the app.
                        if (isLocalPage(url)) {
                            view.loadUrl(url);
                        } else {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    } catch (Throwable e) {
                        System.out.println("==========err5:" + e.getMessage());
                    }

                } catch (Throwable e) {
                    System.out.println("==========err4:" + e.getMessage());
                }


                // Returning true in every path means the WebView never navigates on its own; any
                // local load goes through view.loadUrl above.
                return true;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    String url = request.getUrl().toString();
                    if (url == null) return false;

                    try {
                        if (url.startsWith("weixin://") //微信
                                || url.startsWith("alipays://") //支付宝
                                || url.startsWith("mailto://") //邮件
                                || url.startsWith("tel://")//电话
                                || url.startsWith("dianping://")//大众点评
                        ) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mActivity.startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {//防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        System.out.println("===========err0:" + e.getMessage());
                        return true;
                    }

                    try {
                        if (isLocalPage(url)) {
                            view.loadUrl(url);
                        } else {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    } catch (Throwable e) {
                        System.out.println("===========err2:" + e.getMessage());
                    }

                } catch (Throwable e) {
                    System.out.println("===========err1:" + e.getMessage());
                }

                return true;
            }


            //页面加载结束的时候回调此函数
            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page finishes, a script passes the page's html innerHTML, wrapped in
                // head tags, to JsCallJava.htmlLoad.
                super.onPageFinished(view, url);
                System.out.println("----------url2:" + url);
                try {
                    //把页面代码回传给JsCallJava
                    view.loadUrl("javascript:window.JsCallJava.htmlLoad('<head>'+" +
                            "document.getElementsByTagName('html')[0].innerHTML+'" +
                            "</head>');");
                } catch (Throwable e) {
                    System.out.println("===========err9:" + e.getMessage());
                }

            }


        });


        } catch (Throwable e) {
            System.out.println("==========err10:" + e.getMessage());

        }
    }


    /**
     * 是否为本地页面（在当前WebView内打开）
     */
    private static boolean isLocalPage(String url) {
        return "file".equalsIgnoreCase(Uri.parse(url).getScheme());
    }


    /**
     * 创建拍照临时文件
     */
    private File createImageFile() {
        // The file name is fixed at tmp.png under external storage, so every capture reuses the
        // same file.
        File imageFile = new File(Environment.getExternalStorageDirectory() + "/", "tmp.png");
        mCameraPhotoPath = imageFile.getAbsolutePath();
        if (!imageFile.exists()) {
            try {
                // A failure to create the file is only printed; the File is still returned.
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageFile;
    }


    /**
     * 页面结束销毁
     */
    public void onDestroy() {
        // Clears play_works.mRid only when init has set webView.
        if (webView != null) {
            webView.destroy();
            play_works.mRid = 0;//退出播放模式
        }

    }


    /**
     * activity结束返回判断
     * true：需要销毁
     * false：不需要销毁
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {

        //文件选择（批量）
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {

            // Batch result: each file becomes {base64, fileName} in a JSON array stored in
            // Ones.SelectFileDataBase64, and a null or empty list stores "". The first file's
            // folder is remembered as FileManagerActivity.endSelectPath.
            List<String> files = FileSelector.obtainSelectorList(intent);

            if (files != null && files.size() > 0) {

                JSONArray mQueueData = new JSONArray();

                //作用于打开文件路径
                FileManagerActivity.endSelectPath = MyFileHoop.filePathToFolderPath(files.get(0));

                for (int i = 0; i < files.size(); i++) {

                    String file = files.get(i);
                    System.out.println("==========file:" + file);

                    JSONObject mQueueItem = new JSONObject();

                    try {
                        // A file whose entry throws JSONException is skipped; the others are still
                        // added.
                        mQueueItem.put("base64", BitmapHelper.ToPngBase64(file));
                        mQueueItem.put("fileName", MyFileHoop.filePathToName(file));
                        mQueueData.put(mQueueItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                Ones.SelectFileDataBase64 = mQueueData.toString();


            } else {

                Ones.SelectFileDataBase64 = "";
            }


        } else if (requestCode == FILECHOOSER_RESULTCODE) {

            System.out.println("----onActivityResult_1");

            // Returns false when no single-Uri callback is pending.
            if (null == mUploadMessage) {
                return false;
            }

            // A cancelled pick or a null intent sends null, which tells the WebView that nothing
            // was chosen.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

            if (result != null) {

                System.out.println("----result");

            }

            mUploadMessage.onReceiveValue(result);
            // Cleared so the next chooser request starts fresh.
            mUploadMessage = null;

        } else if (requestCode == INPUT_FILE_REQUEST_CODE) {
            System.out.println("----onActivityResult_2");

            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                // No data URI means the camera was used, so the file: path set in fileSelect is
                // reported.
                if (intent == null || intent.getData() == null) {
                    if (mCameraPhotoPath != null) {
                        Log.d("camera_photo_path", mCameraPhotoPath);// 相机拍照返回
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        Log.d("camera_dataString", dataString);// 文件选择返回
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // With no stored WebView callback, which is the case when JS opened the picker through
            // handler code 5, the first result is read into Ones.SelectFileDataBase64 instead.
            if (mFilePathCallback != null) {// 5.0以上
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            } else if (results != null && results.length > 0) {//5.0以下
                String path = uri.getRealFilePath(mActivity, results[0]);

                System.out.println("======results:" + path);

                // Only exact lower-case or upper-case .jpg and .bmp endings are converted, so
                // "a.Jpg" is read as it is; converted files go to a fixed png path at quality 100.
                if (path.endsWith(".jpg") ||
                        path.endsWith(".JPG") ||
                        path.endsWith(".bmp") ||
                        path.endsWith(".BMP")) {

                    //先转换成png图片
                    String pPath = Ones.sdFilePath + "/blocksPictures.png";

                    BitmapHelper.BmpToPng(path, pPath, 100);

                    path = pPath;
                }

                // Whatever file the path ends at is stored base64-encoded.
                Ones.SelectFileDataBase64 = MyFileHoop.readBase64File(path);

            } else {
                Ones.SelectFileDataBase64 = "";
            }
        } else {

            // Request codes not handled here return true; every handled branch falls through to
            // false.
            return true;

        }

        return false;

    }


    /**
     * 按键事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;

        // Back presses are sent to the page's exit control through a click on the element with id
        // myRightExitImgId, instead of closing the activity, and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            webView.loadUrl("javascript:document.getElementById('myRightExitImgId').click()");

            handled = true;

        } else {

            handled = false;

        }
        return handled;

    }


    /**
     * 供JS调用，弹出标题提示
     */
    class GetTitle {

        /**
         * Called from scripts as window.getTitle.onGetTitle(title); it shows title in a long
         * toast.
         */
        @JavascriptInterface
        public void onGetTitle(String title) {

            Toast.makeText(mActivity, title, Toast.LENGTH_LONG).show();

        }

    }

}
