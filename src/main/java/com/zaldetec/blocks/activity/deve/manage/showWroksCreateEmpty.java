/*
 * Asks for the name of an empty work, suggesting a free 作品N default, and hands the name to
 * showWroksCreate2.createWorks with mode 0, so no mode file is written. When that returns true,
 * the new work is opened for editing through worksListView and this dialog closes. On failure the
 * toast comes from createWorks and the dialog stays open.
 */
package com.zaldetec.blocks.activity.deve.manage;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.zaldetec.blocks.activity.deve.worksListView;
import com.zaldetec.blocks.dialog.worksCreateEmpty;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.util.Ones;

/**
 * Name-entry dialog for an empty work. Creation goes through showWroksCreate2.createWorks, so
 * showWroksCreate2.messageBox must have set its root and handler first.
 */
public class showWroksCreateEmpty {

    private static worksCreateEmpty mDialog ;
    /**
     * Stored here, but creation notifies through showWroksCreate2's own handler.
     */
    private static Handler mHandler ;
    private static String mRootPath = "";

    /////////////////////////////////////////////////////////
    //功能
    //////////////////////////////////////////////////////////
    public static void messageBox(Context c, Handler mHandler){
        ///////////////////////////////////////////////////////
        showWroksCreateEmpty.mHandler = mHandler ;
        mRootPath = Ones.RootPath;
        MyFileHoop.createFolder(mRootPath);

        mDialog = new worksCreateEmpty(c);
        mDialog.setlistenerOk(new yesClick());
        mDialog.setlistenerCancel(new quitClick());
        mDialog.setEditText(getWorksName());
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Same search as in showWroksCreate: 作品1 is checked twice before 作品2, and once n reaches 10000
     * the last name is returned even if taken.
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
            // Opening happens only after createWorks has made the folder and the .sb3.
            if(showWroksCreate2.createWorks(name,0,"")){
                //打开
                worksListView.worksEdit(name);
                quit();
            }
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
