/*
 * Lets the user swipe through a carousel of tutorials and create a work from the chosen one.
 * initView wires the buttons and starts getLearingThread, which fetches the tutorial list as JSON
 * and posts it through msgHandler with code 4. useBanner then builds the carousel on the UI
 * thread. Its scroll callback keeps mSelectIndex and the text fields in step with the visible
 * page, and mInitSelectName can preselect a tutorial by name. createWorksClick sends the selected
 * tutorial's name and videos to showWroksCreate2.createWorks and, on success, opens the new work
 * for editing and closes.
 */
package com.zaldetec.blocks.activity.deve.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaeger.library.StatusBarUtil;
import com.zaldetec.banner.bean.BannerBean;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.deve.manage.showWroksCreate2;
import com.zaldetec.blocks.activity.deve.worksListView;
import com.zaldetec.blocks.adapter.myBannerAdapter;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.view.viewUtil;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class create_works_learning extends AppCompatActivity {


    TextView tv_progress;
    TextView tv_name;
    TextView tv_explain;
    EditText et_works_name;
    /**
     * Static, so a caller can set it before this screen builds its carousel; useBanner reads it
     * once and clears it.
     */
    public static String mInitSelectName;
    /**
     * Index of the page last reported by the carousel; createWorksClick reads it to pick the
     * tutorial.
     */
    int mSelectIndex = 0;

    List<BannerBean> banners = new ArrayList<>();

    /**
     * Bound to the UI thread because the activity is constructed there; code 1 sets the init tip
     * text and code 4 builds the carousel from the JSON in obj.
     */
    public final Handler msgHandler = new Handler() {

        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                TextView init_tip = findViewById(R.id.init_tip);

                init_tip.setText((String) msg.obj);

            } else if (msg.what == 4) {//开始加载教程

                useBanner((String) msg.obj);


            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_works_learning);
        initView();


        //沉浸式

        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);

        //状态栏字体颜色
        StatusBarUtil.setLightMode(this);

    }

    private void initView() {

        //退出
        findViewById(R.id.ib_exit).setOnClickListener(new quitClick());


        //进度
        tv_progress = findViewById(R.id.tv_progress);//当前页码
        tv_name = findViewById(R.id.tv_name);//当前名字
        tv_explain = findViewById(R.id.tv_explain);//当前说明

        //作品名称
        et_works_name = findViewById(R.id.et_works_name);

        //创建作品
        Button but_create_works = findViewById(R.id.but_create_works);

        but_create_works.setOnClickListener(new createWorksClick());


        //获取教程
        getLearningData();

    }


    private class quitClick implements View.OnClickListener {

        @Override

        public void onClick(View v) {

            //销毁

            create_works_learning.this.finish();

        }

    }

    //获取教程题目
    private void getLearningData() {

        new getLearingThread().start();

    }

    class getLearingThread extends Thread {

        @Override
        public void run() {

            // Tutorial list endpoint; its reply is expected to be a JSON array of objects.
            String server = "http://learning.example:8806/adminLearningList";//教程列表

            //获取数据
            String learnings = openUrl.getTimeUrlText(server, "utf8", 30);


            System.out.println("======learnings:" + learnings);

            // A null or empty reply is dropped, so no carousel is built.
            if (learnings == null || learnings.length() <= 0) return;


            //更新界面
            msgHandler.sendMessage(msgHandler.obtainMessage(4, learnings));

        }

    }

    /*
     * 解析教程列表并显示轮播
     * */
    public void useBanner(String learnings) {

        // Parsing stops at the first bad item but keeps the earlier ones; if item 3 lacks "note",
        // items 0 to 2 are shown.
        banners = new ArrayList<>();

        try {
            JSONArray arr = new JSONArray(learnings);

            for (int i = 0; i < arr.length(); i++) {

                JSONObject item = arr.getJSONObject(i);

                BannerBean bb = new BannerBean();

                bb.setIcon(item.getString("imageUrl"));

                bb.explain = item.getString("note");

                bb.name = item.getString("name");

                bb.videos = item.getString("videos");

                banners.add(bb);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Banner banner = findViewById(R.id.banner);
        banner.addBannerLifecycleObserver(this) //添加生命周期观察者，自动轮播的生命进度管理，不设置无法感受全生命周期，导致轮播异常
                .setAdapter(new myBannerAdapter(banners), false) //设置适配器
                .setIndicator(new CircleIndicator(this), false);//设置指示器


        //设置按钮监听
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                System.out.println("==========position:" + position);
            }
        });

        //设置滑动监听
        banner.getViewPager2().registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

                // onPageScrolled fires while swiping, so the texts follow the leftmost visible
                // page; with 5 tutorials at position 1 the progress reads "2/5", and the work name
                // is reset from the tutorial name.
                mSelectIndex = position;

                String name = banners.get(position).name;
                String explain = banners.get(position).explain;

                tv_progress.setText((position + 1) + "/" + banners.size());
                tv_name.setText(name);
                tv_explain.setText(explain);


                //设置名称
                et_works_name.setText(showWroksCreate2.getWorksName(name));

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //设置圆角

        banner.setBannerRound(viewUtil.dp2px(this, 10));

        //画廊效果
        banner.setBannerGalleryEffect(40, 40, 20, 0.8f);
        //关闭自动轮播
        banner.isAutoLoop(false);

        //设置默认位置

        if (mInitSelectName != null) {

            // The loop does not break, so if several tutorials share the name, the last match is
            // selected.
            for (int i = 0; i < banners.size(); i++) {

                BannerBean mIt = banners.get(i);
                if (mIt.name.equals(mInitSelectName)) {

                    banner.setCurrentItem(i);

                    mSelectIndex = i;
                }

            }
            // Cleared so that a later load of the list does not preselect again.
            mInitSelectName = null;
        }


    }

    class createWorksClick implements View.OnClickListener {

        /**
         * Returns a JSON object holding the selected tutorial's name and videos, or "" when
         * mSelectIndex is past the end, for example when the list is empty.
         */
        String getLearningMsg() {
            //默认
            if (mSelectIndex < banners.size()) {

                BannerBean mIt = banners.get(mSelectIndex);

                JSONObject mitem = new JSONObject();

                try {
                    mitem.put("name", mIt.name);
                    mitem.put("videos", mIt.videos);

                    return mitem.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return "";
        }

        @Override
        public void onClick(View v) {

            String wname = et_works_name.getText().toString();

            // The activity closes only when createWorks returns true; otherwise the user stays on
            // this screen.
            if (showWroksCreate2.createWorks(wname, 1, getLearningMsg())) {

                //按照列表进入
                worksListView.worksEdit(wname);

                create_works_learning.this.finish();


            }


        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
