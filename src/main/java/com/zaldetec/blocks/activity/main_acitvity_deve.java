/*
 * A fragment for the developer workspace with two tabs, local works and released works, plus
 * pull-to-refresh and an ad banner built from a downloaded text file. Background threads do the
 * network and delay work and post numbered messages to the handler, which runs the view updates on
 * the main thread. The static mThis field lets the static helpers reach whichever instance last
 * created its view, so they only work after onCreateView has run. Each call to initView rebinds
 * the click listeners and reloads the local list, and reloads the released list only when asked.
 */
package com.zaldetec.blocks.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zaldetec.banner.bean.BannerBean;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.deve.activity.developer_backup_all;
import com.zaldetec.blocks.activity.deve.manage.showWroksCreate2;
import com.zaldetec.blocks.activity.deve.releaseListView;
import com.zaldetec.blocks.activity.deve.worksListView;
import com.zaldetec.blocks.activity.home.WorksBean;
import com.zaldetec.blocks.activity.my.login.my_login_user;
import com.zaldetec.blocks.http.httpRead;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.util.WorksUtil;
import com.zaldetec.blocks.view.viewUtil;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class main_acitvity_deve extends Fragment {

    /**
     * Null until onCreateView assigns it, which is why the handler and initView check it before
     * finishing a refresh.
     */
    private SmartRefreshLayout srl = null;
    /**
     * Set in onCreateView to the newest instance; the static methods init and hideRefreshable, and
     * the delay thread, go through it to reach a live view and handler.
     */
    static main_acitvity_deve mThis;
    View mView = null;
    /**
     * True only while a pull gesture started by the refresh listener is still open; initView
     * closes that gesture once and clears the flag.
     */
    boolean isRefreshableView = false;
    /**
     * Starts true and hideRefreshable sets it false, and nothing in this class sets it back, so
     * the delayed refresh finish is scheduled at most once.
     */
    static boolean isRefreshable = true;
    /**
     * 0 while the local tab is shown, 1 while the released tab is shown.
     */
    int m_sel = 0;
    LinearLayout local_root,release_root;
    TextView tv_local_name,tv_local_line;
    TextView tv_release_name,tv_release_line;
    LinearLayout ll_local,ll_release;

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that creates the
     * fragment, so messages posted from background threads run here. Codes: 1 and 2 rebuild
     * without reloading released works, 3 ends the refresh animation, 4 carries the ad text.
     */
    public final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                initView(mView,false);
            }else if (msg.what == 2) {
                initView(mView,false);
            }else if(msg.what == 3){
                System.out.println("--------刷新deve");
                if(srl != null){
                    srl.finishRefresh();
                }
            }else if(msg.what == 4) {
                // msg.obj is the raw downloaded text posted by getAdsThread.
                useBanner((String) msg.obj);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_deve, container, false);
        // mView and mThis must be set before initView below, because its show branch reads mView
        // and the static helpers read mThis.
        mView = view;
        mThis = this;
        srl = view.findViewById(R.id.srl);
        srl.setEnableLoadMore(false);
        srl.setEnableOverScrollDrag(false);
        // A pull gesture reloads both lists and the ads; isRefreshableView is raised first so
        // initView knows to close the gesture.
        srl.setOnRefreshListener(refreshLayout -> {
            isRefreshableView = true;
            initView(mView,true);
            getAdsData();
        });
        initView(view,true);
        getAdsData();
        return view;
    }

    private void getAdsData() {
        new getAdsThread().start();
    }
    /**
     * Runs the network read off the main thread; a null or empty result posts nothing, so the
     * current banner stays as it was.
     */
    class getAdsThread extends Thread{
        @Override
        public void run() {
            String result = httpRead.readHttp("https://ads.example/app/ads/ads2.txt");
            if(result != null && result.length() > 0) {
                handle.sendMessage(handle.obtainMessage(4,result));
            }
        }
    }
    public void useBanner(String ads){
        List<BannerBean> mList = new ArrayList<>();
        // each line: image|jumpType|jumpUrl
        String [] nad = ads.split("\r\n");
        // Lines are split only on CRLF, so LF-only text such as "a|b|c\nd|e|f" stays one line with
        // five fields and is dropped.
        for (int i = 0;i < nad.length;i++){
            // The pipe is escaped because split takes a regex; split also drops trailing empty
            // strings, so "x.png|1|" yields two fields and is skipped.
            String []item = nad[i].split("\\|");
            if(item.length == 3){
                BannerBean bb = new BannerBean();
                bb.setApkUrl(item[0]);
                bb.setIcon("https://ads.example/app/ads/" + item[0]);
                bb.setJump_url(item[2]);
                bb.setJumpType(item[1]);
                mList.add(bb);
            }
        }
        // 创建轮播，并设置数据
        Banner banner = mView.findViewById(R.id.banner);
        // The adapter loads each entry's icon with Glide with 1 px rounded corners; the lifecycle
        // observer ties the banner's autoplay to this fragment's lifecycle.
        banner.setAdapter(new BannerImageAdapter<BannerBean>(mList) {
            @Override
            public void onBindView(BannerImageHolder holder, BannerBean data, int position, int size) {
                // 图片加载，自己选择图片加载框架
                Glide.with(holder.itemView)
                        .load(data.getIcon())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(1)))
                        .into(holder.imageView);
            }
        })
                .addBannerLifecycleObserver(this)//添加生命周期观察者
                .setIndicator(new CircleIndicator(mView.getContext()));
        // 轮播圆角
        float radius = viewUtil.dp2px(mView.getContext(), 20.0F);
        // The 20 dp radius is first converted to pixels for this device's density.
        banner.setBannerRound(radius);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                System.out.println("==========position:" + position);
                // position indexes mList directly, which is valid because the adapter was built
                // from that same list.
                String jumpUrl = mList.get(position).getJump_url();
                if (jumpUrl.length() > 0) {
                    if (jumpUrl.startsWith("works://")) {
                        jumpUrl = jumpUrl.substring("works://".length());
                        if(Util.isAllNum(jumpUrl)){
                            WorksUtil.gotoWorksDetails(Integer.parseInt(jumpUrl));
                        }
                    }else if(jumpUrl.startsWith("learning://")) {
                        jumpUrl = jumpUrl.substring("learning://".length());
                        WorksUtil.gotoLearning(jumpUrl);
                    }else{
                        Util.openURL(Ones.activity,jumpUrl);
                    }
                }
            }
        });
        // indicator on the right
        banner.setIndicatorGravity(IndicatorConfig.Direction.RIGHT);
        banner.setIndicatorSelectedColor(Color.rgb(253,251,251));
        banner.setIndicatorNormalColor(Color.rgb(159,156,156));
        banner.setIndicatorMargins(new IndicatorConfig.Margins(0,0,30,15));
    }
    /**
     * Only the first call acts: it waits 300 ms on a new thread and then sends message 3, which
     * ends the refresh animation.
     */
    public static void hideRefreshable(){
        if(isRefreshable){
            isRefreshable = false;
            new hideShuaXinThread(300).start();
        }
    }
    static class hideShuaXinThread extends Thread{
        int sleepTime;
        hideShuaXinThread(int t){
            this.sleepTime = t;
        }
        @Override
        public void run() {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Posting through the handler makes finishRefresh run on the main thread rather than
            // on this sleeping thread.
            mThis.handle.sendMessage(mThis.handle.obtainMessage(3));
        }
    }
    /**
     * Does nothing until some instance has created its view.
     */
    public static void init(boolean show){
        if(mThis != null && mThis.mView != null){
            mThis.initView(mThis.mView,show);
        }
    }

    /**
     * Looks up every view and replaces each listener on every call, so calling it repeatedly is
     * harmless. The local list is always reloaded and is given the handler. With show true the
     * released list is reloaded from mView; with false it is left as is and only the rename icons
     * are hidden again.
     */
    void initView(View view,boolean show) {
        if (view != null) {
            view.findViewById(R.id.create_works).setOnClickListener(new createClick());
            view.findViewById(R.id.backup_works).setOnClickListener(new backupClick());

            ll_local = view.findViewById(R.id.ll_local_works);
            ll_release = view.findViewById(R.id.ll_release_works);
            local_root = view.findViewById(R.id.ll_local_root);
            release_root = view.findViewById(R.id.ll_release_root);
            tv_local_name = view.findViewById(R.id.tv_local_name);
            tv_local_line = view.findViewById(R.id.tv_local_line);
            tv_release_name = view.findViewById(R.id.tv_release_name);
            tv_release_line = view.findViewById(R.id.tv_release_line);
            ll_local.setOnClickListener(new localWorksClick());
            ll_release.setOnClickListener(new releaseWorksClick());

            ScrollView svPlay = view.findViewById(R.id.lv_script);
            worksListView.loadAdapter(svPlay,tv_local_name,handle);

            if(show){
                ScrollView svRelease = mView.findViewById(R.id.rv_release_works);
                TextView tv_release_tip = mView.findViewById(R.id.tv_release_tip);
                releaseListView.loadAdapter(svRelease,tv_release_name,tv_release_tip);
            }else{
                hideReleaseWorkRename();
            }

            // Closes a gesture opened by the refresh listener and clears the flag, so that calls
            // from onResume or the handler do not close a refresh they did not start.
            if (srl != null && isRefreshableView){
                isRefreshableView = false;
                srl.finishRefresh();
            }
        }
    }
    /**
     * For each released work, it scans every local work by name, so the cost is released count
     * times local count; if any of the three lists is null it returns without change.
     */
    public static void hideReleaseWorkRename(){
        List<WorksBean> lsp = releaseListView.mReleaseWorksList;
        if(lsp == null || worksListView.developStructBean ==null || worksListView.layoutItem == null)return;
        for(int i = 0; i < lsp.size(); i ++){
            String s = lsp.get(i).works;
            for(int j = 0; j < worksListView.developStructBean.size(); j ++){
                if(s.equals(worksListView.developStructBean.get(j).worksName)){
                    // Index j of developStructBean is used to pick layoutItem j, so both lists must
                    // stay in the same order. Any local work whose name matches a released one
                    // loses its rename icon.
                    ImageView iv = worksListView.layoutItem.get(j).findViewById(R.id.iv_works_rename);
                    if(iv != null){
                        iv.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        // Uses false, so returning to the fragment reloads local works but not the released list.
        super.onResume();
        init(false);
    }

    class createClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Logged-in users get the create dialog, which is given the handler; other users are
            // sent to the login screen.
            if(Ones.isLogin){
                showWroksCreate2.messageBox(v.getContext(),handle);
            }else{
                Intent intent = new Intent(v.getContext(), my_login_user.class);
                v.getContext().startActivity(intent);
            }
        }

    }
    class backupClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(Ones.isLogin){
                // Launches through the shared Ones.activity rather than the clicked view's
                // context.
                Intent intent = new Intent(Ones.activity, developer_backup_all.class);
                Ones.activity.startActivity(intent);
            }else{
                Intent intent = new Intent(v.getContext(), my_login_user.class);
                v.getContext().startActivity(intent);
            }
        }
    }
    class localWorksClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Switching to local works needs no login, unlike the released tab below.
            m_sel = 0;
            local_root.setVisibility(View.VISIBLE);
            release_root.setVisibility(View.GONE);
            tv_local_name.setTextColor(Color.rgb(123,104,251));
            tv_local_line.setVisibility(View.VISIBLE);
            tv_release_name.setTextColor(Color.rgb(0,0,0));
            tv_release_line.setVisibility(View.GONE);
        }
    }
    class releaseWorksClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Without a login the tab stays unchanged and the login screen opens instead.
            if(Ones.isLogin){
                m_sel = 1;
                local_root.setVisibility(View.GONE);
                release_root.setVisibility(View.VISIBLE);
                tv_local_name.setTextColor(Color.rgb(0,0,0));
                tv_local_line.setVisibility(View.GONE);
                tv_release_name.setTextColor(Color.rgb(123,104,251));
                tv_release_line.setVisibility(View.VISIBLE);
            }else{
                Intent intent = new Intent(v.getContext(), my_login_user.class);
                v.getContext().startActivity(intent);
            }
        }
    }
}
