/*
 * Builds the "my" tab fragment. onCreateView inflates the layout, publishes this instance and its
 * handler in static fields, and wires pull-to-refresh so that a pull posts message 1 to myHandle,
 * which reruns initView. initView attaches a fresh listener to each row and calls portraitShow,
 * which fills the nickname and avatar from login_save and the cached file. portraitShow also
 * forwards the avatar path to main_acitvity_home's handler as message 8. Message 2 redraws the
 * avatar after a download, and message 3, posted by hideShuaXinThread after a delay, ends the
 * refresh animation.
 */
package com.zaldetec.blocks.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.activity_my_feedback;
import com.zaldetec.blocks.activity.my.login.login_token;
import com.zaldetec.blocks.activity.my.login.my_login_msg;
import com.zaldetec.blocks.activity.my.login.my_login_user;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.activity.my.update_portrait;
import com.zaldetec.blocks.activity.my.vip.my_vip_pay;
import com.zaldetec.blocks.activity.my.works.my_collection_works;
import com.zaldetec.blocks.activity.my.works.my_recently_works;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.pay.PayDemoActivity;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.view.RoundImageView;

public class main_acitvity_my extends Fragment {
    private View mView = null;
    /**
     * Set to myHandle in onCreateView, so it stays null until a view has been created; each later
     * onCreateView replaces it.
     */
    public static Handler msgHandler;
    /**
     * Written by portraitShow for a logged-in user and read by the message 2 branch, so that
     * branch uses whatever path portraitShow stored last.
     */
    String portrait_path = "";
    /**
     * hideShuaXinThread dereferences this, so hideRefreshable must not be called before
     * onCreateView has run at least once.
     */
    public static main_acitvity_my mThis;
    private SmartRefreshLayout srl = null;
    /**
     * Set by the refresh listener and cleared by initView, which then calls finishRefresh;
     * rebuilds from onResume or shuaxin leave the animation alone when no pull is pending.
     */
    boolean isRefreshableView = false;
    /**
     * Gate for hideRefreshable; this class only ever sets it to false, so the delayed finish is
     * started at most once while the class stays loaded.
     */
    static boolean isRefreshable = true;


