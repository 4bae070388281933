/*
 * Entry menu for creating works, with routes to a tutorial screen, a template screen and an
 * empty-work dialog, plus the shared createWorks used by those flows. messageBox stores the
 * handler and root path and shows the menu; the buttons start activities or open
 * showWroksCreateEmpty with the same handler. createWorks checks a name, writes an optional mode
 * file, creates the folder with an empty .sb3 and info file, notifies the handler and closes the
 * menu. updateLearningVideoUrl refreshes the stored video data of the work being edited on a
 * background thread.
 */
package com.zaldetec.blocks.activity.deve.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.zaldetec.banner.bean.BannerBean;
import com.zaldetec.blocks.activity.deve.activity.create_works_learning;
import com.zaldetec.blocks.activity.deve.activity.create_works_template;
import com.zaldetec.blocks.dialog.worksCreate2;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class showWroksCreate2 {

    /**
     * Static, so only the latest menu is tracked; createWorks and quitClick both dismiss it
     * through quit.
     */
    private static worksCreate2 mDialog ;
    private static Handler mHandler ;
    private static String mRootPath = "";
    /**
     * True only while the refresh thread runs; it is set inside the thread, so it can still be
     * false just after updateLearningVideoUrl returns.
     */
    public static boolean isUpdateLearningIn = false ; // 是否正在更新学习视频

    /////////////////////////////////////////////////////////
    //功能
    //////////////////////////////////////////////////////////
    public static void messageBox(Context c, Handler mHandler){
        ///////////////////////////////////////////////////////
        showWroksCreate2.mHandler = mHandler ;
        mRootPath = Ones.RootPath;
        MyFileHoop.createFolder(mRootPath);
        // The dialog is built on Ones.activity rather than on the passed context; the four
        // listeners map to the close, tutorial, template and empty actions.
        mDialog = new worksCreate2(Ones.activity,new quitClick(),new learningClick(),new templateClick(),new emptyClick());
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
    }


    private static void writeWorksMsg(String name){
        int screenMsg[] = Util.getDevScreenMsg();
        String path = mRootPath + "/" + name + "/作品信息.pz" ;
        MyFileHoop.saveObject(path,"创建时间", Util.GetCurDate());
        MyFileHoop.saveObject(path,"创建名字",name);
        MyFileHoop.saveObject(path,"机型", Build.BRAND + "-" + Build.MODEL);
        MyFileHoop.saveObject(path,"设备分辨率", screenMsg[0] + "x" + screenMsg[1]);
        MyFileHoop.saveObject(path,"作者ID", Util.getLoginUserID());//用户id
    }

    public static void updateLearningVideoUrl(){
        // Nothing starts when this file's text is empty, so works not made from a tutorial skip
        // the network call.
        final String text = MyFileHoop.readFile(Ones.RootPath + "/" + Ones.EditWorksName + "/边学边做.pz");
        if(text.length() > 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isUpdateLearningIn = true ;
                    System.out.println("=============边学边做视频URL更新中...");
                    try {
                        JSONObject j = new JSONObject(text);
                        // The stored JSON needs a name, because that name is the key matched
                        // against the server list.
                        if(!j.isNull("name")){
                            String name = j.getString("name"); //课程名字
                            // The returned text is parsed as a JSON array of objects, each with
                            // name and videos.
                            String json = openUrl.getTimeUrlText("http://www.app-server.example:8806/adminLearningList","utf8",10);
                            JSONArray learning_list = new JSONArray(json);
                            for (int i = 0; i < learning_list.length(); i++) {
                                JSONObject temp = learning_list.getJSONObject(i);
                                BannerBean bb = new BannerBean();
                                bb.name = temp.getString("name");
                                bb.videos = temp.getString("videos");
                                // Every entry with the same name overwrites the file, so with
                                // duplicates the last match wins; with no match the file is left
                                // as it was.
                                if(bb.name.equals(name)){
                                    JSONObject j2 = new JSONObject() ;
                                    j2.put("name",bb.name);
                                    j2.put("videos",bb.videos);
                                    MyFileHoop.writeFile(Ones.RootPath + "/" + Ones.EditWorksName + "/边学边做.pz",j2.toString(),false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    System.out.println("=============边学边做视频URL更新结束...");
                    isUpdateLearningIn = false ;
                }
            }).start();
        }

    }

    /**
     * Shared create path, also used by showWroksCreateEmpty. Returns false with a toast at the
     * first failed check, and true once the work is created. Mode 1 stores modeJson as 边学边做.pz,
     * mode 2 as 模板.pz, and any other mode stores nothing. The list refresh needs messageBox's
     * handler; the tutorial screen opened from a banner has none.
     */
    public static boolean createWorks(String name,int mode,String modeJson){
        // Taken from Ones here because callers such as showWroksCreateEmpty can reach this method
        // without the menu having set it.
        mRootPath = Ones.RootPath;
        if(Util.checkSpecialSymbols(name)){
            Util.toastMsg("不能使用特殊符号 | / \\ . 空格 回车等",3000);
            return false ;
        }

        if(name.indexOf("_") != -1){
            Util.toastMsg("不能使用符号_",3000);
            return false ;
        }

        // This list rejects more names than showWroksCreate does: play_works, video and res as
        // well as ads and log.
        if(name.equals("ads") || name.equals("play_works") || name.equals("log") || name.equals("video") || name.equals("res")) {
            Util.toastMsg("不能使用的关键字,请重新换一个名字!", 3000);
            return false ;
        }

        // A name that already exists as a folder is refused, so an existing work is never written
        // over.
        if(MyFileHoop.isExists(mRootPath + "/" + name)){
            Util.toastMsg("当前作品名字已存在,请重新换一个名字!",3000);
            return false ;
        }

        if(mode == 1){
            //边学边做
            MyFileHoop.writeFile(mRootPath + "/" + name + "/边学边做.pz",modeJson,false);
        }else if(mode == 2){
            //模板
            MyFileHoop.writeFile(mRootPath + "/" + name + "/模板.pz",modeJson,false);
        }

        //创建一个空作品
        MyFileHoop.createFolder(mRootPath + "/" + name);
        // The .sb3 is named after the work, e.g. a work called abc gets abc/abc.sb3.
        MyFileHoop.writeFile(mRootPath + "/" + name + "/" + name + ".sb3","",false);
        writeWorksMsg(name);
        // Message 1 asks the handler's owner to reload its list; nothing is sent when no handler
        // is stored.
        if (mHandler != null) mHandler.sendMessage(mHandler.obtainMessage(1));
        quit();
        return true ;
    }

    /**
     * Returns name itself if it is free, otherwise the first free name with a number appended. For
     * example, if 作品 and 作品1 both exist it returns 作品2; if 1 to 9999 are all taken it returns name
     * unchanged.
     */
    public static String getWorksName(String name){
        mRootPath = Ones.RootPath;
        if(!MyFileHoop.isExists(mRootPath + "/" + name)){
            return name;
        }
        for(int i=1;i<10000;i++){
            if(!MyFileHoop.isExists(mRootPath + "/" + name + i)){
                return name + i;
            }
        }
        return name;
    }

    //////////////////////////////////////////////////////
    //按钮
    ///////////////////////////////////////////////////////
    private static class quitClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            quit();
        }
    }

    private static class learningClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Both screens are started from Ones.activity, and the menu is not dismissed, so it
            // stays open behind them.
            Intent i = new Intent(Ones.activity, create_works_learning.class);
            Ones.activity.startActivity(i);
        }
    }

    private static class templateClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Ones.activity, create_works_template.class);
            Ones.activity.startActivity(i);
        }
    }

    private static class emptyClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Passes on the stored handler so the empty-work dialog reports to the same list.
            showWroksCreateEmpty.messageBox(v.getContext(),mHandler);
        }
    }

    private static void quit(){
        if(mDialog != null){
            mDialog.dismiss();
            mDialog = null ;
        }
    }

}
