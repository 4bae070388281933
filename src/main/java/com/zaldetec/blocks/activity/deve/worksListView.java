/*
 * Builds the "my works" list inside a ScrollView from getWorksList.getLocalWorks. For each work it
 * inflates an item, fills in its name, date, thumbnail and progress bars, and wires the edit,
 * rename, backup, delete, share and release buttons. The list, the views and the handler are kept
 * in static fields so updateAdapter can rebuild with the same arguments; loadAdapter has to run
 * first. Each button stores its index as a tag, and its listener reads it back to pick the work,
 * sets Ones.EditWorksName and related flags, and opens a screen through Ones.activity. Every wired
 * action except edit needs Ones.isLogin and otherwise opens the login screen.
 */
package com.zaldetec.blocks.activity.deve;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.deve.activity.ActivityDevelopLandscape;
import com.zaldetec.blocks.activity.deve.activity.ActivityDevelopVertical;
import com.zaldetec.blocks.activity.deve.activity.developer_backup;
import com.zaldetec.blocks.activity.deve.activity.developer_release;
import com.zaldetec.blocks.activity.deve.activity.developer_share;
import com.zaldetec.blocks.activity.deve.activity.developer_update;
import com.zaldetec.blocks.activity.deve.manage.showWroksDel;
import com.zaldetec.blocks.activity.deve.manage.showWroksRename;
import com.zaldetec.blocks.activity.deve.util.worksUtil;
import com.zaldetec.blocks.activity.my.login.my_login_user;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.view.my_RelativeLayout_item;
import com.zaldetec.blocks.view.viewUtil;

import java.util.ArrayList;
import java.util.List;

/*******************
 作品列表适配器
   *****************/
public class worksListView {
    /**
     * Replaced on every load, so the index tags always refer to the list from the latest
     * loadAdapter call.
     */
    public static List<getWorksList.worksStruct>  developStructBean;			//作品列表集合
	/**
	 * Handed to the rename and delete dialogs; kept so updateAdapter can reuse it.
	 */
	private static Handler mHandle;
	private static ScrollView mListView;
   private static TextView LocalName;
	/**
	 * The item views in the same order as developStructBean, so position i in both refers to the
	 * same work.
	 */
	public static  List<RelativeLayout> layoutItem;