    /**
     * Start, in milliseconds, of the current 3000 ms click window used by loginClick; 0 means no
     * window is open.
     */
    static long startClickTime;
    /**
     * Clicks counted inside the current window; static, so the count survives a recreated
     * fragment.
     */
    static int clickNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_main_my, container, false);

        // Static publication lets hideShuaXinThread and other classes reach this fragment and its
        // handler; the newest created view wins.
        mThis = this;
        mView = view;
        msgHandler = myHandle;

        srl = view.findViewById(R.id.srl);
        // Only pull-down refresh is used, so load-more and overscroll drag are turned off.
        srl.setEnableLoadMore(false);
        srl.setEnableOverScrollDrag(false);

        // The pull reloads nothing itself: it marks a refresh as pending and posts message 1,
        // whose handler reruns initView, which then stops the animation.
        srl.setOnRefreshListener(refreshLayout -> {
            isRefreshableView = true;
            myHandle.sendMessage(myHandle.obtainMessage(1));
        });

        initView(view);
        return view;
    }

    /**
     * Public way to rebuild from current login state; does nothing until onCreateView has stored
     * mView.
     */
    public void shuaxin(){
        View view = mView;
        if(view!=null){
            initView(view);
        }
    }

    /**
     * Ends the refresh animation 300 ms later through message 3; later calls find the flag false
     * and do nothing.
     */
    public  static void hideRefreshable(){
        if(isRefreshable){
            isRefreshable = false;
            new hideShuaXinThread(300).start();
        }
    }

    /**
     * Called from onCreateView, onResume, the refresh handler and shuaxin; each call replaces
     * every listener and rereads login state, so changes made in other screens show up when the
     * fragment rebuilds.
     */
    void initView(View view){

        if(view==null){
            return;
        }

        View login = view.findViewById(R.id.login);
        View ll_login = view.findViewById(R.id.ll_login);
        login.setOnClickListener(new loginClick());
        ll_login.setOnClickListener(new loginClick());
        portraitShow(view);

        //views2
        Button payTest = view.findViewById(R.id.pay_test);
        payTest.setOnClickListener(new payTest());

        //支持与帮助
        View feedback = view.findViewById(R.id.ll_feedback);
        feedback.setOnClickListener(new feedbackClick());

        View contact = view.findViewById(R.id.ll_contact);
        contact.setOnClickListener(new contactUsClick());

        //检查更新
        View update = view.findViewById(R.id.ll_update);
        update.setOnClickListener(new updateClick());

        //version
        TextView tv_version = view.findViewById(R.id.tv_version);
        // Version name is reread on each rebuild, not cached.
        tv_version.setText(Util.getVersionName());

        //views3
        View vip = view.findViewById(R.id.ll_vip);
        View release = view.findViewById(R.id.ll_release);
        View play = view.findViewById(R.id.ll_play);
        vip.setOnClickListener(new vipClick());
        release.setOnClickListener(new collectionClick());
        play.setOnClickListener(new playClick());

        //views4
        View xieyi = view.findViewById(R.id.ll_xieyi);
        View yinsi = view.findViewById(R.id.ll_yinsi);
        xieyi.setOnClickListener(new xieYiClick());
        yinsi.setOnClickListener(new yinSiClick());

        // Stops the animation only when this rebuild came from a pull, so an ordinary resume never
        // calls finishRefresh.
        if(srl!=null){
            if(isRefreshableView){
                isRefreshableView = false;
                srl.finishRefresh();
            }
        }
    }



    /**
     * Chooses between the logged-in display, with name and avatar, and the logged-out placeholder,
     * and tells the home tab which avatar to use: a file path, or an empty string when logged out.
     */
    void portraitShow(View view){
        TextView text_nicheng = view.findViewById(R.id.text_nicheng);
        RoundImageView touxiang = view.findViewById(R.id.touxiang);

        System.out.println("-------portraitShow1");

        if(Ones.isLogin){
           //显示昵称
            String nickname = login_save.getNickname(view.getContext());
            String username = login_save.getUsername(view.getContext());
            // An empty nickname falls back to the username; equals is called on nickname, so
            // getNickname must not return null.
            if(nickname.equals("")){
                text_nicheng.setText(username);
            }else{
                text_nicheng.setText(nickname);
            }

            System.out.println("-------portraitShow2:"+username);

            //下载头像
            boolean isNeedDownPortrait = login_save.getPortrait(view.getContext());
            // One fixed file in the external cache dir is shared by the cached display, the
            // download target and the message 2 branch.
            portrait_path = view.getContext().getExternalCacheDir() + "/portrait.jpg";
            if(MyFileHoop.isExists(portrait_path)){
                touxiang.setImageBitmap(BitmapFactory.decodeFile(portrait_path));
                //传递头像
                main_acitvity_home.msgHandler.sendMessage(main_acitvity_home.msgHandler.obtainMessage(8,portrait_path));
            }

            System.out.println("-------portraitShow3:"+isNeedDownPortrait);

            if(isNeedDownPortrait){
                update_portrait.down_portrait(portrait_path,Util.getLoginUserID(),myHandle,2);
            }

        }else{

            // getResources throws IllegalStateException when the fragment is detached; the catch
            // swallows that and any other error, leaving the logged-out view as it was.
            try{
                touxiang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_headportrait));
                text_nicheng.setText("立即登录");
                //传递头像
                main_acitvity_home.msgHandler.sendMessage(main_acitvity_home.msgHandler.obtainMessage(8,""));
            }catch (Throwable t){}

        }
    }


    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the fragment, normally the main thread, and every branch runs there.
     */
    final Handler myHandle = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what==1){  //刷新回调
                if(mView!=null){
                    initView(mView);
                }
            }else if(msg.what==2){ //头像下载
                if(MyFileHoop.isExists(portrait_path)){
                    // Looks the view up through mThis, so it draws into the most recently created
                    // fragment's view.
                    RoundImageView touxiang = mThis.mView.findViewById(R.id.touxiang);
                    touxiang.setImageBitmap(BitmapFactory.decodeFile(portrait_path));
                    //传递头像
                    main_acitvity_home.msgHandler.sendMessage(main_acitvity_home.msgHandler.obtainMessage(8,portrait_path));
                }
            }else if(msg.what==3) {
                System.out.println("--------刷新my");
                if (srl != null) {
                    srl.finishRefresh();
                }
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Rebuilding on every resume picks up login or avatar changes made in other activities.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mView!=null) {
            initView(mView);
        }
    }



    /**
     * Logged in opens the profile screen; logged out with a stored token retries token login, and
     * logged out without a token goes straight to manual login.
     */
    class loginClick implements  View.OnClickListener{

        @Override
        public void onClick(View view) {
            if(Ones.isLogin==true){

                Intent intent = new Intent(view.getContext(),my_login_msg.class);
                startActivity(intent);

            }else{

                if(login_save.getToken(view.getContext()).length()>0) {
                    Util.toastMsg("自动登录中...\n连续点击3次,进入手动登录...",-3000);

                    // Example: clicks at 0, 1000 and 2000 ms give clickNum 1 and 2, which both log
                    // in by token, then 3, which opens manual login. A click after the 3000 ms
                    // window starts a new window and counts as its first click.
                    if(startClickTime==0){
                        startClickTime = Util.getMsecTime();
                    }

                    if((Util.getMsecTime()-startClickTime)<3000){
                        clickNum++;
                    }else{
                        clickNum = 1;
                        startClickTime = Util.getMsecTime();
                    }


                    if(clickNum<3){
                        login_token.login(view.getContext(),1);
                    }else{
                        // Resetting both counters makes the next click open a new window through
                        // the startClickTime==0 branch.
                        clickNum=0;
                        startClickTime = 0;
                        Intent intent = new Intent(view.getContext(), my_login_user.class);
                        view.getContext().startActivity(intent);
                    }


                }else {

                    Intent intent = new Intent(view.getContext(), my_login_user.class);
                    view.getContext().startActivity(intent);

                }
            }
        }
    }

    //测试会员
    class payTest implements  View.OnClickListener {
        @Override
        public void onClick(View view) {

            // All extras are strings, so the receiving activity has to parse them; the launch goes
            // through the shared Ones.activity, not this fragment.
            Intent intent = new Intent(Ones.activity, PayDemoActivity.class);
            intent.putExtra("goods","vipPay");
            intent.putExtra("type","1");
            intent.putExtra("fee","800");
            intent.putExtra("vipType","1");
            Ones.activity.startActivity(intent);
        }
    }


    //更新中心
    class updateClick implements  View.OnClickListener{
        @Override
        public void onClick(View view) {

            // The update check reads the network, which blocks, so it runs off the main thread;
            // each click starts another thread.
            new checkUpdateThread().start();

        }
        //检查更新
        class checkUpdateThread extends Thread {
            @Override
            public void run() {

                String versionUrl = "https://files.example/app/version.txt";
                // The check stops without any message unless Util.isAllNum accepts the version
                // text, so a failed fetch shows nothing to the user.
                String version = openUrl.getTimeUrlText(versionUrl,"utf8",10);
                System.out.println("------------version:"+version);

                if(Util.isAllNum(version)){
                    Ones.serverVersionNum = new Integer(version);

                    String mustUpdateUrl = "https://files.example/app/update_must.txt";
                    String mustUpdate = openUrl.getTimeUrlText(mustUpdateUrl,"utf8",10);
                    System.out.println("------------mustUpdate:"+mustUpdate);

                    // mustUpdateVersion keeps its earlier value when the second text is not
                    // numeric.
                    if(Util.isAllNum(mustUpdate)){
                        Ones.mustUpdateVersion = new Integer(mustUpdate);
                    }

                    String updateContentUrl = "https://files.example/app/update_content.txt";
                    String updateContent = openUrl.getTimeUrlText(updateContentUrl,"utf8",10);
                    Ones.updateContent = updateContent;

                    // Example: server version 12 against local 11 posts message 3 to the home
                    // tab's handler; 11 or lower shows the up-to-date toast from this background
                    // thread.
                    if(Ones.serverVersionNum>Ones.versionNum){

                        main_acitvity_home.msgHandler.sendMessage(main_acitvity_home.msgHandler.obtainMessage(3));

                    }else{

                        Util.toastMsg("当前版本已经是最新版本!",-3000);

                    }

                }
            }
        }
    }



    class contactUsClick implements  View.OnClickListener{
        @Override
        public void onClick(View view) {

            //打开联系我们的网址
            System.out.println("=========="+"contactUsUrl:"+Ones.contactUsUrl);

            // An empty contact URL makes the click do nothing.
            if(Ones.contactUsUrl.length()>0){
                Util.openURL(view.getContext(),Ones.contactUsUrl);
            }

        }
    }


    //问题反馈
    class feedbackClick implements  View.OnClickListener {
        @Override
        public void onClick(View view) {



            // The feedback, recent works, collection and VIP rows all share this gate: logged out,
            // they only show a toast.
            if(Ones.isLogin) {

                Intent intent = new Intent(Ones.activity, activity_my_feedback.class);
                Ones.activity.startActivity(intent);

            }else{

                Util.toastMsg("请先登录!",3000);

            }
        }
    }


    //views3
    //最近作品
    class playClick implements  View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(Ones.isLogin) {
                Intent intent = new Intent(Ones.activity, my_recently_works.class);
                Ones.activity.startActivity(intent);
            }else{
                Util.toastMsg("请先登录!",3000);
            }
        }
    }


    //我的收藏作品
    class collectionClick implements  View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(Ones.isLogin) {
                Intent intent = new Intent(Ones.activity, my_collection_works.class);
                Ones.activity.startActivity(intent);
            }else{
                Util.toastMsg("请先登录!",3000);
            }
        }
    }


    //会员
    class vipClick implements  View.OnClickListener{
        @Override
        public void onClick(View view) {

            if(Ones.isLogin) {
                Intent intent = new Intent(Ones.activity, my_vip_pay.class);
                Ones.activity.startActivity(intent);
            }else{
                Util.toastMsg("请先登录!",3000);
            }
        }
    }


    //views4

    //隐私
    class yinSiClick implements  View.OnClickListener{
        @Override
        public void onClick(View view) {
            Util.openURL(view.getContext(), "http://www.portal.example/yinsi.html");
        }
    }

    //服务协议
    class xieYiClick implements  View.OnClickListener{
        @Override
        public void onClick(View view) {
            Util.openURL(view.getContext(), "http://www.portal.example/fuwu.html");
        }
    }






    /**
     * Waits sleepTime ms on its own thread, then posts message 3 so finishRefresh runs on
     * myHandle's looper; an interrupt only cuts the wait short and the message is still sent.
     */
    static class hideShuaXinThread extends Thread {
        int sleepTime = 0;

        hideShuaXinThread(int mSleep) {
            this.sleepTime = mSleep;
        }

        public void run() {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mThis.myHandle.sendMessage(mThis.myHandle.obtainMessage(3));
        }
    }

}
