/*
 * Lets the user pick a project template from a swipeable banner, name the project and create it
 * from that template. On start, a background thread fetches the template list as a JSON array and
 * posts it to msgHandler, which builds the banner on the main thread. Scrolling the banner keeps
 * mSelectIndex, the caption texts and a suggested name in step with the visible template. The
 * create button checks that the name resolves under Ones.RootPath and registers the project, then
 * downloads the template file on another thread and either opens the project or deletes its
 * folder.
 */
package com.zaldetec.blocks.activity.deve.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaeger.library.StatusBarUtil;
import com.zaldetec.banner.bean.BannerBean;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.deve.manage.showWroksCreate2;
import com.zaldetec.blocks.activity.deve.worksListView;
import com.zaldetec.blocks.adapter.myBannerAdapter;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.view.viewUtil;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class create_works_template extends AppCompatActivity {

    EditText et_works_name;
    LinearLayout ll_down_tip;
    TextView tv_down_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_works_template);


        initView();

        StatusBarUtil.setTranslucentForImageViewInFragment(this,0,null);
        StatusBarUtil.setLightMode(this);
    }
    TextView tv_progress;
    TextView tv_name;
    TextView tv_explain;
    private void initView(){

        // The views must be looked up before getTemplateData runs, because the posted list later
        // fills these text views from scroll callbacks.
        findViewById(R.id.ib_exit).setOnClickListener(new quitClick());
        tv_progress = findViewById(R.id.tv_progress);
        tv_name = findViewById(R.id.tv_name);
        tv_explain = findViewById(R.id.tv_explain);
        et_works_name = findViewById(R.id.et_works_name);
        ll_down_tip = findViewById(R.id.ll_down_tip);
        tv_down_tip = findViewById(R.id.tv_down_tip);

        // The download tip stays hidden until a creation succeeds, and it is hidden again if the
        // download fails.
        ll_down_tip.setVisibility(View.GONE);
        findViewById(R.id.but_create_works).setOnClickListener(new createWorksClick());

        getTemplateData();
    }

    private void getTemplateData(){
        new geTemplateThread().start();
    }

    /**
     * Fetches the list off the main thread with a 30 timeout argument and hands the raw text over
     * as a what=4 message.
     */
    class geTemplateThread extends Thread {
        @Override
        public void run(){
            String timeUrlText = openUrl.getTimeUrlText("http://www.template-host.example:8806/adminTemplateList","utf8",30);
            System.out.println("======Template:"+timeUrlText);
            // On a null or empty reply nothing is posted, so banners stays empty and the create
            // button reports that the list is not loaded.
            if(timeUrlText!=null && timeUrlText.length()>0) {
                msgHandler.sendMessage(msgHandler.obtainMessage(4,timeUrlText));
            }
        }

    }

    /**
     * Index into banners of the template used for creation. It starts at 0 and is valid only once
     * banners is non-empty, which onClick checks.
     */
    int mSelectIndex = 0;
    List<BannerBean> banners = new ArrayList<>();
    public void useBanner(String text){
        // The list is replaced rather than appended, so a repeated call drops the earlier
        // templates.
        banners = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for(int i=0;i<array.length();i++){
                // getString throws when a key is missing, and the catch below then keeps only the
                // entries parsed before the bad one.
                JSONObject jsonObject = array.getJSONObject(i);
                BannerBean bean = new BannerBean();
                bean.setIcon(jsonObject.getString("imageUrl"));
                bean.explain = jsonObject.getString("note");
                bean.name = jsonObject.getString("name");
                bean.template = jsonObject.getString("templateUrl");
                banners.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //显示数据
        Banner banner = findViewById(R.id.banner);
        banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                .setAdapter(new myBannerAdapter(banners),false)
                .setIndicator(new CircleIndicator(this),false);

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                System.out.println("==========position:"+position);
            }
        });

        banner.getViewPager2().registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The scrolled position becomes the selection. With 5 templates and page 0
                // showing, the counter below reads "1/5".
                mSelectIndex = position;
                String name = banners.get(position).name;
                String explain = banners.get(position).explain;
                tv_progress.setText((position+1)+"/"+banners.size());
                tv_name.setText(name);
                tv_explain.setText(explain);

                // This overwrites any name the user typed each time a scroll callback fires.
                et_works_name.setText(showWroksCreate2.getWorksName(name));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        banner.setBannerRound(viewUtil.dp2px(this, 10f));
        banner.setBannerGalleryEffect(40, 40,20,0.8f);
        // With looping off, pages change only on a user swipe.
        banner.isAutoLoop(false);
    }


    private class quitClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            create_works_template.this.finish();
        }
    }

    class createWorksClick implements View.OnClickListener{

        /**
         * Builds {"name","url"} for the selected template. It returns "" when the index is out of
         * range or the JSON cannot be built.
         */
        String getTemplateMsg(){
            if(mSelectIndex<banners.size()){
                BannerBean bean = banners.get(mSelectIndex);
                JSONObject object = new JSONObject();
                try {
                    object.put("name",bean.name);
                    object.put("url",bean.template);

                    return object.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return "";

        }

        private boolean isInsideRoot(String name){
            try {
                File root = new File(Ones.RootPath).getCanonicalFile();
                File dir = new File(root, name).getCanonicalFile();
                // Both paths are canonical, and the root gets a trailing separator before the
                // prefix test. With root /r, the name "../x" resolves to /x and is rejected. The
                // name "." resolves to /r itself, which lacks the separator, so it fails too.
                return dir.getPath().startsWith(root.getPath().endsWith(File.separator) ? root.getPath() : root.getPath() + File.separator);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onClick(View v) {
            String name = et_works_name.getText().toString();
            // An empty name skips the path check and goes on to createWorks as is.
            if(name.length()>0 && !isInsideRoot(name)){
                Util.toastMsg("作品名称无效!",3000);
                return;
            }
            if(mSelectIndex>=banners.size()){
                Util.toastMsg("模板列表还未加载!",3000);
                return;
            }
            // The download starts only if createWorks reports success for this name, type 2 and
            // template JSON.
            if(showWroksCreate2.createWorks(name,2,getTemplateMsg())) {
                ll_down_tip.setVisibility(View.VISIBLE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The file is saved as <root>/<name>/<name>.sb3 with a 60000 limit, and a
                        // result of 1 counts as success.
                        int ck = Util.UrlDown(banners.get(mSelectIndex).template, Ones.RootPath + "/" + name+"/"+name+".sb3", 60000);

                        // Views are touched only on the UI thread, so the result is handled there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(ck==1) {
                                    Ones.isDownTemplateCreate = true;
                                    worksListView.worksEdit(name);
                                    create_works_template.this.finish();
                                }else{
                                    // On failure the new project folder is removed, so the name
                                    // can be used again.
                                    MyFileHoop.delFolder(Ones.RootPath + "/" + name);
                                    ll_down_tip.setVisibility(View.GONE);
                                    Util.toastMsg("模板下载失败!",3000);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Created with no looper argument while the activity is built on the main thread, this handler
     * processes messages there. what=1 shows a text tip, and what=4 builds the banner from fetched
     * JSON.
     */
    public final Handler msgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                TextView tv = findViewById(R.id.init_tip);
                tv.setText((String)msg.obj);
            }else if(msg.what==4){
                useBanner((String)msg.obj);
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