    //更新列表内容 -- 适配器
	public static void loadAdapter(ScrollView ListView, TextView LocalName, Handler handle){
		   mListView=ListView;
		   worksListView.LocalName=LocalName;
		   mHandle=handle;
		   // The whole list is rebuilt on each call, so the previous container is removed first.
		   mListView.removeAllViews();
		   
		   developStructBean =getWorksList.getLocalWorks();	//获取作品列表
		layoutItem=new ArrayList<>();
		   System.out.println("111111111:"+developStructBean.size());
	    	 
	       LayoutInflater inflater = LayoutInflater.from(mListView.getContext());
		   my_RelativeLayout_item view = new my_RelativeLayout_item(mListView.getContext());			//作品集合布局

		   //加入作品的布局文件
		   int len= Resources.getSystem().getDisplayMetrics().widthPixels - viewUtil.dp2px(Ones.activity,176);
			for (int i = 0; i < developStructBean.size(); i++) {
				String name=developStructBean.get(i).worksName;
				// Only the text before the first "_" is shown, e.g. "game_2" becomes "game". The
				// thumbnail, progress counts and click actions still use the full worksName.
				if(name.indexOf("_")!=-1){
					name=name.substring(0,name.indexOf("_"));
				}

				RelativeLayout addview = (RelativeLayout) inflater.inflate(R.layout.items_developer_works, null);			//单个项目
				
				ImageView iv_edit=addview.findViewById(R.id.iv_works_edit);
				ImageView iv_rename=addview.findViewById(R.id.iv_works_rename);
				ImageView iv_backup = addview.findViewById(R.id.iv_works_backup);
				ImageView iv_del = addview.findViewById(R.id.iv_works_del);
				ImageView iv_share = addview.findViewById(R.id.iv_works_share);
				ImageView iv_release = addview.findViewById(R.id.iv_works_release);

				//作品名称
				TextView tv_name=addview.findViewById(R.id.tv_works_name);
				TextView tv_date=addview.findViewById(R.id.tv_works_time);

				//角色数目与积木数目
				TextView tv_sceneNum = addview.findViewById(R.id.tv_scene_num);
				TextView tv_blocksNum = addview.findViewById(R.id.tv_blocks_num);

				//角色进度与积木进度
				TextView tv_sceneProgress = addview.findViewById(R.id.tv_scene_progress);
				TextView tv_blocksProgress = addview.findViewById(R.id.tv_blocks_progress);

				// msg holds {scene count, role count, block count}. Only the role and block counts
				// are displayed.
				int[] msg=getStageMsg(developStructBean.get(i).worksName);
				// Roles are scaled against 30 and blocks against 100, using integer division. With
				// len = 600 and 7 roles, 700/30 = 23 and 23*600/100 = 138 px. With 40 blocks,
				// 40*600/100 = 240 px. Counts above 30 or 100 give widths larger than len.
				tv_sceneProgress.getLayoutParams().width=(msg[1]*100/30) * len /100;
				tv_blocksProgress.getLayoutParams().width=(msg[2]*100/100) * len /100;

				tv_sceneNum.setText("角色数:"+msg[1]);
				tv_blocksNum.setText("积木数:"+msg[2]);

				tv_name.setText(name);
			    tv_date.setText(developStructBean.get(i).createTime);
				// The thumbnail is set only when the work's stageCanvas.jpg exists; otherwise the
				// layout's default image stays.
				if(MyFileHoop.isExists(Ones.RootPath+"/"+developStructBean.get(i).worksName+"/stageCanvas.jpg")) {
					iv_edit.setImageURI(Uri.parse(Ones.RootPath+"/"+developStructBean.get(i).worksName+"/stageCanvas.jpg"));
				}



				// Each listener reads this index back to find its work in developStructBean.
				iv_edit.setTag(i);
				iv_rename.setTag(i);
				iv_backup.setTag(i);
				iv_del.setTag(i);
				iv_share.setTag(i);
				iv_release.setTag(i);



				iv_edit.setOnClickListener(new editClick());			//进入编辑

				iv_rename.setOnClickListener(new renameClick());		//重命名
				iv_backup.setOnClickListener(new uploadClick());			//备份
			    iv_del.setOnClickListener(new delClick());							//删除

				iv_share.setOnClickListener(new shareClick());			//分享
				iv_release.setOnClickListener(new releaseClick());		//发行

				 // The item goes into the container and into layoutItem at the same position i as
				 // its work in developStructBean.
				 view.addItem(addview);
				 layoutItem.add(addview);
			
			}
		
		    // A single container holding all items is added. It is also stored as the ScrollView's
		    // tag.
		    mListView.addView(view.getView());
		    mListView.setTag(view);	
		    
		   if(developStructBean.size() > 0)
			LocalName.setText("我的作品(" + developStructBean.size()+")");
		   else
		    LocalName.setText("我的作品");
	}

	//获取进度信息
	static int[] getStageMsg(String name){
			String a=MyFileHoop.readObject(Ones.RootPath+"/"+name+"/作品信息.pz","场景个数");
			int scene=0;
			if(Util.isAllNum(a)){
				scene=Integer.parseInt(a);
			}

		String b=MyFileHoop.readObject(Ones.RootPath+"/"+name+"/作品信息.pz","角色个数");
		int role=0;
		if(Util.isAllNum(b)){
			role=Integer.parseInt(b);
		}

		String c=MyFileHoop.readObject(Ones.RootPath+"/"+name+"/作品信息.pz","积木块个数");
		int block=0;
		if(Util.isAllNum(c)){
			block=Integer.parseInt(c);
		}

		return new int[]{scene,role,block};
	}

	//更新
   public static void updateAdapter(){
	      // Reuses the views and handler stored by the last loadAdapter call and re-reads the
	      // works list from storage.
	      loadAdapter(mListView,LocalName,mHandle);	     
	 }

