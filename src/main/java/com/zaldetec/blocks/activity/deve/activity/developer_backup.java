/*
 * Manages three server-side backup slots for the work being edited, named by Ones.EditWorksName. A
 * worker thread fetches the backup list, and msgHandler passes the JSON back to the UI thread.
 * There, initData keeps only this work's .bac1 to .bac3 files, and initView2 fills one fixed row
 * per slot with size, time and saved note. Backing up zips and encrypts the work folder, then
 * uploads it along with a notes file; restoring downloads, decrypts and unzips a backup over the
 * folder; deleting removes one server file. Each action runs on its own thread, reports progress
 * with message 2, and ends by sending message 3 to reload the list or 4 to re-enable the OK
 * button.
 */
package com.zaldetec.blocks.activity.deve.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jaeger.library.StatusBarUtil;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.deve.worksListView;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.dialog.yesno_dialog;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.file.fileStruct;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.oss.myOss;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.view.my_RelativeLayout_item;
import com.zaldetec.blocks.zip.FileZip;
import com.zaldetec.blocks.zip.upFileZip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class developer_backup extends FragmentActivity {
    private ImageButton imbtn_back;
    
    /**
     * mItem1 to mItem3 are assigned in initView2, so backup clicks can read a slot's note field
     * only after the list has loaded.
     */
    private RelativeLayout mItem1;
    private RelativeLayout mItem2;
    private RelativeLayout mItem3;

    /**
     * Maps backup file names such as w.bac2 to their note text; parsed from the server's "note"
     * string and updated locally whenever a backup is started.
     */
    private JSONObject mBackupNote=null;
    
    /**
     * Backup files of the current work in server order; restore and delete buttons carry indexes
     * into this list, not slot numbers.
     */
    private List<fileStruct> mBackupList=null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        System.out.println("---------------l1=");

        initView();
        initEvent();
        
        StatusBarUtil.setTranslucentForImageViewInFragment(this,0,null);
        StatusBarUtil.setLightMode(this);
    }

    private void initView() {
        // OK stays disabled until initView2 runs after a successful load; message 3 calls this
        // method again, so each reload disables it and starts a new fetch.
        findViewById(R.id.button_ok).setEnabled(false);

        new thread_read().start();
    }
    
    private void initEvent() {
    	this.imbtn_back = findViewById(R.id.imbtn_back);
    	this.imbtn_back.setOnClickListener(new quitClick());
    }
    
    /**
     * Created while the activity is constructed on the UI thread, so handleMessage runs there;
     * worker threads route all view changes through it. Codes: 1 parse list JSON, 2 show progress
     * text, 3 reload list, 4 re-enable OK.
     */
    public final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            if (msg.what ==1) {
            	initData((String) msg.obj);
            }else if (msg.what ==2) {
            	TextView show_text = findViewById(R.id.tip);
                show_text.setText((String) msg.obj);
            }else if (msg.what ==3) {
            	initView();
            }else if (msg.what ==4) {
            	findViewById(R.id.button_ok).setEnabled(true);
            }
		}
    };

    private final class thread_read extends Thread {
        @Override
        public void run() {
    		// Runs off the UI thread because getTimeUrlText waits on the network; token and UID
    		// identify the user to the list endpoint.
    		String token = login_save.getToken(Ones.context);
    		int UID = login_save.getID(Ones.context);
    		int num = 30;
        	
    		String u1="http://api.blocks.example:8806/getBackupList?token="+ token +"&uid="+ UID;
            String json = openUrl.getTimeUrlText(u1, "utf8", num);
            // The reply, even an error string, always goes back as message 1, so parsing and view
            // changes happen on the UI thread.
            Message msg = Message.obtain(msgHandler, 1, json);
            msgHandler.sendMessage(msg);   
        }
    }
    
    
    
    private void initData(String json){//初始化数据。线程数据获取之后调用
    	System.out.println("-------json:"+json);
        // Network failures arrive as text with the "错误" prefix rather than as an exception, so
        // they are caught before JSON parsing; mBackupList then stays null.
        if (json.startsWith("错误:")) {//错误的JSON串
            TextView show_role_text = findViewById(R.id.show_role_text);
            show_role_text.setText("获取备份文件列表失败!\n" + json);
        } else {
        	try {
                // A fresh list on each load, so files deleted on the server do not linger from a
                // previous reload.
                mBackupList=new ArrayList<fileStruct>();
                JSONObject jsonObject = new JSONObject(json);

                String backupNote=jsonObject.getString("note");
                // The note is a JSON object encoded as a string; an empty value leaves mBackupNote
                // as it was, so notes edited locally survive a reload.
                if (backupNote.length()>0) {
                	mBackupNote=new JSONObject(backupNote);
                	System.out.println("--------mBackupNode:"+mBackupNote.toString());
				}

                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject role = jsonArray.getJSONObject(i);
                    // Entries without a name are skipped; a missing lastModified or size makes
                    // getString/getInt throw, which aborts the whole parse into the catch branch.
                    if(!role.isNull("name")) {
                    	String name = role.getString("name");             // 取名称
                        String lastModified = role.getString("lastModified");    // 取最后修改时间
                        int size = role.getInt("size");                   // 取物理文件大小
                        
                        //文件名
                        String filename=name.substring(name.lastIndexOf("/")+1);
                        // filename is the text after the last slash, e.g. 12/backup/w.bac2 gives
                        // w.bac2, and a name with no slash is kept whole since lastIndexOf gives
                        // -1. Only the three slot names of the current work pass, so other works'
                        // backups are ignored.
                        if (
                        		filename.equals(Ones.EditWorksName+".bac1") ||
                        		filename.equals(Ones.EditWorksName+".bac2") ||
                        		filename.equals(Ones.EditWorksName+".bac3")
                        		) {//如果是备份文件,则加入列表
                        	
                        	//修改时间
                        	if (lastModified.indexOf(".")!=-1) {
								// Drops everything from the first dot, such as fractional seconds,
								// and then the ISO "T" separator becomes a space, giving a plain
								// "date time" display.
								lastModified=lastModified.substring(0,lastModified.indexOf("."));
							}
                            lastModified=lastModified.replace("T", " ");
                        	
                        	fileStruct fileItem=new fileStruct();
                        	fileItem.fileName=filename;
                        	fileItem.lastTime=lastModified;
                        	fileItem.size=size;
                        	
                        	mBackupList.add(fileItem);
                        }
                    }
                }
                System.out.println("-------initView2");
                // Reached only when the whole reply parsed; otherwise the progress bar and error
                // text stay visible and OK stays disabled.
                initView2();
            } catch (JSONException e1) {
                e1.printStackTrace();
                TextView show_role_text = findViewById(R.id.show_role_text);
                show_role_text.setText("解析备份文件列表失败!\n" + json);
            }
        }
    }    
    
    /**
     * Builds the three slot rows, fills those that have a server file, and re-enables OK as a
     * "back to home" button that closes the activity.
     */
    private void initView2() {
    	findViewById(R.id.button_ok).setEnabled(true);
    	findViewById(R.id.button_ok).setOnClickListener(new quitClick());
    	((Button) findViewById(R.id.button_ok)).setText("返回首页");
    	
    	//等待框隐藏
		ProgressBar pro_bar = findViewById(R.id.role_pro_bar);
		pro_bar.setVisibility(View.GONE);
		TextView show_role_view = findViewById(R.id.show_role_text);
		show_role_view.setVisibility(View.GONE);
    	
    	//数据列表
    	ScrollView listView = findViewById(R.id.list);
		listView.setVisibility(View.VISIBLE);
    	
		LayoutInflater factory = LayoutInflater.from(listView.getContext());
		// item collects the three rows and supplies the combined view added to the scroll view at
		// the end.
		my_RelativeLayout_item item=new my_RelativeLayout_item(listView.getContext());
		
		//添加item1
		RelativeLayout item1 = (RelativeLayout) factory.inflate(R.layout.guagua_items_backup1, null); //初始化出来的 View
		RelativeLayout item2 = (RelativeLayout) factory.inflate(R.layout.guagua_items_backup1, null); //初始化出来的 View
		RelativeLayout item3 = (RelativeLayout) factory.inflate(R.layout.guagua_items_backup1, null); //初始化出来的 View
		
		mItem1=item1;
		mItem2=item2;
		mItem3=item3;
		
		item.addItem(item1);
		item.addItem(item2);
		item.addItem(item3);
		
		TextView textView1=item1.findViewById(R.id.textView1);
		TextView textView2=item2.findViewById(R.id.textView1);
		TextView textView3=item3.findViewById(R.id.textView1);
		textView1.setText("备份"+1);
		textView2.setText("备份"+2);
		textView3.setText("备份"+3);
		
		Button buttonBack1=item1.findViewById(R.id.button_backup);
		Button buttonBack2=item2.findViewById(R.id.button_backup);
		Button buttonBack3=item3.findViewById(R.id.button_backup);
		
		// Tags 0 to 2 are slot numbers; backClick reads them to choose the suffix and the matching
		// note field.
		buttonBack1.setTag(0);
		buttonBack2.setTag(1);
		buttonBack3.setTag(2);
		
		// Each button gets its own backClick instance, so the mIndex set by one click stays with
		// that slot's backup thread.
		buttonBack1.setOnClickListener(new backClick());
		buttonBack2.setOnClickListener(new backClick());
		buttonBack3.setOnClickListener(new backClick());
		
		for (int i = 0; i < mBackupList.size(); i++) {
			//固定有三个item,按备份文件后缀分配
			String fileName=mBackupList.get(i).fileName;
			// Slot chosen by suffix; the default is item1, which after initData's filter means a
			// .bac1 file.
			RelativeLayout mItem=item1;
			if (fileName.endsWith(".bac2")) {
				mItem=item2;
			}else if (fileName.endsWith(".bac3")) {
				mItem=item3;
			}
			
			textView1=mItem.findViewById(R.id.textView1);
            TextView	textView2_1=mItem.findViewById(R.id.textView2);
            TextView	textView2_2=mItem.findViewById(R.id.textView3);

            // Sizes over 1024 bytes show as whole kilobytes by integer division, e.g. 5000 gives
            // 4KB; exactly 1024 shows as 1024 bytes.
            if (mBackupList.get(i).size>1024) {
                textView2_2.setText("作品大小:"+mBackupList.get(i).size/1024+"KB");
			}else {
                textView2_2.setText("作品大小:"+mBackupList.get(i).size+"字节");
			}
            
            textView2_1.setText("上次备份:"+mBackupList.get(i).lastTime);
            
            //恢复作品备份
            Button button_down=mItem.findViewById(R.id.button_down);
            // The tag is the list index i, so restore and delete look the file up as
            // mBackupList.get(i).
            button_down.setTag(i);
            button_down.setOnClickListener(new downClick());
            
            //删除作品备份
            Button button_del=mItem.findViewById(R.id.button_del);
            button_del.setTag(i);
            button_del.setOnClickListener(new delClick());
            
            String note="";
            System.out.println("--------mBackupNode1:"+mBackupList.get(i).fileName);
            // Notes are keyed by file name; isNull is true for an absent key, so slots without a
            // note keep an empty field.
            if (mBackupNote!=null) {
            	if (!mBackupNote.isNull(mBackupList.get(i).fileName)) {
                	try {
                    	System.out.println("--------mBackupNode2:"+mBackupList.get(i).fileName);
    					note=mBackupNote.getString(mBackupList.get(i).fileName);
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
				}
			}
            
            if (note!=null && !note.equals("")) {
            	EditText textViewNote=mItem.findViewById(R.id.edit_note);
            	textViewNote.setText(note);
			}
		}
		
		// Clears the previous content so a reload after message 3 replaces the rows instead of
		// stacking them.
		listView.removeAllViews();
		listView.addView(item.getView());
		listView.setTag(item);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Refreshes the works list before default handling closes the activity, as quitClick
        	// also does.
        	worksListView.updateAdapter();
        }
        return super.onKeyDown(keyCode, event);
    }
    
	//**------------------------------退出按钮----------------------------------**//
	private class quitClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			finish();
			worksListView.updateAdapter();
		}
	}
	
	//**------------------------------备份按钮----------------------------------**//
	private class backClick implements View.OnClickListener {
		String mIndex="";
		int index=0;
		@Override
		public void onClick(View view) {
			// position is the slot tag 0 to 2 set in initView2, not a list index.
			int position=(int) view.getTag();

        	EditText textViewNote=null;
			
			if (position==0) {
				mIndex="1";
				index=0;
				textViewNote=mItem1.findViewById(R.id.edit_note);
			}else if (position==1) {
				mIndex="2";
				index=1;
				textViewNote=mItem2.findViewById(R.id.edit_note);
			}else if (position==2) {
				mIndex="3";
				index=2;
				textViewNote=mItem3.findViewById(R.id.edit_note);
			}
			
			if (textViewNote!=null) {
                String note=textViewNote.getText().toString();
				//保存备注到本地文件,以Json形式存储

                String backupName=Ones.EditWorksName+".bac"+mIndex;
                try {
                	if (mBackupNote==null) {
                		mBackupNote=new JSONObject();
        			}
                	mBackupNote.put(backupName,note);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
                // The whole map is written, including other slots' notes, so the uploaded notes
                // file covers every slot.
                MyFileHoop.writeFile(Ones.RootPath+"/backupNote.txt", mBackupNote.toString(), false);
			}
			
			
			// The note has already been saved locally at this point, even if the user then cancels
			// the dialog.
			backTip(view.getContext());
		}
		
		private void backTip(Context mContext) {
			String message1="你确定要把本地作品备份到服务器中\n并覆盖服务器中的原备份?";
	    	yesno_dialog.messageBox(mContext, "作品备份",message1, "确定备份", new backupClick(), "我再想想", null);
		}
		
		class backupClick implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				yesno_dialog.quit();
				
			     //禁用按钮
			    findViewById(R.id.button_ok).setEnabled(false);
				TextView show_text = findViewById(R.id.tip);
	            show_text.setText("请稍后,正在备份中....");
	            
				//开线程执行备份操作
	          	new Thread(new thread_backup()).start();
			}
		}
		
		private final class thread_backup extends Thread {
	        @Override
	        public void run() {
            	// Steps run in order and stop at the first failure: fetch secret, upload notes,
            	// zip, encrypt, upload, clean up.
            	backTip("正在获取用户标识...");
            	
        		String token = login_save.getToken(Ones.context);
        		int UID = login_save.getID(Ones.context);
            	
        		String u1="http://api.blocks.example:8806/getUserSecret?token="+ token +"&uid="+ UID;
                // The user secret is the encryption password; an error-prefixed reply stops before
                // anything is uploaded.
                String passwd = openUrl.getTimeUrlText(u1, "utf8", 30);
                if (passwd.startsWith("错误")) {
                	backTip("错误:获取用户标识失败!");
                	return;
                }
                
                backTip("正在上传备注...");
            	myOss myOss=new myOss();
            	// The notes file has one shared server path per user, so each backup overwrites it
            	// with the current map.
            	String ossPath1=UID+"/backup/"+"backupNote.txt";
            	String m_fileUpload = myOss.fileUpload(""+UID, ossPath1, Ones.RootPath+"/backupNote.txt", null, -1);
                if (m_fileUpload.startsWith("错误")) {
                	backTip("错误:上传备份备注说明失败!");
                	return;
                }
                
                backTip("正在打包作品...");
                //先,坐处理,把Ones.RootPath/作品名称 打包为 Ones.RootPath/作品名称.zip
                if (!FileZip.zipFile(Ones.RootPath+"/"+Ones.EditWorksName,Ones.RootPath+"/"+Ones.EditWorksName+".zip")) {
					backTip("错误:作品打包失败!");
					return;
				}
                
              //坐处理,把Ones.RootPath/作品名称.zip加密,获得Ones.RootPath/作品.bac名称
                
                backTip("正在对打包文件加密...");
        		// Encrypts the zip into w.bac with the secret; restore must use the same secret
        		// with unpassZip.
        		if (!Util.passZip(Ones.RootPath+"/"+Ones.EditWorksName+".zip",Ones.RootPath+"/"+Ones.EditWorksName+".bac",passwd)) {
					backTip("错误:打包作品加密失败!");
					return;
				}
                
                backTip("正在上传作品...");
                
            	// Slot path example: UID 12, work w, mIndex "2" gives 12/backup/w.bac2, replacing
            	// that slot's earlier server backup.
            	String ossPath=UID+"/backup/"+Ones.EditWorksName+".bac"+mIndex;
            	String m_fileUpload2 = myOss.fileUpload(""+UID, ossPath, Ones.RootPath+"/"+Ones.EditWorksName+".bac", null, -1);
            	
				if (m_fileUpload2.startsWith("错误")) {
					backTip("错误:作品上传失败!");
					return;
				}
				
				backTip("正在清理缓存...");
            	// Temporary files are removed only on success; earlier returns leave the .zip or
            	// .bac behind until the next run overwrites them.
            	MyFileHoop.delFile(Ones.RootPath+"/"+Ones.EditWorksName+".zip");
            	MyFileHoop.delFile(Ones.RootPath+"/"+Ones.EditWorksName+".bac");
				
            	backTip("作品备份完成!");
    			// Reloads the list so the new time, size and note appear.
    			msgHandler.sendMessage(msgHandler.obtainMessage(3));
	        }
			
			private void backTip(String message) {
	            // Progress text goes through message 2 because this method runs on a worker
	            // thread.
	            Message msg = Message.obtain(msgHandler, 2, message);
	            msgHandler.sendMessage(msg); 
			}
	    }
		
	}
	
	//**------------------------------恢复备份按钮----------------------------------**//
	private class downClick implements View.OnClickListener {
		String backupName="";
		@Override
		public void onClick(View view) {
			// position is a list index into mBackupList; the checks ignore taps when the list is
			// missing or the index is out of range.
			int position=(int) view.getTag();
			
			if (position>=0) {
				if (mBackupList!=null) {
					if (position<mBackupList.size()) {
						String backupName=mBackupList.get(position).fileName;
						downTip(view.getContext(),backupName);
					}
				}
			}
		}
		
		private void downTip(Context mContext,String backupName) {
			// Kept in a field because the dialog's click handler and the download thread read it
			// later.
			this.backupName=backupName;
			System.out.println("-----backupName:"+this.backupName);
            
			String message1="恢复作品会清除本地作品的内容\n你确定要把本地作品恢复为服务器中的备份?";
	    	yesno_dialog.messageBox(mContext, "作品恢复备份",message1, "确定恢复", new backupDownClick(), "我再想想", null);
		}
		
		class backupDownClick implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				yesno_dialog.quit();

			     //禁用按钮
			    findViewById(R.id.button_ok).setEnabled(false);
				TextView show_text = findViewById(R.id.tip);
	            show_text.setText("请稍后,正在恢复备份中....");
	          //开线程执行恢复备份下载
	          	new Thread(new thread_backup_down()).start();
			}
		}
		
		private final class thread_backup_down extends Thread {
	        @Override
	        public void run() {
	        	// Every local path is built from the work name, so an empty name stops before any
	        	// network call.
	        	if (Ones.EditWorksName.length()<1) {
	        		downTip("错误:作品名字不能为空!");
	        		return;
	        	}
        		
            	downTip("正在获取用户标识...");
            	
        		String token = login_save.getToken(Ones.context);
        		int UID = login_save.getID(Ones.context);
            	
        		String u1="http://api.blocks.example:8806/getUserSecret?token="+ token +"&uid="+ UID;
                String passwd = openUrl.getTimeUrlText(u1, "utf8", 30);
                if (passwd.startsWith("错误")) {
                	downTip("错误:获取用户标识失败!");
                	return;
                }
                
                myOss myOss=new myOss();
                
            	// Whatever slot is chosen, the download lands in the same local w.bac file.
            	String ossPath=UID+"/backup/"+backupName;
            	String downResult = myOss.fileDown(""+UID, ossPath, Ones.RootPath+"/"+Ones.EditWorksName+".bac", null, -1);
            	
				if (downResult.startsWith("错误")) {
					downTip("错误:下载作品备份失败!");
					return;
				}
				
				//解密文件
				if (!Util.unpassZip(Ones.RootPath+"/"+Ones.EditWorksName+".bac",Ones.RootPath+"/"+Ones.EditWorksName+".zip",passwd)) {
					downTip("错误:作品解密失败!");
					return;
				}
				//删除工程文件夹(先移开,解压失败时放回)
        		MyFileHoop.delFolder(Ones.RootPath+"/"+Ones.EditWorksName+".old");
        		// The current folder is moved aside to .old instead of deleted, so a failed unzip
        		// can put it back.
        		MyFileHoop.fileRename(Ones.RootPath+"/"+Ones.EditWorksName, Ones.RootPath+"/"+Ones.EditWorksName+".old");
        		
				//解压文件
				if (!upFileZip.upZipFile(Ones.RootPath+"/"+Ones.EditWorksName+".zip",Ones.RootPath,false)) {
					// Rollback: removes any partly extracted folder and restores the .old copy
					// under the original name.
					MyFileHoop.delFolder(Ones.RootPath+"/"+Ones.EditWorksName);
					MyFileHoop.fileRename(Ones.RootPath+"/"+Ones.EditWorksName+".old", Ones.RootPath+"/"+Ones.EditWorksName);
					downTip("错误:作品解压失败!");
					return;
				}
				MyFileHoop.delFolder(Ones.RootPath+"/"+Ones.EditWorksName+".old");
				//清理缓存
            	MyFileHoop.delFile(Ones.RootPath+"/"+Ones.EditWorksName+".zip");
            	MyFileHoop.delFile(Ones.RootPath+"/"+Ones.EditWorksName+".bac");
            	
            	downTip("作品恢复完成!");
    			// Message 4 only re-enables OK; the list is not reloaded because the server files
    			// have not changed.
    			msgHandler.sendMessage(msgHandler.obtainMessage(4));
	        }
			
			private void downTip(String message) {
	            Message msg = Message.obtain(msgHandler, 2, message);
	            msgHandler.sendMessage(msg); 
			}
	    }
	}
	
	//**------------------------------删除备份按钮----------------------------------**//
	private class delClick implements View.OnClickListener {
		String backupName="";
		
		@Override
		public void onClick(View view) {
			// position is a list index, as in downClick.
			int position=(int) view.getTag();

			if (position>=0 && position<mBackupList.size()) {
                String backupName=mBackupList.get(position).fileName;
                delTip(view.getContext(),backupName);
			}
		}
		
		private void delTip(Context mContext,String backupName) {
			this.backupName=backupName;
			
			String message1="删除服务器中作品备份\n你将无法恢复此备份!";
	    	yesno_dialog.messageBox(mContext, "删除作品备份",message1, "确定删除", new backupDelClick(), "我再想想", null);
		}
		
		class backupDelClick implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				yesno_dialog.quit();

		     //禁用按钮
		    findViewById(R.id.button_ok).setEnabled(false);
			TextView show_text = findViewById(R.id.tip);
            show_text.setText("正在删除备份中....");
          //开线程执行删除备份
          	new Thread(new thread_backup_del()).start();
			}
		}
		
		private final class thread_backup_del extends Thread {
	        @Override
	        public void run() {
				myOss myOss=new myOss();
				
                int UID=login_save.getID(Ones.context);
				// The path is relative, "backup/" plus the file name, with the UID passed
				// separately as the first argument to fileDel.
				String ossPath="backup/"+backupName;
				String delResult = myOss.fileDel(UID+"", ossPath);
				if (delResult.startsWith("错误")) {
					delTip("错误:删除备份失败!");
					return;
				}
            	
            	delTip("备份删除完成!");
    			// Reloads the list so the deleted slot shows as empty.
    			msgHandler.sendMessage(msgHandler.obtainMessage(3));
			}
			
			private void delTip(String message) {
	            Message msg = Message.obtain(msgHandler, 2, message);
	            msgHandler.sendMessage(msg); 
			}
	    }
	}
}
