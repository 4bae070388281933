/*
 * Shows the signed-in account's user notices and system notices, read from the shared static lists
 * in noticeUtil, in two scroll views with a tab header that switches between them. Pulling to
 * refresh runs initData, which fetches the lists on a worker thread and then rebuilds both views
 * through loadData on the UI thread. Tapping an unread item's read label, or one of the two "all
 * read" buttons, sends a setNoticeHaveRead request off the UI thread (type 1 for user notices, 2
 * for system notices), records the change through noticeUtil.putHaveRead and greys the label.
 * isRefreshableView carries a pull gesture through to the finishRefresh call that follows it.
 */
package com.zaldetec.blocks.activity.my.notice;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.noticeUtil;
import com.zaldetec.blocks.view.my_LinearLayout_item;

public class activity_notice extends Activity{


    TextView tv_system_text,tv_system_line,tv_user_text,tv_user_line;
    LinearLayout ll_system_state,ll_user_state;
    LinearLayout ll_system_root,ll_notice_root;
    Button but_system_all_read,but_notice_all_read;
    private SmartRefreshLayout srl = null;
    /**
     * Set only by the pull listener, so loadData stops the refresh animation only when a pull
     * started the reload; loads from initView or from read requests leave it false unless a pull
     * is still pending.
     */
    boolean isRefreshableView = false;
    /**
     * Both adapters are replaced on every loadData; the all-read handlers look up item views in
     * them by list position.
     */
    my_LinearLayout_item systemAdapter = null;
    my_LinearLayout_item userAdapter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        srl = findViewById(R.id.srl);
        srl.setEnableLoadMore(false);//设置没有上接加载
        srl.setEnableOverScrollDrag(false);//设置下接刷新没有溢出的效果
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {//刷新条件
                // Must be set before initData, because loadData checks it to decide whether to
                // call finishRefresh.
                isRefreshableView = true;
                initData();
            }
        });
        // initView ends by calling loadData, so the screen first shows whatever noticeUtil already
        // holds, without a network call.
        initView();
        StatusBarUtil.setTranslucentForImageViewInFragment(activity_notice.this, 0, null);
        StatusBarUtil.setLightMode(activity_notice.this);

    }
    private void initView(){
        findViewById(R.id.back).setOnClickListener(new quitClick());
        LinearLayout ll_system_head = findViewById(R.id.ll_system_head);
        LinearLayout ll_user_head = findViewById(R.id.ll_user_head);
        ll_system_head.setOnClickListener(new systemHeadClick());
        ll_user_head.setOnClickListener(new userHeadClick());


        tv_system_text = findViewById(R.id.tv_system_text);
        tv_system_line = findViewById(R.id.tv_system_line);
        tv_user_text = findViewById(R.id.tv_user_text);
        tv_user_line = findViewById(R.id.tv_user_line);
        ll_system_state = findViewById(R.id.ll_system_state);
        ll_user_state = findViewById(R.id.ll_user_state);
        ll_system_root = findViewById(R.id.ll_system_root);
        ll_notice_root = findViewById(R.id.ll_notice_root);
        but_system_all_read = findViewById(R.id.but_system_all_read);
        but_notice_all_read = findViewById(R.id.but_notice_all_read);
        but_system_all_read.setOnClickListener(new systemAllReadClick());
        but_notice_all_read.setOnClickListener(new noticeAllReadClick());



        loadData();
    }
    /**
     * getNoticeList is a blocking call that updates noticeUtil's lists, so it runs on a new
     * thread; loadData touches views and is therefore posted back with runOnUiThread.
     */
    private void initData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                noticeUtil.getNoticeList(login_save.getID(Ones.activity));
                activity_notice.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }
        }).start();
    }
    private void loadData(){



        // When the user list is empty this block is skipped, so the scroll view keeps its previous
        // content and the unread bar keeps its last visibility.
        if(noticeUtil.allUserNotice.size()>0){
            ScrollView sv_user_notice = findViewById(R.id.sv_user_notice);
            // Items are added in list order, so adapter index i matches allUserNotice index i;
            // noticeAllReadClick depends on this.
            userAdapter = new my_LinearLayout_item(activity_notice.this);
            LayoutInflater inflater = LayoutInflater.from(activity_notice.this);
            boolean bHaveUnRead = false;
            for(int i=0;i<noticeUtil.allUserNotice.size();i++){
                final noticeUtil.noticeStruct tmp = noticeUtil.allUserNotice.get(i);
                final LinearLayout view = (LinearLayout) inflater.inflate(
                        R.layout.items_notice, null);
                TextView  tv_time = view.findViewById(R.id.tv_time);
                TextView  tv_message = view.findViewById(R.id.tv_message);
                TextView  tv_read = view.findViewById(R.id.tv_read);

                tv_time.setText(tmp.time);
                tv_message.setText(tmp.message);

                // Any nonzero state is drawn as read; state 0 keeps the layout's default label and
                // makes it tappable.
                if(tmp.state!=0){
                    tv_read.setText("已读");
                    tv_read.setTextColor(Color.rgb(121,121,121));
                }else{
                    // The list index is stored as the tag so readUserMessageClick can find the
                    // notice's nid.
                    tv_read.setTag(i);
                    tv_read.setOnClickListener(new readUserMessageClick());
                    bHaveUnRead = true;
                }

                userAdapter.addItem(view);

            }
            // An Android ScrollView holds a single direct child, so the old adapter view must be
            // removed before the new one is added.
            sv_user_notice.removeAllViews();
            sv_user_notice.addView(userAdapter.getView());
            sv_user_notice.setTag(userAdapter);
            sv_user_notice.setVisibility(View.VISIBLE);
            // The "all read" bar appears only when at least one user notice has state 0.
            if(bHaveUnRead)
                ll_user_state.setVisibility(View.VISIBLE);
            else
                ll_user_state.setVisibility(View.GONE);

        }
        // Same rebuild as the user section, using the system list, readSystemMessageClick and
        // ll_system_state.
        if(noticeUtil.allSystemNotice.size()>0){
            ScrollView sv_system_notice = findViewById(R.id.sv_system_notice);
            systemAdapter = new my_LinearLayout_item(activity_notice.this);
            LayoutInflater inflater = LayoutInflater.from(activity_notice.this);
            boolean bHaveUnRead = false;
            for(int i=0;i<noticeUtil.allSystemNotice.size();i++){
                final noticeUtil.noticeStruct tmp = noticeUtil.allSystemNotice.get(i);
                final LinearLayout view = (LinearLayout) inflater.inflate(
                        R.layout.items_notice, null);
                TextView  tv_time = view.findViewById(R.id.tv_time);
                TextView  tv_message = view.findViewById(R.id.tv_message);
                TextView  tv_read = view.findViewById(R.id.tv_read);

                tv_time.setText(tmp.time);
                tv_message.setText(tmp.message);

                if(tmp.state!=0) {
                    tv_read.setText("已读");
                    tv_read.setTextColor(Color.rgb(121, 121, 121));
                }else {
                    bHaveUnRead = true;
                    tv_read.setTag(i);
                    tv_read.setOnClickListener(new readSystemMessageClick());


                }

                systemAdapter.addItem(view);
            }
            sv_system_notice.removeAllViews();
            sv_system_notice.addView(systemAdapter.getView());
            sv_system_notice.setTag(systemAdapter);
            sv_system_notice.setVisibility(View.VISIBLE);
            if(bHaveUnRead)
                ll_system_state.setVisibility(View.VISIBLE);
            else
                ll_system_state.setVisibility(View.GONE);
        }
        // The flag is cleared before finishRefresh so a later load not started by a pull leaves
        // the layout alone.
        if(srl!=null&&isRefreshableView){
            isRefreshableView = false;
            srl.finishRefresh();//刷新停止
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
    /**
     * Closes the screen when the back view is tapped.
     */
    class quitClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            activity_notice.this.finish();
        }
    }
    /**
     * Highlights the system tab with rgb(137,121,247) and its underline, and shows the system
     * section in place of the user section; userHeadClick is its mirror.
     */
    class systemHeadClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            tv_system_text.setTextColor(Color.rgb(137,121,247));
            tv_system_line.setVisibility(View.VISIBLE);
            tv_user_text.setTextColor(Color.rgb(0,0,0));
            tv_user_line.setVisibility(View.GONE);
            ll_system_root.setVisibility(View.VISIBLE);
            ll_notice_root.setVisibility(View.GONE);
        }
    }
    class userHeadClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            tv_system_text.setTextColor(Color.rgb(0,0,0));
            tv_system_line.setVisibility(View.GONE);
            tv_user_text.setTextColor(Color.rgb(137,121,247));
            tv_user_line.setVisibility(View.VISIBLE);
            ll_system_root.setVisibility(View.GONE);
            ll_notice_root.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Marks one user notice as read: the tag gives its index in allUserNotice, which gives the
     * nid.
     */
    class readUserMessageClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            int i = (int)view.getTag();
            int nid = noticeUtil.allUserNotice.get(i).nid;
            int uid = login_save.getID(view.getContext());
            // The server request is sent only for a positive uid, but the local mark and the label
            // change below happen in every case.
            if(uid>0)
                new haveReadThread(uid,nid,1).start();
            noticeUtil.putHaveRead(nid,1);
            final TextView thisView  = (TextView)view;
            thisView.setText("已读");
            thisView.setTextColor(Color.rgb(121,121,121));
        }
    }
    /**
     * Same as readUserMessageClick, but for allSystemNotice with type 2.
     */
    class readSystemMessageClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            int i = (int)view.getTag();
            int nid = noticeUtil.allSystemNotice.get(i).nid;
            int uid = login_save.getID(view.getContext());
            if(uid>0)
                new haveReadThread(uid,nid,2).start();
            noticeUtil.putHaveRead(nid,2);
            final TextView textView = (TextView)view;
            textView.setText("已读");
            textView.setTextColor(Color.rgb(121,121,121));
        }
    }
    /**
     * Marks every unread user notice as read in one background pass; isReadIn ignores further taps
     * until the pass ends.
     */
    class noticeAllReadClick implements View.OnClickListener{
        boolean isReadIn  = false;
        @Override
        public void onClick(final View v) {
            if(isReadIn)
                return;
            isReadIn = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Walks the shared list on the worker thread; each notice with state 0 gets
                    // its own blocking request, one after another.
                    for(int i = 0;i<noticeUtil.allUserNotice.size();i++){
                        final noticeUtil.noticeStruct tmp = noticeUtil.allUserNotice.get(i);
                        if(tmp.state==0){
                            int uid  =login_save.getID(v.getContext());
                            final int nid = tmp.nid;
                            if(uid>0){
                                String url = "http://notice.example:8806/setNoticeHaveRead?uid="+uid+"&nid="+nid+"&type=1&token="+login_save.getToken(Ones.activity);
                                openUrl.getTimeUrlText(url,"utf8",10);
                            }

                            // The loop index is copied into a final local so the UI runnable
                            // updates the item at the same position in userAdapter.
                            final int finalI = i;
                            activity_notice.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noticeUtil.putHaveRead(nid,1);
                                    // Skips the label update if the adapter does not exist yet or
                                    // has fewer items than this index.
                                    if(userAdapter!=null&&finalI<userAdapter.getCount()){
                                        LinearLayout view = (LinearLayout)userAdapter.getItem(finalI);
                                        TextView tv_read = view.findViewById(R.id.tv_read);
                                        tv_read.setTextColor(Color.rgb(121,121,121));
                                        tv_read.setText("已读");
                                    }


                                }
                            });
                        }
                    }
                    // Refetches the lists once the loop is done; initData only starts another
                    // thread, so isReadIn is cleared before that reload finishes.
                    initData();
                    isReadIn = false;
                }
            }).start();
        }
    }
    /**
     * Same pass as noticeAllReadClick over allSystemNotice, using type 2 and systemAdapter.
     */
    class systemAllReadClick implements View.OnClickListener{
        boolean isReadIn  = false;
        @Override
        public void onClick(final View v) {
            if(isReadIn)
                return;
            isReadIn = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i<noticeUtil.allSystemNotice.size();i++){
                        final noticeUtil.noticeStruct tmp = noticeUtil.allSystemNotice.get(i);
                        if(tmp.state==0){
                            int uid= login_save.getID(v.getContext());
                            final int nid = tmp.nid;
                            if(uid>0){
                                String url = "http://notice.example:8806/setNoticeHaveRead?uid="+uid+"&nid="+nid+"&type=2&token="+login_save.getToken(Ones.activity);
                                openUrl.getTimeUrlText(url,"utf8",10);
                            }

                            final int finalI = i;
                            activity_notice.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noticeUtil.putHaveRead(nid,2);
                                    if(systemAdapter!=null&&finalI<systemAdapter.getCount()){
                                        LinearLayout view = (LinearLayout)systemAdapter.getItem(finalI);
                                        TextView tv_read = view.findViewById(R.id.tv_read);
                                        tv_read.setTextColor(Color.rgb(121,121,121));
                                        tv_read.setText("已读");
                                    }


                                }
                            });
                        }
                    }
                    initData();
                    isReadIn = false;
                }
            }).start();
        }
    }
    /**
     * Sends one read mark for a single notice; uid, nid and type are fixed at construction, while
     * the token is read when the thread runs.
     */
    class haveReadThread extends Thread{
        int mUid = 0,mNid = 0,mType = 0;
        haveReadThread(int uid,int nid,int type){
            mUid = uid;
            mNid = nid;
            mType = type;
        }
        @Override
        public void run() {
            String token = login_save.getToken(Ones.activity);
            String url = "http://notice.example:8806/setNoticeHaveRead?uid="+mUid+"&nid="+mNid+"&type="+mType+"&token="+token;
            String str  = openUrl.getTimeUrlText(url,"utf8",10);
            System.out.println("========haveRead:"+str);
            // A reply that does not start with 错误 triggers initData, so the lists are fetched
            // again and redrawn after each single read.
            if(!str.startsWith("错误"))
                initData();

        }
    }
}
