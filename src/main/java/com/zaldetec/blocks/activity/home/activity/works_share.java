/*
 * Shows a share page for one work. onCreate builds the share link from the intent's "rid" extra.
 * It then fills the page with a QR code of that link, the link text and a default message, and
 * takes the share title from Ones.EditWorksName. Four click listeners read the static share fields
 * at click time: one returns, one shares to WeChat with a thumbnail, one shares to QQ through the
 * Tencent SDK, and one copies the link. Because shareUrl, shareTitle and mTencent are static, each
 * new instance's onCreate overwrites the values every listener sees.
 */
package com.zaldetec.blocks.activity.home.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.pay.qrCode.QRCodeUtil;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.wxapi.WxShareUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class works_share extends Activity {
    public static final String APP_ID = "YOUR_QQ_APP_ID";  // 官方获取的APPID
    /**
     * Created in onCreate and used by the QQ click listener and by onActivityResult, so neither
     * may run before onCreate has finished.
     */
    public static Tencent mTencent;
    public static String shareTitle = "分享标题";
    public static String shareContext = "我在一键编程制作了新作品,快来看看吧!";
    /**
     * Empty until onCreate builds it. The QR code, the link text, both shares and the copy button
     * all read it.
     */
    public static String shareUrl = "";

    //显示提示信息
    public final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                TextView tv_tip = findViewById(R.id.init_tip);
                tv_tip.setText((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        initView();


        // Tencent类是SDK的主要实现类
        // 其中APP_ID是分配给第三方应用的appid，类型为String。
        mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());

        //作品分享网址
        shareUrl = "http://www.share-site.example/works/worksRelease" + getIntent().getExtras().getInt("rid");


        // initData must run after shareUrl is set because the QR code and link text are built from
        // it. initView only attaches listeners that read the field later, so it may come first.
        // The rid extra is appended with no separator: rid 42 gives a link ending in
        // worksRelease42, and a missing rid reads as 0.
        initData();


    }

    private void initView() {
        //返回键
        ImageButton imageButton = findViewById(R.id.imbtn_back);
        imageButton.setOnClickListener(new quitClick());
        //微信分享
        findViewById(R.id.ll_share_wx).setOnClickListener(new shareWxClick());
        //QQ分享
        findViewById(R.id.ll_share_qq).setOnClickListener(new shareQqClick());

        //复制链接
        findViewById(R.id.but_copy_url).setOnClickListener(new copyUrl());

    }

    /**
     * Fills the page from shareUrl and sets the title here from Ones.EditWorksName, so QQ and
     * WeChat shares carry the name of the work being edited.
     */
    private  void initData(){
        findViewById(R.id.ll_tip).setVisibility(View.GONE);
        //显示分享网址二维码
        showQrcode();
        TextView tv_url = findViewById(R.id.tv_share_url);
        tv_url.setText(shareUrl);
        //设置分享标题
        shareTitle =Ones.EditWorksName;
        ((EditText) findViewById(R.id.et_share_context)).setText("这个作品太有意思了,你也来试试吧！");
    }


    /**
     * Encodes shareUrl into an 800 by 800 black and white bitmap through QRCodeUtil and shows it
     * in iv_qrcode.
     */
    private void showQrcode() {

        //二维码生成方法
        Bitmap myBitmap = QRCodeUtil.createQRCodeBitmap(shareUrl, 800, 800,
                "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
        ImageView imageView = findViewById(R.id.iv_qrcode);
        imageView.setImageBitmap(myBitmap);
    }

    /**
     * 需要重写的父类的方法
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every result to the Tencent instance so the QQ SDK can deliver the outcome of its
        // share screen to the ShareQQListener given to shareToQQ.
        mTencent.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private class quitClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    //微信分享
    private class shareWxClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            System.out.println("----------微信分享url:" + shareUrl);

            //获取作品缩略图
            FileInputStream fis = null;
            // The thumbnail is stageCanvas.jpg in the folder named after the work under
            // Ones.RootPath. The stream is opened only when MyFileHoop reports that the file
            // exists.
            try {
                if ((MyFileHoop.isExists(Ones.RootPath + "/" + Ones.EditWorksName + "/stageCanvas.jpg"))) {
                    fis = new FileInputStream(Ones.RootPath + "/" + Ones.EditWorksName + "/stageCanvas.jpg");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Bitmap bitmap = null;
            // Without a stage image the app icon drawable is used. If decoding still yields null,
            // a toast is shown and nothing is shared.
            if (fis == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico);
            } else {
                bitmap = BitmapFactory.decodeStream(fis);
            }
            if (bitmap == null) {
                Util.toastMsg("无法获取作品缩略图!", 3000);
                return;
            }

            WxShareUtils.shareWeb(view.getContext(), Ones.wxAppId, shareUrl, shareTitle, shareContext, bitmap);
        }
    }

    //QQ分享
    private class shareQqClick implements View.OnClickListener {

        ShareQQListener mShareListener;

        @Override
        public void onClick(View view) {
            System.out.println("----------qq分享url:" + shareUrl);

            mShareListener = new ShareQQListener(works_share.this, "QQ好友");


            final Bundle params = new Bundle();
            // The default type shares a link card. It carries the title, summary and target URL
            // from the static fields, an empty image URL, and the package name as the app name.
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContext);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "");
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getPackageName());

            mTencent.shareToQQ(works_share.this, params, mShareListener);


        }

        /**
         * Reports the share outcome as a long toast that starts with the channel label, e.g.
         * "QQ好友分享取消" on cancel. Completion appends the SDK response text, and an error appends
         * UiError.errorMessage.
         */
        private class ShareQQListener implements IUiListener {

            private Context context;
            private String channelName;

            public ShareQQListener(Context context, String channelName) {
                this.context = context;
                this.channelName = channelName;
            }

            @Override
            public void onComplete(Object response) {
                Toast.makeText(context, channelName+"分享完成:"+response.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(UiError e) {
                Toast.makeText(context, channelName+"分享失败:"+e.errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, channelName+"分享取消", Toast.LENGTH_LONG).show();
            }
        }

    }

    private String getShareContext() {
        return "";
    }

    private class copyUrl implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ClipboardManager cmb = (ClipboardManager) works_share.this.getSystemService(Context.CLIPBOARD_SERVICE);
            // The link is copied only when the clipboard service is available, but the
            // confirmation toast is shown either way.
            if (cmb != null) {
                cmb.setText(shareUrl);
            }
            Util.toastMsg("作品链接已复制到剪贴板!", 3000);

        }
    }

}
