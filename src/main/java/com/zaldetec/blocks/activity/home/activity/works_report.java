/*
 * Lets a user report a work. The rid comes from the Intent, and the user picks one of seven
 * reasons and types an explanation. Submitting sends both, with the login ID and token, on a
 * background thread. The screen closes once the server replies, and the reply is shown as a toast.
 */
package com.zaldetec.blocks.activity.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

//作品举报:
public class works_report extends Activity {

	/**
	 * On submit they are checked in order from rb1 to rb7, and the first checked one supplies the
	 * reason text.
	 */
	RadioButton rb1, rb2, rb3, rb4, rb5, rb6,rb7; //单选按钮
	EditText et_text; //原因
	private int mRid = 0; //作品ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		//获取Bundle数据:
		Bundle bundle = getIntent().getExtras();
		mRid = bundle.getInt("rid");
		//各功能初始化:
		initView();
	}

	private void initView() {
		//初始化界面:
		ImageButton ib = findViewById(R.id.imbtn_back);
		ib.setOnClickListener(new quitClick());
		rb1 = findViewById(R.id.radio1);
		rb2 = findViewById(R.id.radio2);
		rb3 = findViewById(R.id.radio3);
		rb4 = findViewById(R.id.radio4);
		rb5 = findViewById(R.id.radio5);
		rb6 = findViewById(R.id.radio6);
		rb7 = findViewById(R.id.radio7);
		et_text = findViewById(R.id.et_text);
		Button bt = findViewById(R.id.but_ok);
		bt.setOnClickListener(new reportClick());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	//关闭:
	private class quitClick implements View.OnClickListener {
		public void onClick(View v) {
			works_report.this.finish();
		}
	}

	//举报提交
	private class reportClick implements View.OnClickListener {
		public void onClick(View v) {
			//获取单选项:
			String rb_text = ""; //举报选项
			// Only the first checked button counts; with none checked rb_text stays empty and the
			// submit stops below.
			if (rb1.isChecked()) {
				rb_text = rb1.getText().toString();
			} else if (rb2.isChecked()) {
				rb_text = rb2.getText().toString();
			} else if (rb3.isChecked()) {
				rb_text = rb3.getText().toString();
			} else if (rb4.isChecked()) {
				rb_text = rb4.getText().toString();
			} else if (rb5.isChecked()) {
				rb_text = rb5.getText().toString();
			} else if (rb6.isChecked()) {
				rb_text = rb6.getText().toString();
			} else if (rb7.isChecked()) {
				rb_text = rb7.getText().toString();
			}
			//获取原因:
			String text = et_text.getText().toString();
			//判断:
			if (rb_text.length() < 1) {
				Util.toastMsg("请您先选择一个举报!", 3000);
				return;
			} else if (text.length() < 1) {
				Util.toastMsg("请填写举报的举报原因!", 3000);
				return;
			}
			//获取数据:
			final String finalRb_text = rb_text;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					//获取用户ID:
					int loginId = login_save.getID(works_report.this);
					String token = login_save.getToken(works_report.this);
					//对用户输入进行URL编码,避免破坏请求参数:
					String type = finalRb_text;
					String note = text;
					try {
						type = URLEncoder.encode(finalRb_text, "UTF-8");
						note = URLEncoder.encode(text, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					//获取结果:
					String fh =
							openUrl.getTimeUrlText(
									"http://www.works-portal.example:8806/homeWorksReport?rid=" + mRid + "&uid=" + loginId + "&token=" + token + "&type=" + type + "&note=" + note,
									"utf8",
									30);
					// Runs after the request returns, whatever the reply, so the screen closes on
					// error replies too.
					works_report.this.finish();
					Util.toastMsg(fh, 3000);
				}
			});
			thread.start();
		}
	}
}
