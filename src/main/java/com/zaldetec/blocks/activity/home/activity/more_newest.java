/*
 * Paged list of the newest works. On open and on each pull-to-refresh, a thread fetches page 0
 * from homeGetNewestWorks and replaces mNewestWorksList. Each load-more fetches the page after
 * loadPage and appends its rows to that same list. The list is both what the adapter shows and
 * what row taps index, and loadPage is shared by both kinds of thread. An empty page marks the
 * footer as having no more data.
 */
package com.zaldetec.blocks.activity.home.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.util.WorksUtil;
import com.zaldetec.view.adapter.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class more_newest extends Activity {

    private SmartRefreshLayout srl = null;//刷新控件
    private RecyclerView rvNewestWorks;
    private RecommendWorksAdapter newestWorksAdapter;
    private List<WorksBean> mNewestWorksList=new ArrayList<>() ;
    TextView tv_loading_hint;
    /**
     * Number of the last page added to the list. For example, after page 0 the first load-more
     * asks for page 1, and a failed request for page 3 puts the counter back to 2.
     */
    private int loadPage=0;
    /**
     * Set by the first pull-to-refresh and left true afterwards, so every later first-page result
     * also calls finishRefresh.
     */
    private boolean isRefresh=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_more_newest);
        srl = findViewById(R.id.srl);


        // With load-more on, reaching the bottom of the list calls loadMoreData.
        srl.setEnableLoadMore(true);
        srl.setEnableOverScrollDrag(false);
        srl.setOnRefreshListener(refreshLayout -> {
            isRefresh=true;

            initData();
        });
        srl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

                loadMoreData();
            }
        });

        initView();
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0,null);
        StatusBarUtil.setLightMode(this);
    }



    private void initView(){
        tv_loading_hint=findViewById(R.id.tv_loading_hint);
        Button btn_back=this.findViewById(R.id.back);
        btn_back.setOnClickListener(new quitClick());

        rvNewestWorks=this.findViewById(R.id.rv_recommend_works);
        // Starts with null data; the first-page thread supplies the list.
        newestWorksAdapter=new RecommendWorksAdapter(getApplicationContext(),null);
        newestWorksAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                WorksBean bean=mNewestWorksList.get(position);
                WorksUtil.openWorksDetails(bean.id,bean.aid,bean.works,bean.imageUrl,bean.portraitUrl,bean.nickname,bean.note,bean.modifytime,bean.plays,bean.praiseCount);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                return true;
            }
        });
        rvNewestWorks.setAdapter(newestWorksAdapter);

        // The first page is requested as soon as the views exist, so opening the page needs no
        // user action.
        initData();
    }

    /**
     * The same thread serves both first open and refresh; only the refresh path sets isRefresh
     * beforehand.
     */
    private void initData(){
        new getNewestWorksThread().start();//查询最新作品

    }

    /**
     * Fetches the page after loadPage on a new thread and appends the result on the UI thread.
     */
    void loadMoreData(){
        new loadMoreThread().start();
    }



    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * @function 关闭当前页面
     */
    class quitClick implements View.OnClickListener {

        public void onClick(View v) {

            more_newest.this.finish();
        }

    }

    /**
     * @function  查询第一页最新作品
     */
    class getNewestWorksThread extends Thread {

        public void run() {

            // A refresh asks for page 0; only once it has replaced the list does paging start over,
            // so the following load-mores ask for page 1, 2, and so on.
            String fh= openUrl.getTimeUrlText("http://www.server.example:8806/homeGetNewestWorks?page=0","utf8",30);
            // On an error reply, the toast is shown while the old list and loadPage are kept; the
            // UI step below still redraws that list and ends any refresh.
            if(fh.startsWith("错误")){
                Util.toastMsg(fh,3000);
            }else{
                // The list the click handler indexes is swapped on the UI thread, before it is shown.
                List<WorksBean> list=WorksUtil.getWorksJsonObject(fh);
                // The list is handed over through a local variable, which captures this reply's
                // rows for the posted swap.
                runOnUiThread(() -> mNewestWorksList=list);
                loadPage=0;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Both posts go through runOnUiThread in order, so this redraw runs after the
                    // swap above and shows the new page-0 rows.
                    newestWorksAdapter.setDatasAndNotify(mNewestWorksList);
                    // The loading hint is hidden even after an error or an empty first page.
                    tv_loading_hint.setVisibility(View.GONE);
                    if(isRefresh) srl.finishRefresh();
                }
            });
        }

    }

    /**
     * @function  加载下一页最新作品
     */
    class loadMoreThread extends Thread {

        public void run() {
            // The counter is raised before the request is built. For example, when page 0 is the
            // last one loaded, loadPage becomes 1 and page=1 is requested.
            loadPage++;
            String fh= openUrl.getTimeUrlText("http://www.server.example:8806/homeGetNewestWorks?page="+loadPage,"utf8",30);
            // On an error reply a toast is shown, nothing is appended, the counter goes back so the
            // next load-more asks for the same page again, and the load-more ends as failed.
            if(fh.startsWith("错误")){
                loadPage--;
                Util.toastMsg(fh,3000);
                runOnUiThread(() -> srl.finishLoadMore(false));
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Here parsing runs on the UI thread, inside the posted task, rather than
                        // on the worker.
                        List<WorksBean> list=WorksUtil.getWorksJsonObject(fh);
                        // An empty page means the server has nothing further. The footer switches
                        // to no-more-data, and both the list and the raised loadPage stay as they
                        // are.
                        if(list.size()<1){
                            srl.setNoMoreData(true);
                            return;
                        }

                        // New rows are appended in server order to the same list object the
                        // adapter already holds; it is then set again to redraw.
                        for (int i=0;i<list.size();i++) {
                            mNewestWorksList.add(list.get(i));
                        }
                        newestWorksAdapter.setDatasAndNotify(mNewestWorksList);
                        // Passing true ends the footer animation as a success.
                        srl.finishLoadMore(true);
                    }
                });
            }
        }
    }
}
