/*
 * Renames a work. The dialog starts with the current name, and on confirm the work folder is
 * renamed first, then the .sb3 inside it. messageBox stores the handler, root and old name in
 * static fields that yesClick reads, and afterwards message 1 is sent so the list reloads.
 */
package com.zaldetec.blocks.activity.deve.manage;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.zaldetec.blocks.dialog.worksRename;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

/**
 * 作品重命名功能
 */
public class showWroksRename {

    private static worksRename mDialog ;
    private static Handler mHandler ;
    private static String mRootPath = "";
    /**
     * Needed after the user edits the name, since both renames build their paths from it.
     */
    private static String mName = "" ;//原始名字

    /////////////////////////////////////////////////////////
    //功能
    //////////////////////////////////////////////////////////
    public static void messageBox(Context c, Handler mHandler , String name){
        ///////////////////////////////////////////////////////
        showWroksRename.mHandler = mHandler ;
        showWroksRename.mName = name ;
        mRootPath = Ones.RootPath;
        MyFileHoop.createFolder(mRootPath);

        mDialog = new worksRename(c);
        mDialog.setlistenerOk(new yesClick());
        mDialog.setlistenerCancel(new quitClick());
        mDialog.setEditText(name);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
    }

    //yes
    private static  class yesClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String name = mDialog.getEditText();
            if(Util.checkSpecialSymbols(name)){
                Util.toastMsg("不能使用特殊符号 | / \\ . 空格 回车等",3000);
                return;
            }
            if(name.indexOf("_") != -1){
                Util.toastMsg("不能使用符号_",3000);
                return;
            }
            // Submitting the unchanged name fails here, because its folder exists.
            if(MyFileHoop.isExists(mRootPath + "/" + name)){
                Util.toastMsg("当前作品名字已存在,请重新换一个名字!",3000);
                return;
            }
            //rename
            String s1 = mRootPath + "/" + mName ; //old
            String s2 = mRootPath + "/" + name ; //new
            // The folder is renamed first, so the second rename looks for the old .sb3 name inside
            // the new folder, e.g. a→b, then b/a.sb3→b/b.sb3.
            MyFileHoop.fileRename(s1,s2);
            MyFileHoop.fileRename(s2 + "/" + mName + ".sb3",s2 + "/" + name + ".sb3");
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

}
