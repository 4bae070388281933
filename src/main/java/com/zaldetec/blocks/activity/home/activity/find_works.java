/*
 * Search page for works. The user types text, and a worker thread sends it URL-encoded to the
 * homeFindWorks endpoint, parses the reply into WorksBean rows, and hands them to a
 * RecommendWorksAdapter on the UI thread. Tapping a row opens its details through WorksUtil.
 * findText keeps the last submitted query so pull-to-refresh can repeat it, and isFind is set
 * while a request runs so the search button ignores taps. isRefresh tells the result step to end
 * the refresh animation. Load-more is switched off, so each search shows a single batch.
 */
package com.zaldetec.blocks.activity.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class find_works extends Activity {

    private SmartRefreshLayout srl = null;//刷新控件
    private RecyclerView rvFindWorks;
    private RecommendWorksAdapter findWorksAdapter;
    private List<WorksBean> mFindWorksList=new ArrayList<>() ;
    TextView tv_loading_hint;
    /**
     * Set by the first pull-to-refresh and never reset, so every later result step also calls
     * finishRefresh.
     */
    private boolean isRefresh=false;
    /**
     * Stays null until the search button is first tapped, which is what the refresh listener
     * checks for.
     */
    private String findText=null;
    /**
     * True only while the search thread waits for the server reply.
     */
    private boolean isFind=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_find);
        srl = findViewById(R.id.srl);

        // Results come in one batch, so paging is turned off and the load-more listener below has
        // nothing to do.
        srl.setEnableLoadMore(false);
        srl.setEnableOverScrollDrag(false);
        // Pull-to-refresh reruns the last search text; before any search there is none, and the
        // refresh just ends. isRefresh tells the result callback to close the refresh animation.
        srl.setOnRefreshListener(refreshLayout -> {
            if(findText==null){
                srl.finishRefresh();
                return;
            }

            isRefresh=true;
            initData();

        });
        srl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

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

        rvFindWorks=this.findViewById(R.id.rv_recommend_works);
        // The adapter starts with no rows; they arrive only through setDatasAndNotify after a
        // search returns.
        findWorksAdapter=new RecommendWorksAdapter(getApplicationContext(),null);
        findWorksAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes mFindWorksList, the same list the search thread gives the
                // adapter, so rows and clicks stay aligned.
                WorksBean bean=mFindWorksList.get(position);
                WorksUtil.openWorksDetails(bean.id,bean.aid,bean.works,bean.imageUrl,bean.portraitUrl,bean.nickname,bean.note,bean.modifytime,bean.plays,bean.praiseCount);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                // Returning true consumes the long press, so it triggers nothing else.
                return true;
            }
        });
        rvFindWorks.setAdapter(findWorksAdapter);
        TextView tv_find=this.findViewById(R.id.tv_find);
        tv_find.setOnClickListener(new findClick());
    }

    /**
     * Starts a search for findText. It empties the visible rows and shows the searching hint
     * first, then fetches on a new thread so the network call stays off the UI thread.
     */
    private void initData(){
        findWorksAdapter.setDatasAndNotify(new ArrayList<>());
        tv_loading_hint.setVisibility(View.VISIBLE);
        tv_loading_hint.setText("正在搜索中...");
        new getNewestWorksThread().start();//搜索作品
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

            find_works.this.finish();
        }

    }

    /**
     * @function 按输入内容搜索作品
     */
    class getNewestWorksThread extends Thread {

        public void run() {
            isFind=true;
            // This worker thread blocks here, with 30 passed as the timeout argument. Uri.encode
            // keeps spaces and non-ASCII characters in the query text intact.
            String fh= openUrl.getTimeUrlText("http://www.server.example:8806/homeFindWorks?text="+Uri.encode(findText),"utf8",30);
            isFind=false;
            // A reply with the error prefix becomes a toast, and mFindWorksList keeps its previous
            // rows, which the UI step below then shows again.
            if(fh.startsWith("错误")){
                Util.toastMsg(fh,3000);
            }else{
                // The parsed rows replace the list that the row-click handler indexes.
                mFindWorksList=WorksUtil.getWorksJsonObject(fh);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An empty result leaves the list hidden and the hint visible, now showing the
                    // not-found message.
                    if(mFindWorksList.size()<1){
                        tv_loading_hint.setText("未搜索到相关作品!");
                    }else {
                        findWorksAdapter.setDatasAndNotify(mFindWorksList);
                        tv_loading_hint.setVisibility(View.GONE);

                    }
                    // Only a search started by pull-to-refresh has a refresh animation to end.
                    if(isRefresh)
                        srl.finishRefresh();

                }
            });
        }

    }

    class findClick implements View.OnClickListener {

        public void onClick(View v) {
            // Taps are ignored while a request is in flight, so two search threads are not started
            // from the button.
            if(isFind)return;
            EditText et_find_text=find_works.this.findViewById(R.id.et_find_text);
            // The text is saved in the field that both the search thread and the refresh listener
            // read.
            findText=et_find_text.getText().toString();
            // An empty box only shows a toast; no request is made.
            if(findText.length()<1){
                Util.toastMsg("请输入查找内容!",3000);
                return;
            }
            initData();
        }
    }
}
