/*
 * Shows a dialog for making a new work under the app's root folder, either empty or from one of
 * four bundled .sb3 templates. messageBox must run first: it stores the caller's handler and the
 * root path in static fields, then fills the dialog with the template list and a free default
 * name. On confirm, yesClick checks the name, builds the work folder with its .sb3 and info file,
 * sends message 1 to the handler and closes the dialog. Only one dialog is tracked at a time,
 * because all state is static.
 */
package com.zaldetec.blocks.activity.deve.manage;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.zaldetec.blocks.dialog.worksCreate;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.file.srcCopyToData;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品新建
 */
public class showWroksCreate{

    /**
     * Current dialog; quit dismisses it and sets it to null, so a second quit does nothing.
     */
    private static worksCreate mDialog ;
    private static Handler mHandler ;
    private static String mRootPath = "";

    //msg
    public static void messageBox(Context c, Handler mHandler){
        ///////////////////////////////////////////////////////
        showWroksCreate.mHandler = mHandler ;
        // Read again on each open so that later path building uses the current root; the folder is
        // created in case it is not there yet.
        mRootPath = Ones.RootPath;
        MyFileHoop.createFolder(mRootPath);

        mDialog = new worksCreate(c);
        mDialog.setlistenerOk(new showWroksCreate.yesClick());
        mDialog.setlistenerCancel(new showWroksCreate.quitClick());
        // Index 0 of this list is the empty work, and yesClick relies on that position; the other
        // entries must match the template texts tested in createTemplateWorks.
        mDialog.setList(getList());
        mDialog.setEditText(getWorksName());
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
    }

    private static List<String> getList(){
        List<String> temp = new ArrayList<>();
        temp.add("空的作品");
        temp.add("魔塔-模板");
        temp.add("飞翔小鸟-模板");
        temp.add("扫雷-模板");
        temp.add("是男人就下100层");
        return temp ;
    }

    /**
     * Trace: if 作品1 exists, the first pass sets it back to 作品1 with n=2, and later passes try 作品2,
     * 作品3 and so on until one is free. Once n reaches 10000 the loop stops and returns the last
     * name it built, even if that name is taken.
     */
    private static String getWorksName(){
        String tempname = "作品1";
        int n = 1 ;
        while (true){
            if(n >= 10000 || !MyFileHoop.isExists(mRootPath + "/" + tempname)){
                break ;
            }else{
                tempname = "作品" + n ;
                n++ ;
            }
        }
        return tempname ;
    }

    //yes
    private static  class yesClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String name = mDialog.getEditText();
            // Checks run in order, and the first failure shows a toast and returns with the dialog
            // still open; only a name that passes all of them creates files.
            if(Util.checkSpecialSymbols(name)){
                Util.toastMsg("不能使用特殊符号 | / \\ . 空格 回车等",3000);
                return;
            }
            if(name.indexOf("_") != -1){
                Util.toastMsg("不能使用符号_",3000);
                return;
            }
            if(name.equals("ads") || name.equals("log")) {
                Util.toastMsg("不能使用的关键字,请重新换一个名字!", 3000);
                return;
            }
            if(MyFileHoop.isExists(mRootPath + "/" + name)){
                Util.toastMsg("当前作品名字已存在,请重新换一个名字!",3000);
                return;
            }
            // Selection 0 is the empty entry; any other selection passes its visible text, which
            // picks the asset to copy.
            if(mDialog.getSelect() == 0){
                createEmptyWorks(name);
            }else {
                createTemplateWorks(name, mDialog.getSelectText());
            }
            mHandler.sendMessage(mHandler.obtainMessage(1));
            quit();
        }
    }

    private static class quitClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            quit();
        }
    }

    private static void quit(){
        if(mDialog != null){
            mDialog.dismiss();
            mDialog = null ;
        }
    }

    /////////////////////////////////////////////////////////
    //功能
    //////////////////////////////////////////////////////////
    private static void writeWorksMsg(String name){
        // Each saveObject call stores one key and value in 作品信息.pz; the resolution is written as
        // the first array entry x the second.
        int screenMsg[] = Util.getDevScreenMsg();
        String path = mRootPath + "/" + name + "/作品信息.pz" ;
        MyFileHoop.saveObject(path,"创建时间", Util.GetCurDate());
        MyFileHoop.saveObject(path,"创建名字",name);
        MyFileHoop.saveObject(path,"机型", Build.BRAND + "-" + Build.MODEL);
        MyFileHoop.saveObject(path,"设备分辨率", screenMsg[0] + "x" + screenMsg[1]);
        MyFileHoop.saveObject(path,"作者ID", Util.getLoginUserID());//用户id
    }

    //创建一个新作品
    private static void createEmptyWorks(String worksName){
        //创建一个空的
        System.out.println("----创建一个新作品=" + worksName);
        MyFileHoop.createFolder(mRootPath + "/" + worksName);
        MyFileHoop.writeFile(mRootPath + "/" + worksName + "/" + worksName + ".sb3","",false);
        //log
        writeWorksMsg(worksName);
    }

    //根据模板创建
    private static void createTemplateWorks(String worksName,String templateName){
        //根据模板创建
        System.out.println("----根据模板[" + templateName + "]创建作品=" + worksName );
        MyFileHoop.createFolder(mRootPath + "/" + worksName);
        // A template text that matches none of these branches leaves the folder without an .sb3
        // file, but the info and config files are still written.
        if(templateName.equals("魔塔-模板")){
            srcCopyToData.copyBigDataToSD(Ones.activity,"works/mota.sb3",mRootPath + "/" + worksName + "/" + worksName + ".sb3");
        }else if(templateName.equals("飞翔小鸟-模板")){
            srcCopyToData.copyBigDataToSD(Ones.activity,"works/feiniao.sb3",mRootPath + "/" + worksName + "/" + worksName + ".sb3");
        }else if(templateName.equals("扫雷-模板")){
            srcCopyToData.copyBigDataToSD(Ones.activity,"works/saolei.sb3",mRootPath + "/" + worksName + "/" + worksName + ".sb3");
        }else if(templateName.equals("是男人就下100层")){
            srcCopyToData.copyBigDataToSD(Ones.activity,"works/xia100.sb3",mRootPath + "/" + worksName + "/" + worksName + ".sb3");
        }
        //log
        writeWorksMsg(worksName);
        // Stage direction 2 is stored only for template works, not for empty ones.
        MyFileHoop.saveObject(Ones.RootPath + "/" + worksName + "/参数配置.txt", "舞台方向", "2");
    }
}
