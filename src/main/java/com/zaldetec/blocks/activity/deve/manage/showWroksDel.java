/*
 * Asks for confirmation before deleting a work's whole folder under the root path. On confirm it
 * deletes the folder, sends message 2 to the handler so the list is shown again, and closes the
 * dialog; cancel only closes it.
 */
package com.zaldetec.blocks.activity.deve.manage;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.zaldetec.blocks.dialog.ShowMsg;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

public class showWroksDel {

    //msg
    public static void messageBox(Context c, final Handler handler, String name){
        ///////////////////////////////////////////////////////////////
        final String worksName = name ;
        // Captured when the dialog opens, so the delete uses the root that was in effect at that
        // time.
        final String mRootPath = Ones.RootPath;
        final ShowMsg dialog = new ShowMsg(c);
        dialog.setTitle("作品删除");
        dialog.setMsg("删除作品[" + worksName + "]会\n删除作品中的所有资源\n并且无法进行恢复\n你确定删除?");
        dialog.setOk("确定删除");
        dialog.setCancel("我再想想");
        dialog.setNeedAnim(false);
        dialog.setCancel(true);
        dialog.setlistener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // An empty name would make the path the root folder itself, so it is refused and
                // the dialog stays open.
                if(worksName.equals("")){
                    Util.toastMsg("错误:作品名称不能为空!",3000);
                }else{
                    //删除文件
                    MyFileHoop.delFolder(mRootPath + "/" + worksName);
                    //重新显示
                    handler.sendMessage(handler.obtainMessage(2));
                    dialog.dismiss();
                }

            }
        });
        dialog.setlistenercancel(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }
}
