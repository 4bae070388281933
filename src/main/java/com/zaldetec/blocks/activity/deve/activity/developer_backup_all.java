/*
 * Loads the current user's backup list from the server and shows the newest backup of each work as
 * a tappable row. initView starts thread_read, which fetches the list off the main thread and
 * posts the reply to msgHandler as message 1. initData then parses the reply into mBackupList, and
 * initView2 builds the rows from that list. Tapping a row's button stores the work name in the
 * shared static Ones.EditWorksName and opens developer_backup.
 */
package com.zaldetec.blocks.activity.deve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jaeger.library.StatusBarUtil;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.file.fileStruct;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.view.my_LinearLayout_item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class developer_backup_all extends FragmentActivity{
	private ImageButton imbtn_back;
    private List<fileStruct> mBackupList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs after setContentView because it looks up views in this layout.
        setContentView(R.layout.activity_backup);
        initView();
        initEvent();
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        StatusBarUtil.setLightMode(this);
    }
    
    private void initData(String json){
    	System.out.println("-------json:"+json);
    	// A reply that starts with the error prefix is shown to the user unparsed, and no list is
    	// built.
    	if(json.startsWith("错误:") == true){
    		TextView tv_role = findViewById(R.id.show_role_text);
			tv_role.setText("获取备份文件列表失败!\n"+json);
			return;
    	}
    	try {
	    	final Map<String, fileStruct> tmpBackupList = new HashMap<String, fileStruct>();
	    	JSONArray  fileJson = new JSONObject(json).getJSONArray("list");
	    	for(int i=0; i<fileJson.length(); i++){
	    		JSONObject jsonObj = fileJson.getJSONObject(i);
	    		// Entries without a name are skipped. A missing lastModified or size throws
	    		// JSONException, which abandons the whole list and lands in the catch below.
	    		if(jsonObj.isNull("name") == true){
	    			continue;
	    		}
	    		String fileName = jsonObj.getString("name");
	    		String lastModify = jsonObj.getString("lastModified");
	    		int size = jsonObj.getInt("size");
	    		if((fileName.endsWith(".bac1") || fileName.endsWith(".bac2") || fileName.endsWith(".bac3")) == false){
	    			continue;
	    		}
	    		// The path and extension are stripped so the .bac1, .bac2 and .bac3 copies of one
	    		// work share one key. For example "u/7/game.bac2" becomes "game.bac2" here and
	    		// "game" below.
	    		fileName = fileName.substring(fileName.lastIndexOf("/")+1);
	    		//drop the fractional seconds and the 'T' separator of the timestamp
	    		if(lastModify.indexOf(".") != -1){
	    			lastModify=lastModify.substring(0, lastModify.indexOf("."));
	    		}
	    		lastModify = lastModify.replace("T", " ");
	    		
	    		fileStruct item = new fileStruct();
	    		
	    		if(fileName.indexOf(".") != -1){
	    			fileName = fileName.substring(0,fileName.lastIndexOf("."));
	    		}
	    		
	    		item.fileName = fileName;
	    		item.lastTime = lastModify;
	    		item.size = size;
	    		
	    		// Only one entry per work name is kept. A later entry replaces it only when its
	    		// Util.dateToLong value is strictly greater, so on a tie the entry seen first
	    		// stays.
	    		if(tmpBackupList.containsKey(fileName) == true){
	    			long lastDate1 = Util.dateToLong(tmpBackupList.get(fileName).lastTime);
	    			long lastDate2 = Util.dateToLong(lastModify);
	    			if(lastDate2 > lastDate1){
	    				tmpBackupList.put(fileName, item);
	    			}
	    		}else{
	    			tmpBackupList.put(fileName, item);
	    		}
	    	}
	    	
	    	// The order comes from HashMap iteration, so rows are not sorted by name or time.
	    	mBackupList = new ArrayList<fileStruct>();
	    	for (fileStruct item : tmpBackupList.values()) {
	    		mBackupList.add(item);
			}
	    	System.out.println("-------initView2");
	        initView2();
    	} catch (JSONException e) {
			e.printStackTrace();
			TextView tv_role = findViewById(R.id.show_role_text);
			tv_role.setText("解析备份文件列表失败!\n"+json);
		}
    }
    
    private void initView2(){
    	Button but_ok = findViewById(R.id.button_ok);
        // Re-enables the button that initView disabled while the list was loading.
        but_ok.setEnabled(true);
        but_ok.setOnClickListener(new quitClick());
        but_ok.setText("返回首页");
        
        findViewById(R.id.role_pro_bar).setVisibility(View.GONE);
    	findViewById(R.id.show_role_text).setVisibility(View.GONE);
    	ScrollView sl = findViewById(R.id.list);
    	sl.setVisibility(View.VISIBLE);
    	
		LayoutInflater inflater = LayoutInflater.from(sl.getContext());
		my_LinearLayout_item all_items = new my_LinearLayout_item(sl.getContext());
		for(int i=0; i<mBackupList.size(); i++){
			System.out.println("---------222:"+mBackupList.get(i).fileName);
			LinearLayout items = (LinearLayout) inflater.inflate(R.layout.guagua_items_backup, null);
			TextView inf0 = items.findViewById(R.id.textView1);
			TextView inf1 = items.findViewById(R.id.textView2);
			TextView inf2 = items.findViewById(R.id.textView3);
			
			String time = mBackupList.get(i).lastTime;
			String works = mBackupList.get(i).fileName;
			
			inf0.setText(works);
			// Integer division rounds down. For example, 5000 bytes shows as "4KB", and anything
			// under 1024 bytes shows as "0KB".
			inf2.setText("文件大小:"+Long.toString(mBackupList.get(i).size/1024) + "KB");
			inf1.setText(time);

			Button bt_down = items.findViewById(R.id.button_down);
			// backClick reads the work name from this tag.
			bt_down.setTag(works);
			bt_down.setOnClickListener(new backClick());
			
			all_items.addItem(items);
	    }
		// A ScrollView may hold only one child, so old content is cleared before the single
		// container is added.
		sl.removeAllViews();
		sl.addView(all_items.getView());
		sl.setTag(all_items);
    }
    
    private final class thread_read extends Thread{
    	@Override
    	public void run(){
    		String url = null;
    		String json = null;
    		
			// Runs on the background thread. The id and token are sent with the list request.
			int id = login_save.getID(Ones.context);
			String token = login_save.getToken(Ones.context);
			url = "http://www.blocks-server.example:8806/getBackupList?token="+token+"&uid=" + id; //获取备份列表
    		json = openUrl.getTimeUrlText(url,"utf8", 30);
    		
    		// The reply goes back as message 1 because views may only be changed on the main
    		// thread, where msgHandler runs.
    		msgHandler.sendMessage(msgHandler.obtainMessage(1, json));
    	}
    }
    
    private class quitClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
    }
    private class backClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
            // The chosen work reaches developer_backup through the static Ones.EditWorksName, not
            // through the Intent.
            Ones.EditWorksName = (String) v.getTag();
            Intent openCn = new Intent(v.getContext(), developer_backup.class);
			v.getContext().startActivity(openCn);
        }
    }
    private void initEvent() {
        imbtn_back = findViewById(R.id.imbtn_back);
        imbtn_back.setOnClickListener(new quitClick());
    }

    private void initView() {
        Button but_ok = findViewById(R.id.button_ok);
        // The button stays disabled until initView2 has built the list.
        but_ok.setEnabled(false);

        new thread_read().start();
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
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there. Only
     * message 1 is handled.
     */
    public final Handler msgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				initData((String)msg.obj);
			}
		}
	};
}