	/**
	 * Marks development mode, clears play mode and opens the landscape editor for the named work,
	 * whatever its orientation.
	 */
	public static void worksEdit(String worksName) {
		Ones.isDevelopWorks = true;
		Ones.isPlayWorks = false;
		Ones.EditWorksName = worksName;		//载入的作品名称
		Intent intent = new Intent(Ones.activity, ActivityDevelopLandscape.class);
		Ones.activity.startActivity(intent);
	}
	private static class runClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			Ones.isDevelopWorks = false;
			Ones.isPlayWorks = false;
			Ones.EditWorksName = developStructBean.get(index).worksName;		//载入的作品名称
			//载入作品
			if(worksUtil.GetWorksDirection()==2) { //竖屏
				Intent intent = new Intent(Ones.activity, ActivityDevelopVertical.class);
				Ones.activity.startActivity(intent);
			}else {  //横屏
				Intent intent = new Intent(Ones.activity, ActivityDevelopLandscape.class);
				Ones.activity.startActivity(intent);
			}
		}
		
	}

	//进入编辑
	private static class editClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {		 
			// The tag holds the position set in loadAdapter, which indexes developStructBean.
			int index = (Integer) v.getTag();
			worksEdit(developStructBean.get(index).worksName);
		}
	}

	//备份
	private static class uploadClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		  // Logged-out users are sent to the login screen, started from the view's own context.
		  if(Ones.isLogin){
			  int index=(Integer)v.getTag();
			  // Clears isDevelopWorks but leaves isPlayWorks as it was before opening the backup
			  // screen.
			  Ones.isDevelopWorks=false;
			  Ones.EditWorksName=developStructBean.get(index).worksName;
			  Intent intent=new Intent(Ones.activity, developer_backup.class);
			  Ones.activity.startActivity(intent);
		  }else {
			  Intent intent=new Intent(v.getContext(), my_login_user.class);
			  v.getContext().startActivity(intent);
		  }
			
		}
	}

	private static class delClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(Ones.isLogin){
				//删除确认		
				int index=(Integer)v.getTag();							
				String name = developStructBean.get(index).worksName;
				// Deletion goes through a confirmation dialog that receives the work name and the
				// shared handler.
				showWroksDel.messageBox(Ones.activity,mHandle,name);
			}else {
				Intent intent=new Intent(v.getContext(), my_login_user.class);
				v.getContext().startActivity(intent);
			}
			
		}
	}

	//分享
	private static class shareClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (Ones.isLogin) {
                int index=(Integer)v.getTag();
                // The share screen picks up the work from Ones.EditWorksName.
                Ones.EditWorksName=developStructBean.get(index).worksName;
                Intent intent=new Intent(Ones.activity, developer_share.class);
                Ones.activity.startActivity(intent);
            }else {
                Intent intent=new Intent(v.getContext(), my_login_user.class);
                v.getContext().startActivity(intent);
            }
        }
	}

	//发布作品(更新作品)
	private static class updateClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (Ones.isLogin) {
				int index=(Integer)v.getTag();
				Ones.EditWorksName=developStructBean.get(index).worksName;
				Intent intent=new Intent(Ones.activity, developer_update.class);
				Ones.activity.startActivity(intent);
			}else {
				Intent intent=new Intent(v.getContext(), my_login_user.class);
				v.getContext().startActivity(intent);
			}
		}
	}

	//发布作品
	private static class releaseClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (Ones.isLogin) {
				int index=(Integer)v.getTag();
				// The release screen picks up the work from Ones.EditWorksName.
				Ones.EditWorksName=developStructBean.get(index).worksName;
				Intent intent=new Intent(Ones.activity, developer_release.class);
				Ones.activity.startActivity(intent);
			}else {
				Intent intent=new Intent(v.getContext(), my_login_user.class);
				v.getContext().startActivity(intent);
			}
		}
	}

	//重命名
	private static class renameClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(Ones.isLogin){	
				int index=(Integer)v.getTag();				
				String name = developStructBean.get(index).worksName;
				// The rename dialog receives the full worksName, including any part after "_",
				// together with the shared handler.
				showWroksRename.messageBox(Ones.activity,mHandle,name);
			}else {
				Intent intent=new Intent(v.getContext(), my_login_user.class);
				v.getContext().startActivity(intent);
			}
		}
	}
}
