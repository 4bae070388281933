/*
 * Shows the logged-in user's published works in a scroll view and lets each one be downloaded back
 * to local storage, opened, or withdrawn. loadAdapter stores the target views in static fields and
 * starts a background fetch. The fetch parses the server's JSON array into mReleaseWorksList on
 * the UI thread, then calls loadData to build one row per work. Row listeners hold only an index
 * and read mReleaseWorksList when clicked, so the list and the rows must stay in step. Download
 * and withdraw do their network work on new threads and end by calling
 * main_acitvity_deve.init(true) on the UI thread.
 */
package com.zaldetec.blocks.activity.deve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.home.WorksBean;
import com.zaldetec.blocks.activity.main_acitvity_deve;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.dialog.yesno_dialog;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.oss.myOss;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.util.WorksUtil;
import com.zaldetec.blocks.view.ShowWorksImageView;
import com.zaldetec.blocks.view.my_LinearLayout_item;
import com.zaldetec.blocks.view.viewUtil;
import com.zaldetec.blocks.zip.upFileZip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class releaseListView {
    /**
     * Replaced by a new list on each parsed response; every click listener indexes into whichever
     * list is current.
     */
    public static List<WorksBean> mReleaseWorksList = new ArrayList<>();
    /**
     * These three views are set by loadAdapter and later read from the UI-thread callback and
     * loadData, so loadAdapter must run first.
     */
    private static ScrollView mListView = null;
    private static TextView tv_tip = null;
    private static TextView releaseName = null;
    static class get_record_thread extends Thread {
        @Override
        public void run() {
            String url = "";
            url = "http://blocks.example:8806/" + "getMyReleaseWorks?uid=" + Util.getLoginUserID() + "&" + "token=" + login_save.getToken(Ones.context);
            // Prints the URL cut just before "&token=", so the token value itself is not logged.
            System.out.println("-------url:" + url.substring(0, url.indexOf("&token=")));
            // An empty result is treated below as a network failure, and one starting with the
            // error prefix is shown as the tip text verbatim.
            final String response = openUrl.getTimeUrlText(url, "utf8",  30);
            System.out.println("-------fh1:" + response);
            // Views may only be changed on the UI thread, so parsing and display are posted there.
            Ones.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (response.equals("")) {
                        tv_tip.setText("网络加载失败,请检查网络!");
                    } else if (response.startsWith("错误")) {
                        tv_tip.setText(response);
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // A response that is not a JSON array throws before this line, so the
                            // previous list stays in place in that case.
                            mReleaseWorksList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                WorksBean bean = new WorksBean();
                                // Each field is copied only when present and non-null, so missing
                                // keys leave the bean's default values.
                                if (!jsonObject.isNull("id")) {
                                    bean.id = jsonObject.getInt("id");
                                }
                                if (!jsonObject.isNull("aid")) {
                                    bean.aid = jsonObject.getInt("aid");
                                }
                                if (!jsonObject.isNull("works")) {
                                    bean.works = jsonObject.getString("works");
                                }
                                if (!jsonObject.isNull("note")) {
                                    bean.note = jsonObject.getString("note");
                                }
                                if (!jsonObject.isNull("modifytime")) {
                                    bean.modifytime = jsonObject.getString("modifytime");
                                }
                                if (!jsonObject.isNull("imageurl")) {
                                    bean.imageUrl = jsonObject.getString("imageurl");
                                }
                                if (!jsonObject.isNull("audit")) {
                                    bean.audit = jsonObject.getInt("audit");
                                }
                                mReleaseWorksList.add(bean);
                            }
                            // With an empty array no rows are rebuilt; only the tip text changes.
                            if(mReleaseWorksList.size() > 0) {
                                tv_tip.setVisibility(View.GONE);
                                loadData(mReleaseWorksList);
                            }else{
                                tv_tip.setText("你还没有发布过作品哦!");
                            }
                            if(mReleaseWorksList.size() > 0){
                                // The title carries the count in parentheses, e.g. (3) for three
                                // works.
                                releaseName.setText("已发布(" + mReleaseWorksList.size() + ")");
                            }else{
                                releaseName.setText("已发布");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A non-array reply ends here with an 8000 toast, and the tip keeps
                            // its loading text.
                            Util.toastMsg("登录已失效或者无网络!", 8000);

                        }
                    }
                }
            });
        }
    }
    /**
     * Resets the views to the loading state and starts the fetch; results arrive asynchronously
     * through get_record_thread.
     */
    public static void loadAdapter(ScrollView mListView, TextView releaseName, TextView tv_tip){
        releaseListView.mListView = mListView;
        releaseListView.tv_tip = tv_tip;
        releaseListView.releaseName = releaseName;
        mListView.setVisibility(View.GONE);
        releaseListView.tv_tip.setVisibility(View.VISIBLE);
        releaseListView.tv_tip.setText("数据加载中...");
        // get_record_thread is itself a Thread, but here it only serves as the Runnable of the
        // outer thread.
        new Thread(new get_record_thread()).start();
    }
    /**
     * Does nothing on a null or empty list, leaving any existing rows in place.
     */
    private static void loadData(List<WorksBean> list) {
        Context context = mListView.getContext();
        if (list != null && list.size() > 0) {
            my_LinearLayout_item item = new my_LinearLayout_item(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < list.size(); i++) {
                WorksBean bean = list.get(i);
                // Each row is inflated from the same layout and added to one my_LinearLayout_item
                // container.
                LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.items_my_release_works, null);
                TextView tv_name = ll.findViewById(R.id.tv_works_name);
                TextView tv_time = ll.findViewById(R.id.tv_works_time);
                tv_name.setText(bean.works);
                tv_time.setText(bean.modifytime);
                TextView tv_audit_state = ll.findViewById(R.id.tv_audit_state);
                LinearLayout ll_audit_in = ll.findViewById(R.id.ll_audit_in);
                LinearLayout ll_audit_ok = ll.findViewById(R.id.ll_audit_ok);
                TextView tv_audit_text = ll.findViewById(R.id.tv_audit_text);
                ll_audit_in.setVisibility(View.VISIBLE);
                ll_audit_ok.setVisibility(View.VISIBLE);
//                        audit --- 0 未审核 ..  1 在首页发布   ..  2 拒绝  .... 3下架
                if (bean.audit == 0) {
                    tv_audit_state.setText("未审核");
                } else if (bean.audit == 1) {
                    tv_audit_state.setText("已发布");
                } else if (bean.audit == 2) {
                    tv_audit_state.setText("不通过");
                    tv_audit_text.setText(bean.note);
                } else if (bean.audit == 3) {
                    tv_audit_state.setText("已下架");
                    tv_audit_text.setText(bean.note);
                }
                // Listeners capture the position i, not the bean, and look the work up again in
                // mReleaseWorksList when clicked.
                ll.findViewById(R.id.ll_audit_down).setOnClickListener(new downClick(i));
                ll.findViewById(R.id.ll_audit_close).setOnClickListener(new closeClick(i));
                ShowWorksImageView worksImageView = ll.findViewById(R.id.iv_works_image);
                worksImageView.BORDER_RADIUS_DEFAULT = 0;
                viewUtil.loadImg(bean.imageUrl,worksImageView);
                // Only works with audit 1 can be opened by tapping the image.
                if(bean.audit == 1){
                    worksImageView.setOnClickListener(new playClick(i));
                }
                item.addItem(ll);
            }
            // The previous rows are cleared, and the new container is kept as the scroll view's
            // tag.
            mListView.removeAllViews();
            mListView.addView(item.getView());
            mListView.setTag(item);
            mListView.setVisibility(View.VISIBLE);
            main_acitvity_deve.hideReleaseWorkRename();
        }
    }
    static class downClick implements View.OnClickListener {
        int mIndex = 0;
        downClick(int index){
            mIndex = index;
        }
        private void downTip(String s){
            Util.toastMsg(s, 3000);
        }
        /**
         * Resolves both paths canonically and accepts the name only if it is a direct child of
         * RootPath. For example, "a" passes, while "a/b", "../a" and "" fail. Any IOException
         * counts as a rejection.
         */
        private static boolean isFolderInRoot(String name) {
            try {
                File base = new File(Ones.RootPath + "/").getCanonicalFile();
                File target = new File(Ones.RootPath + "/" + name).getCanonicalFile();
                return base.equals(target.getParentFile());
            } catch (IOException e) {
                return false;
            }
        }
        /**
         * Shared between the confirmation step and the download thread, which uses it for the
         * remote file name.
         */
        String backupName = "";
        private void downTip(Context context, String name) {
            backupName = name;
            // An existing local project of that name blocks the download, and only an
            // informational dialog is shown.
            if(MyFileHoop.isExists(Ones.RootPath +"/" + name + "/" + name + ".sb3")){
                yesno_dialog.messageBox(context,"下载作品", "本地已存在同名作品\n需删除本地作品后\n才能下载发布作品!","知道了!",null,"",null);
            }else {
                // The global EditWorksName is set here, before confirmation, and the download
                // thread builds every local path from it.
                Ones.EditWorksName = backupName;
                System.out.println("-----backupName:" + backupName);
                yesno_dialog.messageBox(context, "下载作品", "你确定下载作品[" + backupName + "]?", "确定下载", new backupDownClick(), "我再想想", null);
            }
        }
        class backupDownClick implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                yesno_dialog.quit();
                Util.toastMsg("作品下载中...", 3000);
                new thread_backup_down().start();
            }
        }
        private final class thread_backup_down extends Thread{
            @Override
            public void run() {
                downTip("正在获取用户标识...");
                if(Ones.EditWorksName.length() < 1){
                    downTip("错误:作品名字不能为空!");
                    return;
                }
                // Both names are checked because the remote path uses backupName while all local
                // paths use EditWorksName.
                if(!isFolderInRoot(Ones.EditWorksName) || !isFolderInRoot(backupName)){
                    downTip("错误:作品名字无效!");
                    return;
                }
                //检查用户标识
                String token = login_save.getToken(Ones.context);
                int id = login_save.getID(Ones.context);
                String url = "http://blocks.example:8806/" + "getUserSecret" + "?token=" + token + "&uid=" + id;
                // Unless it starts with the error prefix, the returned text is passed below as the
                // key to unpassZip.
                String key = openUrl.getTimeUrlText(url, "utf8", 30);
                if (key.startsWith("错误")) {
                    downTip("错误:获取用户标识失败!");
                    return;
                }
                myOss oss = new myOss();
                // Fetches id/audit/<backupName>.bac from storage into
                // RootPath/<EditWorksName>.bac.
                String downResult = oss.fileDown(id+"",id+"/audit/"+backupName+".bac", Ones.RootPath+"/" + Ones.EditWorksName+".bac",null,-1);
                if(downResult.startsWith("错误")){
                    downTip("错误:下载作品备份失败!");
                    return;
                }
                // Turns the .bac into a .zip with the key; the existing local folder is left
                // untouched until this succeeds.
                boolean state = Util.unpassZip(Ones.RootPath+"/" + Ones.EditWorksName+".bac",Ones.RootPath+"/" + Ones.EditWorksName+".zip",key);
                if(!state){
                    downTip("错误:作品解密失败!");
                    return;
                }
                // The old folder is removed before extraction into RootPath. If extraction then
                // fails, the method returns with the folder gone and the .zip and .bac still on
                // disk.
                MyFileHoop.delFolder(Ones.RootPath+"/" + Ones.EditWorksName);
                if(!upFileZip.upZipFile(Ones.RootPath+"/" + Ones.EditWorksName+".zip",Ones.RootPath,false)) {
                    downTip("错误:作品解压失败!");
                    return;
                }
                MyFileHoop.delFile(Ones.RootPath+"/" + Ones.EditWorksName+".zip");
                MyFileHoop.delFile(Ones.RootPath+"/" + Ones.EditWorksName+".bac");
                downTip("作品下载完成!");
                // The refresh must run on the UI thread because this code runs on the download
                // thread.
                Ones.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        main_acitvity_deve.init(true);
                    }
                });
            }
        }
        @Override
        public void onClick(View view) {
            // The name is looked up at click time from the current list by the stored index.
            String name = releaseListView.mReleaseWorksList.get(mIndex).works;
            Context context = view.getContext();
            downTip(context,name);
        }
    }
    static class playClick implements View.OnClickListener {
        int index = 0;
        playClick(int i){
            index = i;
        }
        @Override
        public void onClick(View view) {
            // The server id is looked up at click time, so the index must still match the row
            // shown.
            int rid = releaseListView.mReleaseWorksList.get(index).id;
            WorksUtil.gotoWorksDetails(rid);
        }
    }
    static class closeClick implements View.OnClickListener {
        int index = 0;
        closeClick(int i){
            index = i;
        }
        @Override
        public void onClick(View view) {
            yesno_dialog.messageBox(view.getContext(), "作品下架", "作品下架后,不能在首页显示和搜索\n也无法在当前页显示和下载源码\n你确定要下架作品?", "作品下架", new confirmClick(), "", null);
        }
        class confirmClick implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                yesno_dialog.quit();
                // The id is read on the UI thread before the network thread starts, so the thread
                // uses a fixed value.
                final int rid = mReleaseWorksList.get(index).id;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url = "http://blocks.example:8806/" + "worksClose?uid=" + Util.getLoginUserID() + "&token=" + login_save.getToken(Ones.context) + "&rid=" + rid;
                        String s = openUrl.getTimeUrlText(url, "utf8", 30);
                        System.out.println("-------fh1:" + s);
                        // The server reply is shown as-is whether it succeeded or failed; only a
                        // reply without the error prefix triggers the refresh.
                        Util.toastMsg(s,3000);
                        if(!s.startsWith("错误")) {
                            Ones.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    main_acitvity_deve.init(true);
                                }
                            });
                        }
                    }
                });
                t.start();
            }
        }
    }
}
