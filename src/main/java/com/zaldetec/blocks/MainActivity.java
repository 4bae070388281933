/*
 * Hosts the app's three bottom tabs as fragments in one container and switches between them by
 * hiding and showing them rather than replacing them. onCreate runs the shared initialization,
 * asks for storage permission and builds the tabs. It then either offers an update or shows a
 * server notice, using values stored in Ones. menuSel holds the visible tab and indexes both the
 * fragments list and the myTabs list, so both lists must be filled in the same order. Activity
 * results and permission results are routed by request code to the QR scanner, the file selector
 * and data reloads, and the back key needs a double press to exit.
 */
package com.zaldetec.blocks;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.zaldetec.blocks.activity.deve.ScanQrCode;
import com.zaldetec.blocks.activity.main_acitvity_deve;
import com.zaldetec.blocks.activity.main_acitvity_home;
import com.zaldetec.blocks.activity.main_acitvity_my;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.init.Init;
import com.zaldetec.blocks.update.updateVersion;
import com.zaldetec.blocks.update.userNotice;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.fileselect.FileSelector;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * Index of the visible tab, 0 to 2; a new instance starts at 0, matching the first tab that
	 * initView shows.
	 */
	int menuSel=0;
	private Fragment fragment1,fragment2,fragment3;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 means there has
	 * been none yet.
	 */
	private long exitTime=0;
	private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	private ArrayList<LinearLayout> myTabs=new ArrayList<LinearLayout>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
        //----初始化-----------------------------------
        Init.mainInit(this);
        Util.checkSDPermission(this);
        //----------------------------------------------
        initView();
        checkUpdate();

		WXAPIFactory.createWXAPI(this, null).registerApp(Ones.wxAppId);

         //状态栏覆盖页面
		StatusBarUtil.setTranslucentForImageViewInFragment(Ones.activity, 0, null);
		 //状态栏字体深色
		StatusBarUtil.setLightMode(this);
	}

	void checkUpdate(){
		//升级处理-----------------
		if(Ones.serverVersionNum>Ones.versionNum) {
			updateVersion.messageBox(this, Ones.updateContent,Ones.mustUpdateVersion);
		}else{
			System.out.println("--------notice2="+Ones.notice);
			// A notice is shown only if it is longer than two characters, contains no "<html>" tag
			// and differs from the one stored by login_save; for example "ok" (length 2) is
			// ignored.
			if(Ones.notice.length()>2&&Ones.notice.indexOf("<html>")==-1) {
				System.out.println("--------notice1:"+Ones.notice);
				System.out.println("--------notice2:"+login_save.getNotice(this));
				if(!Ones.notice.equals(login_save.getNotice(this)))
					userNotice.messageBox(this, Ones.notice);
			}
		}
		//------------------------
	}
	void initView(){
		LinearLayout menu1=findViewById(R.id.main_bottom_menu_1);
		LinearLayout menu2=findViewById(R.id.main_bottom_menu_2);
		LinearLayout menu3=findViewById(R.id.main_bottom_menu_3);
		menu1.setOnClickListener(new menu1Click());
		menu2.setOnClickListener(new menu2Click());
		menu3.setOnClickListener(new menu3Click());

	     //初始化页面
	 	FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		// A recreated activity (rotation, process restore) gets its three tabs back from the fragment
		// manager under their tags; only a first start makes new ones.
		boolean restored = fm.findFragmentByTag("menu1") != null;
		fragment1 = restored ? fm.findFragmentByTag("menu1") : new main_acitvity_home();
		fragment2 = restored ? fm.findFragmentByTag("menu2") : new main_acitvity_deve();
		fragment3 = restored ? fm.findFragmentByTag("menu3") : new main_acitvity_my();
		
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);

		myTabs.add(findViewById(R.id.main_bottom_menu_1));
		myTabs.add(findViewById(R.id.main_bottom_menu_2));
		myTabs.add(findViewById(R.id.main_bottom_menu_3));
		// Tab 0 starts selected to match fragment1, which the transaction below shows.
		myTabs.get(0).setSelected(true);

		// All three are added up front and only toggled, so each keeps its views and state across
		// tab switches; a recreation starts again on the first tab.
		if(!restored)
			transaction.add(R.id.main_middle,fragment1,"menu1")
			.add(R.id.main_middle,fragment2,"menu2")
			.add(R.id.main_middle,fragment3,"menu3");
		transaction.show(fragment1)
			.hide(fragment2)
			.hide(fragment3).commit();
	}
	void changeMenuSel(int cmenuSel){
		try {
			// Selecting the tab that is already shown changes nothing but stores the same index
			// again.
			if(this.menuSel!=cmenuSel) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				// Only a visible fragment is hidden and only a hidden one is shown, so the
				// transaction holds just the needed changes. Example: going from 0 to 2 hides the
				// home fragment, shows the third one, moves the selected state to the third tab
				// and switches the status bar to dark mode.
				if(fragments.get(menuSel).isVisible()){
					transaction.hide(fragments.get(menuSel));
				}
				if(fragments.get(cmenuSel).isHidden()) {
					transaction.show(fragments.get(cmenuSel)).commit();
				}
				myTabs.get(menuSel).setSelected(false);
				myTabs.get(cmenuSel).setSelected(true);

				// Tabs 0 and 1 use the light status bar mode, tab 2 the dark one.
				if(cmenuSel==0){ //首页
					StatusBarUtil.setLightMode(this);
				}
				else if(cmenuSel==1){ //开发
					StatusBarUtil.setLightMode(this);
				}
				else if(cmenuSel==2){ //用户
					StatusBarUtil.setDarkMode(this);
				}
			}
			menuSel=cmenuSel;
		} catch (Throwable throwable) {
		}

	}
    //菜单按钮点击处理
    class menu1Click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            changeMenuSel(0);
        }
    }
    class menu2Click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            changeMenuSel(1);
			// Runs after the switch; hideRefreshable is called through the class, so it needs no
			// fragment instance.
			com.zaldetec.blocks.activity.main_acitvity_deve.hideRefreshable();
        }
    }
    class menu3Click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            changeMenuSel(2);
            main_acitvity_my.hideRefreshable();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		//二维码扫描
		if (requestCode==11002&&resultCode==RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("qr_scan_result");//返回的是二维码扫描得到的文本
			System.out.println("---------scanResult:"+scanResult);
			ScanQrCode.qrCodeReturn(scanResult);
		}

		 //--------文件选择器-------------------------------
		System.out.println("========文件选择器回调:"+requestCode+","+RESULT_OK+","+requestCode);
		if (resultCode == RESULT_OK) {
			//文件选择器回调
			if(requestCode==11) {
				List<String> list = FileSelector.obtainSelectorList(data);
				System.out.println("========文件选择器回调:"+list.size());
				for(int i=0;i<list.size();i++)
					System.out.println("==========file:" + list.get(i));
			}
		}
		 //--------END:文件选择器-------------------------------
    }

    // 申请权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //sd卡申请
        if(requestCode==100){
            // Only the first grant result is checked; once it is granted, the home data and
            // main_acitvity_deve are initialised again.
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户允许改权限，0表示允许，-1表示拒绝 PERMISSION_GRANTED = 0， PERMISSION_DENIED = -1
                 //重新进行内部存储初始化
				main_acitvity_home.initData();
				main_acitvity_deve.init(true);
            }
            else{
                //权限拒绝
                Util.toastMsg("应用没有SD卡权限,很多功能无法正常使用!",-3000);
            }
        }

        //扫一扫
        if(requestCode==11003){
            // A granted result starts the QR scanner; a denial shows a long toast pointing to the
            // permission settings.
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ScanQrCode.startQrCode(Ones.activity);
            }else {
                Toast.makeText(this, "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
            }
        }
        // 文件读写权限
        if(requestCode==11004){
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ScanQrCode.startQrCode(Ones.activity);
            }else {
                Toast.makeText(this, "请至权限中心打开本应用的文件读写权限", Toast.LENGTH_LONG).show();
            }
        }

    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit. Example: a press at t shows the hint and
			// stores t; a second press at t+1500 finishes the activity and ends the process, while
			// one at t+2500 shows the hint again. Because exitTime starts at 0, the first press
			// always shows the hint.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				System.exit(0);
			}
			// The back event is consumed in both branches, so the default back handling never
			// runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
        // Analytics session reporting is paired: onResume is reported here and onPause below.
        MobclickAgent.onResume(this);
        super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
}
