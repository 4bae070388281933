/*
 * Shows the signed-in user's profile, as stored by login_save, and lets the user change it.
 * initView fills the avatar, nickname, ID, QQ, phone and email rows, and initEvent wires each row
 * to an edit screen; both run in onCreate and again in onResume. Tapping the avatar opens an image
 * picker, and onActivityResult sends the chosen picture to beginCrop, which copies it to
 * portrait1.jpg and starts a square crop written to portrait.jpg. handleCrop then compresses,
 * shows and uploads the result. The portrait_path field is shared by these steps and by
 * msgHandler, which redraws the avatar when a download finishes.
 */
package com.zaldetec.blocks.activity.my.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login.crop.Crop;
import com.zaldetec.blocks.activity.my.login.portrait.BitmapHelper;
import com.zaldetec.blocks.activity.my.login.portrait.uri;
import com.zaldetec.blocks.activity.my.login.usermsg.user_email;
import com.zaldetec.blocks.activity.my.login.usermsg.user_modifyemail;
import com.zaldetec.blocks.activity.my.login.usermsg.user_modifypass;
import com.zaldetec.blocks.activity.my.login.usermsg.user_modifyphone;
import com.zaldetec.blocks.activity.my.login.usermsg.user_nickname;
import com.zaldetec.blocks.activity.my.login.usermsg.user_phone;
import com.zaldetec.blocks.activity.my.login.usermsg.user_qq;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.activity.my.update_portrait;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.view.RoundImageView;

import java.io.File;

import net.bither.util.NativeUtil;

public class my_login_msg extends Activity {

