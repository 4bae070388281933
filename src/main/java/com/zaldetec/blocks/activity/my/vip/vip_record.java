/*
 * Shows the logged-in user's VIP purchase history. initView makes the tip text visible and starts
 * get_record_thread, which requests the records with the user's id and token. The thread posts the
 * reply text to msgHandler on the main thread. msgHandler turns a JSON array reply into vipRecord
 * objects and passes them to initRecordList, which builds one row per record inside the scroll
 * view. Any failure, or an empty history, is reported in the same tip text instead.
 */
package com.zaldetec.blocks.activity.my.vip;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.view.my_LinearLayout_item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//vip购买记录
public class vip_record extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_record);
        initView();
    }

    
    /**
     * Does nothing for a null or empty list, so the scroll view keeps its old content. Otherwise
     * each record inflates one items_vip_record row showing its time, its type, and the amount
     * converted by Util.peasToMoney followed by "元".
     */
    void initRecordList(List<vipRecord> items){
    	if(items==null||items.size()<=0) return;
    	ScrollView scroll = this.findViewById(R.id.scroll1);
	    my_LinearLayout_item mLinear = new my_LinearLayout_item(this);
	    
	    LayoutInflater inflater = LayoutInflater.from(this); 
	    for(int i=0;i<items.size();i++){ 
	    	vipRecord item = items.get(i);
	    	LinearLayout view = (LinearLayout) inflater.inflate(R.layout.items_vip_record, null);
	    	TextView tv1 = view.findViewById(R.id.tv_text1);
	    	TextView tv2 = view.findViewById(R.id.tv_text2);
	    	TextView tv3 = view.findViewById(R.id.tv_text3);

	    	tv1.setText(item.time);
	    	tv2.setText(item.type);
	    	System.out.println("------money:"+item.money);
	    	tv3.setText(Util.peasToMoney(item.money)+"元");
	    	mLinear.addItem(view); 	    	 
	    } 
	    // Old children are removed first because a ScrollView holds only one direct child. The
	    // my_LinearLayout_item is kept as the tag so it can be retrieved from the scroll view
	    // later.
	    scroll.removeAllViews(); 
	    scroll.addView(mLinear.getView());//这里主要是创建内容视图了
	    scroll.setTag(mLinear);
	    
    }
	 


	private void initView() { 
		//退出
		Button but = findViewById(R.id.back);
		but.setOnClickListener(new quitClick());
        //加载数据
		TextView tv = findViewById(R.id.tv_tip);
		tv.setVisibility(View.VISIBLE);
		new get_record_thread().start(); 
		    
	}    
	 
	

	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	} 
	 
	 
    
	 
	 //退出事件
	 class quitClick  implements View.OnClickListener {
			public void onClick(View v) { 
				vip_record.this.finish();
			} 			 
	 }
	 
	  
	 class get_record_thread extends Thread {
	        @Override  
	        public void run() {	        	
	            String jsonText="";
	            // The uid and token go in the query string; the reply text is posted unchanged as
	            // what 1.
	            String timeUrl = "http://www.app-server.example:8806/getUserVipRecord"+"?uid="+Util.getLoginUserID();
				timeUrl=timeUrl+"&token="+login_save.getToken(Ones.context);
	        	jsonText=openUrl.getTimeUrlText(timeUrl, "utf8",30); 
	        	msgHandler.sendMessage(msgHandler.obtainMessage(1, jsonText));
	        }
	    }	 
	    		
	 
	
		 
	    //处理数据逻辑
	    private final Handler msgHandler = new Handler() {
	        public void handleMessage(final Message msg) {
	               if(msg.what==1){
					   TextView tv = findViewById(R.id.tv_tip);
					   	String msgtxt=(String)msg.obj;
	            		// An empty reply is treated as a network failure, and a reply starting
	            		// with "错误" is shown in the tip; only other text is parsed.
	            		if (msgtxt.equals("")){ 
	            			tv.setText("网络加载失败,请检查网络!");
	            		}else{
		            		if (msgtxt.startsWith("错误" )){//出错了
		            			tv.setText(msgtxt);
		            		}else{		            		  
			            		try{
									JSONArray arr = new JSONArray(msgtxt);
			            			List<vipRecord> mlist_records=new ArrayList<vipRecord>();
	    	        				// Each array entry becomes one record. A missing or null key
	    	        				// leaves that field unset, so money stays 0 and time or type
	    	        				// stay null.
	    	        				for (int i = 0; i < arr.length(); i++) { 
	    	        					vipRecord record = new vipRecord();
	    	        					JSONObject object1 = arr.getJSONObject(i);
	    	        					if (!object1.isNull("money")){
	    	        						record.money =object1.getInt("money");
	    	        					}
	    	        					if (!object1.isNull("type")){
	    	        						record.type =object1.getString("type");
	    	        					}
	    	        					if (!object1.isNull("time")){
	    	        						record.time =object1.getString("time");
	    	        					}
										mlist_records.add(record);
	    	        				}
	    	        				// A successful parse with zero entries keeps the tip visible
	    	        				// and shows the no-purchase message instead of building the
	    	        				// list.
	    	        				if (mlist_records.size()>0){
	    	        					tv.setVisibility(View.GONE);
	    	        				    initRecordList(mlist_records);	
	    	        				}else{
	    	        					tv.setText("你还没有充值过VIP哦!");
	    	        				}
	            			  }catch(JSONException e){
	            				  // Any malformed entry aborts the whole parse, so no partial list
	            				  // is shown. The tip is left as it was, and a toast reports the
	            				  // failure.
	            				  e.printStackTrace();
								  Util.toastMsg("登录已失效或者无网络!", 8000);	
	            			  }			            		
		            		
		            	  } 
	            	  }
	               }

	        }
	    }; 	 
	        
	 
}
