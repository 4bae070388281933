/*
 * Lists the works the logged-in user played recently, a page at a time, with pull-to-refresh and
 * load-more. Pulling calls initData and reaching the bottom calls loadMoreData; initView sets up
 * the adapter and also requests page 0. Both requests carry the page number, user id and token,
 * run on a new worker thread, and hand list and adapter updates to the UI thread. The page-0
 * thread replaces mRecommendWorksList, the load-more thread appends to it, and item clicks read
 * from it by position.
 */
package com.zaldetec.blocks.activity.my.works;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaeger.library.StatusBarUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.home.RecommendWorksAdapter;
import com.zaldetec.blocks.activity.home.WorksBean;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.util.WorksUtil;
import com.zaldetec.view.adapter.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class my_recently_works extends Activity {
    private RecyclerView rvRecommend;
    private SmartRefreshLayout srl = null;
    /**
     * Read by the click handler and given to the adapter; it is swapped by a page-0 fetch and
     * extended by load-more, both on the UI thread.
     */
    private List<WorksBean> mRecommendWorksList = new ArrayList<>();
    private RecommendWorksAdapter recommendAdapter;
    TextView tv_loading_hint;
    /**
     * Last page asked for by load-more; page 0 belongs to the first-page fetch, so load-more
     * starts at page 1.
     */
    private int loadPage=0;

    /**
     * Once a pull sets it, it stays true, so only loads after the first pull call finishRefresh;
     * the load from initView does not.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recently_works);
        srl = findViewById(R.id.srl);

        srl.setEnableLoadMore(true);
        srl.setEnableOverScrollDrag(false);
        srl.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            initData();
        });

        srl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });
        // initView ends by requesting page 0, so the list loads as soon as the views are found.
        initView();
        //状态栏透明，内容不做偏移
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        StatusBarUtil.setLightMode(this);//状态栏使用浅色模式
    }

    private void initView(){

        tv_loading_hint = findViewById(R.id.tv_loading_hint);
        Button back=findViewById(R.id.back);
        back.setOnClickListener(new quitClick());

        rvRecommend = findViewById(R.id.rv_recommend_works);
        recommendAdapter = new RecommendWorksAdapter(getApplicationContext(), null);
        recommendAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Indexes mRecommendWorksList by adapter position, so the list here must be the
                // same one the adapter was last given.
                WorksBean thisW=mRecommendWorksList.get(position);
                WorksUtil.openWorksDetails(thisW.id, thisW.aid,  thisW.works, thisW.imageUrl, thisW.portraitUrl, thisW.nickname, thisW.note, thisW.modifytime,thisW.plays, thisW.praiseCount);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return true;
            }
        });
        rvRecommend.setAdapter(recommendAdapter);
        initData();
    }

    private void initData() {
        (new getNewestWorksThread()).start();
    }

    void loadMoreData()
    {
        (new loadMoreThread()).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    class quitClick implements View.OnClickListener {
        public void onClick(View V) {
            finish();
        }
    }

    //加载下一页最近玩过的作品
    class loadMoreThread extends Thread {
        public void run(){
            // Incremented before building the URL so the next page is requested, and decremented
            // on failure so retrying asks for the same page: from 0 it becomes 1 for the request,
            // and returns to 0 on an error reply.
            loadPage++;
            String fh = openUrl.getTimeUrlText("http://www.works-server.example:8806/getUserRecentlyPlayWorks?page="+loadPage+"&uid="+ Util.getLoginUserID()+"&token="+ login_save.getToken(Ones.context),"utf8", 30);
            if(fh.startsWith("错误"))
            {
                Util.toastMsg(fh,3000);
                loadPage--;
                // Ends the load-more footer as failed so the user can pull up again.
                runOnUiThread(() -> srl.finishLoadMore(false));
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<WorksBean> list=WorksUtil.getWorksJsonObject(fh);
                    // No rows means the last page was passed; setNoMoreData stops further
                    // load-more calls.
                    if(list.size()<1){
                        //已经是最后一页 不能再加载了
                        srl.setNoMoreData(true);
                    }else {
                        for(int i=0;i<list.size();i++){
                            mRecommendWorksList.add(list.get(i));
                        }
                        // The full list is handed over, so the rows from earlier pages stay and
                        // the new page follows them.
                        recommendAdapter.setDatasAndNotify(mRecommendWorksList);
                        srl.finishLoadMore(true);
                    }

                }
            });
        }
    }

    //获取第一页最近玩过的作品，下拉刷新或者第一次打开的时候调用
    class getNewestWorksThread extends Thread {
        public void run(){
            // A refresh asks for page 0; only once it has replaced the list does paging start over.
            String fh = openUrl.getTimeUrlText("http://www.works-server.example:8806/getUserRecentlyPlayWorks?page=0&uid="+ Util.getLoginUserID()+"&token="+ login_save.getToken(Ones.context),"utf8", 30);
            System.out.println("==========fh:"+fh);
            // A reply starting with 错误 keeps the current list and only shows the text; the UI step
            // below runs either way, hiding the loading hint and ending a refresh.
            if(fh.startsWith("错误"))
            {
                Util.toastMsg(fh,3000);
            }
            else
            {
                // The list the click handler indexes is swapped on the UI thread, before it is shown.
                List<WorksBean> list=WorksUtil.getWorksJsonObject(fh);
                runOnUiThread(() -> mRecommendWorksList=list);
                // Set from the worker thread right after the swap is posted; the next load-more
                // raises it to 1.
                loadPage=0;
            }

            // Queued after the swap, and posted tasks run on the UI thread in order, so
            // setDatasAndNotify sees the new list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recommendAdapter.setDatasAndNotify(mRecommendWorksList);
                    tv_loading_hint.setVisibility(View.GONE);
                    if (isRefresh) srl.finishRefresh();
                }
            });
        }
    }
}