	/**
	 * Cache-directory path of the avatar image. It stays empty until initView sets it, and
	 * beginCrop, handleCrop and msgHandler all read it afterwards, so initView must run before any
	 * of them.
	 */
	String portrait_path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_msg);
		// Passing true lets initView start an avatar download when the profile says one exists;
		// onResume passes false, so the download starts only once per creation.
		this.initView(true);
		this.initEvent();

		StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
		StatusBarUtil.setLightMode(this);

	}

	/**
	 * Reads each profile value from login_save and writes it into the layout, treating an empty
	 * string as unset. is_down_portrait controls only whether a fresh avatar is fetched.
	 */
	private void initView(boolean is_down_portrait) {
		boolean bHasPortrait = login_save.getPortrait(this);
		String nickname = login_save.getNickname(this);
		int id = login_save.getID(this);
		String qq = login_save.getQQ(this);
		String phone = login_save.getPhoneNum(this);
		String email = login_save.getEmail(this);

		// Any avatar cached by an earlier visit is shown at once; a newer copy from the download
		// replaces it later through msgHandler.
		portrait_path = getExternalCacheDir() + "/portrait.jpg";
		boolean exist = MyFileHoop.isExists(portrait_path);
		if (exist) {
			RoundImageView portrait = findViewById(R.id.touxiang);
			portrait.setImageBitmap(BitmapFactory.decodeFile(portrait_path));
		}
		if (bHasPortrait && is_down_portrait) {
			// The download is given msgHandler and code 1, which is the what value msgHandler
			// reacts to by redrawing from portrait_path.
			update_portrait.down_portrait(portrait_path, "" + id, msgHandler, 1);
		}

		TextView textNickname = findViewById(R.id.text_nicheng);
		// An empty nickname or QQ shows "not set"; an empty phone or email further down shows "not
		// bound" instead.
		if (nickname.equals("")) {
			textNickname.setText("未设置");
		} else {
			textNickname.setText(nickname);
		}

		TextView textID = findViewById(R.id.text_id);
		textID.setText("" + id);

		TextView textQQ = findViewById(R.id.text_qq);
		if (qq.equals("")) {
			textQQ.setText("未设置");
		} else {
			textQQ.setText(qq);
		}

		TextView textPhone = findViewById(R.id.text_phone);
		if (phone.equals("")) {
			textPhone.setText("未绑定");
		} else {
			textPhone.setText(phone);
		}

		TextView textEmail = findViewById(R.id.text_email);
		if (email.equals("")) {
			textEmail.setText("未绑定");
		} else {
			textEmail.setText(email);
		}
	}

	/**
	 * Attaches a new listener to each row; onResume calls this again, which replaces the listeners
	 * set earlier.
	 */
	private void initEvent() {
		Button quit = findViewById(R.id.back);
		quit.setOnClickListener(new quitClick());

		Button quit_login = findViewById(R.id.but_quit_login);
		quit_login.setOnClickListener(new quitLoginClick());

		View nickname = findViewById(R.id.nickname);
		nickname.setOnClickListener(new nicknameClick());

		View qq = findViewById(R.id.qq);
		qq.setOnClickListener(new qqClick());

		View modifypass = findViewById(R.id.modifypass);
		modifypass.setOnClickListener(new modifypassClick());

		View phone = findViewById(R.id.phone);
		phone.setOnClickListener(new phoneClick());

		View email = findViewById(R.id.email);
		email.setOnClickListener(new emailClick());

		View portrait = findViewById(R.id.portrait);
		portrait.setOnClickListener(new portraitClick());

	}

	/**
	 * Turns a picked image into crop input. The content Uri is resolved to a file path and
	 * rewritten by BitmapHelper.BmpToPng into portrait1.jpg, then a square crop starts from that
	 * copy with portrait_path as its output. The crop result returns to onActivityResult under
	 * Crop.REQUEST_CROP.
	 */
	private void beginCrop(Uri source) {
		String real_path = uri.getRealFilePath(this, source);
		System.out.println("-----------path:" + real_path);

		BitmapHelper.BmpToPng(real_path, getExternalCacheDir() + "/portrait1.jpg", 80);

		System.out.println("--------Uri:" + source);
		File f = new File(portrait_path);
		Uri dest = Uri.fromFile(f);
		Uri source1 = Uri.fromFile(new File(getExternalCacheDir() + "/portrait1.jpg"));
		Crop.of(source1, dest).asSquare().start(this);

	}

	/**
	 * Only RESULT_OK and Crop.RESULT_ERROR are handled, so a cancelled crop leaves the current
	 * avatar untouched.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			Uri re = Crop.getOutput(result);
			String re_str = re.toString().substring(6);
			System.out.println("-----------:" + re_str);
			final RoundImageView portrait = findViewById(R.id.touxiang);
			// Compression runs before the avatar is redrawn from portrait_path and before re_str
			// is uploaded.
			compressImage(Uri.parse(re_str));
			portrait.setImageBitmap(BitmapFactory.decodeFile(portrait_path));
			update_portrait.upload_portrait(re_str);
		} else if (resultCode == Crop.RESULT_ERROR) {// 裁剪出错
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Decodes the image at the given path and has NativeUtil write it back to that same path, so
	 * the file is replaced by its compressed form.
	 */
	public void compressImage(Uri url) {
		File imgFile = new File(url.toString());
		Bitmap bitmap = BitmapFactory.decodeFile(url.toString());
		NativeUtil.compressBitmapForPhoto(bitmap, imgFile.getAbsolutePath());
	}

	/**
	 * Sends a picker result to beginCrop only when it is RESULT_OK. Every crop result goes to
	 * handleCrop, which checks the result code itself.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// 9162: 选择图片返回, 6709: 裁剪返回
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			beginCrop(result.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, result);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the saved profile so that values changed on the edit screens show when the user
		// returns, without starting another avatar download.
		this.initView(false);
		this.initEvent();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	class nicknameClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), user_nickname.class);
			v.getContext().startActivity(intent);
		}
	}

	class qqClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), user_qq.class);
			v.getContext().startActivity(intent);
		}
	}

	class modifypassClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), user_modifypass.class);
			v.getContext().startActivity(intent);
		}
	}

	class phoneClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The screen is chosen from the saved value at click time: with no phone number the
			// bind screen opens, otherwise the change screen opens.
			String phone = login_save.getPhoneNum(v.getContext());
			if (phone.equals("")) {
				Intent intent = new Intent(v.getContext(), user_phone.class);
				v.getContext().startActivity(intent);
			} else {
				Intent intent = new Intent(v.getContext(), user_modifyphone.class);
				v.getContext().startActivity(intent);
			}

		}
	}

	class emailClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Follows the same rule as phoneClick: an empty email opens the bind screen, and any
			// saved email opens the change screen.
			String email = login_save.getEmail(v.getContext());
			if (email.equals("")) {
				Intent intent = new Intent(v.getContext(), user_email.class);
				v.getContext().startActivity(intent);
			} else {
				Intent intent = new Intent(v.getContext(), user_modifyemail.class);
				v.getContext().startActivity(intent);
			}
		}
	}

	class portraitClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Starts the image picker; its result arrives in onActivityResult with
			// Crop.REQUEST_PICK.
			Crop.pickImage(my_login_msg.this);
		}
	}

	class quitClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class quitLoginClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clears the saved login through login_save before closing this screen.
			login_save.quitLogin(v.getContext(), false);
			finish();
		}
	}

	/**
	 * Created on the main thread along with the activity, so download messages are handled on the
	 * UI thread. what 1 redraws the avatar from portrait_path; other codes are ignored.
	 */
	private final Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				RoundImageView portrait = findViewById(R.id.touxiang);
				System.out.println("-----------:" + portrait_path);
				portrait.setImageBitmap(BitmapFactory.decodeFile(portrait_path));
			}
		}
	};
}
