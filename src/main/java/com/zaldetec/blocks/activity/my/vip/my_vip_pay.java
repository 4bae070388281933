/*
 * Lets the logged-in user pick a VIP plan and a payment method, then hands the choice to the
 * payment screen. Plan rows set vipType and mFee together, the method rows set mPayType, and the
 * pay button packs those three fields plus the QR checkbox into Intent extras. Meanwhile a worker
 * thread asks the server for the user's current VIP state and posts the reply to mHandler, which
 * writes it into tv_vip_state. initView both wires the views and starts that request, and it runs
 * from onCreate and again from every onResume.
 */
package com.zaldetec.blocks.activity.my.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.pay.PayDemoActivity;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class my_vip_pay extends Activity {
	private View ll_month,ll_quarter,ll_years;
	private View ll_zfb,ll_wx;
	private TextView tv_fee,tv_zfb,tv_wx,tv_title_right;
	private CheckBox tv_qrcode;

	private TextView tv_vip_state;
	/**
	 * Plan code sent as the vipType extra: 1 for month, 2 for quarter, 3 for year. The default
	 * matches the month plan and its 800 fee.
	 */
	private String vipType="1";//默认是包月
	/**
	 * The fee string is 100 times the yuan amount shown: ￥8 is "800", ￥20 is "2000" and ￥50 is
	 * "5000".
	 */
	private String mFee="800";
	/**
	 * Only zfbClick and wxClick change this; payClick adds 3 to a copy when the QR option is
	 * ticked.
	 */
	private int mPayType=1;//1代表支付宝,2代表微信支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_vip);
		initView();

		StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);



	}
	
	 

	 
	
	private void initView() { 
		ImageView but = findViewById(R.id.back);
		but.setOnClickListener(new quitClick());
		Button but_pay = findViewById(R.id.but_pay);
		but_pay.setOnClickListener(new payClick());

		ll_month = findViewById(R.id.ll_month_vip);
		ll_quarter = findViewById(R.id.ll_quarter_vip);
		ll_years = findViewById(R.id.ll_years_vip);
		ll_month.setOnClickListener(new monthClick());
		ll_quarter.setOnClickListener(new quarterClick());
		ll_years.setOnClickListener(new yearsClick());

		ll_zfb = findViewById(R.id.ll_zfb);
		ll_wx = findViewById(R.id.ll_wx);

		tv_zfb = findViewById(R.id.tv_zfb);
		tv_wx = findViewById(R.id.tv_wx);

		ll_zfb.setOnClickListener(new zfbClick());
		ll_wx.setOnClickListener(new wxClick());
 		//显示价格
		tv_fee=findViewById(R.id.tv_pay_fee);
        //付款记录
		tv_title_right=findViewById(R.id.tv_title_right);
		tv_title_right.setOnClickListener(new payRecordClick());


		//显示头像和用户名
		TextView tv_username=findViewById(R.id.tv_user_name);
		tv_username.setText(login_save.getNickname(this));
		RoundImageView user_icon= findViewById(R.id.iv_user_icon);
		// The avatar is optional: it is decoded only when portrait.jpg exists in the app's
		// external cache directory; otherwise the layout's default image stays.
		String icon_path=getApplication().getExternalCacheDir()+"/portrait.jpg";
		if(MyFileHoop.isExists( icon_path)){
			user_icon.setImageBitmap(BitmapFactory.decodeFile(icon_path));
		}
		tv_qrcode=findViewById(R.id.cb_qr_code);

		tv_vip_state=findViewById( R.id.tv_vip_state );
		// Started on every initView call, so each resume fetches the VIP state again. Because
		// onCreate and onResume both call initView, the first display sends two requests.
		new getVipStateThread().start();
	}
	
	
	

	@Override
	protected void onResume() {
	    super.onResume();
	    // Repeats the view lookups, listener setup, avatar load and VIP state request. vipType,
	    // mFee and mPayType keep their current values.
	    initView();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}

	 //返回按钮
	 class quitClick  implements View.OnClickListener {
		public void onClick(View v) { 
			my_vip_pay.this.finish();
		} 			 
	 } 


	 //支付
	class payClick  implements View.OnClickListener {
		public void onClick(View v) {
			// The QR option adds 3 to the method code, so Alipay 1 becomes 4 and WeChat 2 becomes
			// 5. The code is sent as a string together with the current fee and plan.
			int payType=mPayType;
	    	if(tv_qrcode.isChecked()){//增加二维码支付
	    		payType+=3;
			}
			// Launched from Ones.activity rather than this activity; the goods extra is always
			// "vipPay" here.
			Intent intent = new Intent(Ones.activity, PayDemoActivity.class);
			intent.putExtra("goods","vipPay");
			intent.putExtra("type",payType+"");
			intent.putExtra("fee",mFee);
			intent.putExtra("vipType",vipType);
			Ones.activity.startActivity(intent);
		}
	}



	//支付记录
	class payRecordClick  implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(Ones.activity, vip_record.class);
			Ones.activity.startActivity(intent);//支付记录
		}
	}

	//微信支付
	class wxClick  implements View.OnClickListener {
		public void onClick(View v) {
			tv_zfb.setBackgroundResource(R.drawable.guagua_check_false2);
			tv_wx.setBackgroundResource(R.drawable.guagua_check_true2);
			mPayType=2;
		}
	}

	//支付宝
	class zfbClick  implements View.OnClickListener {
		public void onClick(View v) {
			tv_zfb.setBackgroundResource(R.drawable.guagua_check_true2);
			tv_wx.setBackgroundResource(R.drawable.guagua_check_false2);
			mPayType=1;
		}
	}

	//年费会员
	class yearsClick  implements View.OnClickListener {
		public void onClick(View v) {
			// Each plan click highlights its own row with but_style_vip2 and resets the other two
			// rows. It also updates the shown price, plan code and fee together so they stay
			// consistent.
			ll_month.setBackgroundResource(R.drawable.but_style_vip);
	    	ll_quarter.setBackgroundResource(R.drawable.but_style_vip);
	    	ll_years.setBackgroundResource(R.drawable.but_style_vip2);
	    	tv_fee.setText("￥50元"); 
	    	vipType="3";
	    	mFee="5000";
		}
	}



	//季度会员
	class quarterClick  implements View.OnClickListener {
		public void onClick(View v) {
			ll_month.setBackgroundResource(R.drawable.but_style_vip);
	    	ll_quarter.setBackgroundResource(R.drawable.but_style_vip2);
	    	ll_years.setBackgroundResource(R.drawable.but_style_vip);
	    	tv_fee.setText("￥20元"); 
	    	vipType="2";
	    	mFee="2000";
		}
	}


	//包月会员
	 class monthClick  implements View.OnClickListener {	
		public void onClick(View v) {
	    	ll_month.setBackgroundResource(R.drawable.but_style_vip2);
	    	ll_quarter.setBackgroundResource(R.drawable.but_style_vip);
	    	ll_years.setBackgroundResource(R.drawable.but_style_vip);
	    	tv_fee.setText("￥8元"); 
	    	vipType="1";
	    	mFee="800";
		}
	} 

	/**
	 * 获取用户vip状态
	 */
	private class getVipStateThread extends Thread {
		@Override
		public void run() {
			// Identifies the user by Util.getLoginUserID and the token from login_save. The raw
			// reply is posted as what 1 without any check here.
			String timeUrl = "http://www.app-server.example:8806/getUserVipState" + "?uid=" + Util.getLoginUserID() + "&token=" + login_save.getToken(Ones.context);

			String timeMsg = openUrl.getTimeUrlText(timeUrl, "utf8", 30);
			mHandler.sendMessage(mHandler.obtainMessage(1, timeMsg));
		}
	}

	/**
	 * Created on the main thread when the activity is constructed, so handleMessage can update
	 * tv_vip_state. Text starting with "错误" is shown as it is. Otherwise the text is parsed as a
	 * JSON object and its "msg" string is shown. A parse failure only prints the stack trace and
	 * leaves the label unchanged.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if (msg.what==1){
				String jObj_vip_state=(String) msg.obj;
				if (jObj_vip_state.startsWith("错误")){//出错了
					tv_vip_state.setText(jObj_vip_state);
				}else {
					try {
						JSONObject json=new JSONObject( jObj_vip_state );
						tv_vip_state.setText(json.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}


		}
	};

}
