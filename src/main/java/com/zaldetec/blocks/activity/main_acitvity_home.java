/*
 * Home-screen fragment that shows an ad carousel, a horizontal row of newest works and a vertical
 * list of recommended works, with pull-down refresh and pull-up paging. Worker threads fetch text
 * from the server (or, on first launch, read strings already stored in Ones), parse it into
 * WorksBean lists and report back through the static msgHandler, whose numbered messages do all
 * the view updates on the handler's thread. The handler reaches the fragment through the static
 * mThis and mView, so onCreateView must run before any worker posts a message. loadProgress counts
 * the two list messages so the refresh indicator stops only after both lists have arrived.
 */
package com.zaldetec.blocks.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.zaldetec.banner.CyclePagerAdapter;
import com.zaldetec.banner.bean.BannerBean;
import com.zaldetec.banner.cyclebanner.CycleViewPager;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.deve.ScanQrCode;
import com.zaldetec.blocks.activity.home.NewestWorksAdapter;
import com.zaldetec.blocks.activity.home.RecommendWorksAdapter;
import com.zaldetec.blocks.activity.home.WorksBean;
import com.zaldetec.blocks.activity.home.activity.find_works;
import com.zaldetec.blocks.activity.home.activity.more_newest;
import com.zaldetec.blocks.activity.home.activity.more_recommend;
import com.zaldetec.blocks.activity.my.login.my_login_msg;
import com.zaldetec.blocks.activity.my.login.my_login_user;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.activity.my.notice.activity_notice;
import com.zaldetec.blocks.adapter.myBannerAdapter;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.httpRead;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.update.updateVersion;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.util.WorksUtil;
import com.zaldetec.blocks.util.noticeUtil;
import com.zaldetec.blocks.view.WorksPortraitImageView;
import com.zaldetec.view.HorizontalItemDecoration;
import com.zaldetec.view.adapter.MultiItemTypeAdapter;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class main_acitvity_home extends Fragment {

	/**
	 * True only until the first view is created in this process; it picks the welcome path, which
	 * reads preloaded strings, over a fresh server fetch.
	 */
	private static boolean isInitLoad = true;
	/**
	 * Latest fragment instance, set in onCreateView; msgHandler and initData reach fields and
	 * methods through it, so it must be set before any loader thread starts.
	 */
	private static main_acitvity_home mThis=null;
	/**
	 * Replaced on every onCreateView; the handler finds views through it, so messages always act
	 * on the newest inflated layout.
	 */
	public static View mView = null;
	/**
	 * Reset to 0 before each pair of list loads and incremented by messages 5 and 6; e.g. 0 → 1
	 * after newest, → 2 after recommended, and only at 2 does the refresh finish and the page
	 * scroll to the top.
	 */
	private static int loadProgress=0;
	WorksPortraitImageView iv_touxiang=null;
	TextView tv_loading_hint;
	private SmartRefreshLayout srl=null;    //下拉刷新
	List<BannerBean> banners = new ArrayList<>();
	private CycleViewPager banner = null;
	private CyclePagerAdapter bannerAdapter = null;
	private RecyclerView rvNewestWorks;
	private NewestWorksAdapter newestWorksAdapter;
	private List<WorksBean> mNewestWorksList = new ArrayList<>();
	private RecommendWorksAdapter recommendAdapter;
	private RecyclerView rvRecommend;
	private List<WorksBean> mRecommendWorksList = new ArrayList<>();
	/**
	 * Written from the load-more and recommend worker threads, not from the UI thread.
	 */
	private int loadPage=0;		//精选作品加载到几页了
	NestedScrollView nsv_root;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_main_home, container, false);
		mThis=this;
		
		srl = mView.findViewById(R.id.srl);//SmartRefreshLayout
    	srl.setEnableLoadMore(true);//开启上拉加载更多
    	srl.setEnableOverScrollDrag(false);//禁用越界拖动
        // A pull-down reloads the ads and both lists; the indicator is closed by messages 5 and 6
        // once loadProgress passes 1, not by this listener.
        srl.setOnRefreshListener((RefreshLayout refreshlayout) ->{
		        getAdsData();	//从服务器读广告数据
		        initData();	//从服务器读作品数据
		    }
        );
        srl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            	loadMoreData();
            }
        });
    	// srl must already be assigned here because initView starts loader threads whose handler
    	// messages call srl.finishRefresh.
    	initView(mView);
		return mView;
	}

	@SuppressLint("NotifyDataSetChanged")
	private void initView(View rootView) {
		iv_touxiang=rootView.findViewById(R.id.touxiang);
		iv_touxiang.setOnClickListener(new touxiangClick());
		
		nsv_root=rootView.findViewById(R.id.nsv_root);
		tv_loading_hint=rootView.findViewById(R.id.tv_loading_hint);
		// Message 2 runs initData, the same server reload as a pull-down refresh.
		tv_loading_hint.setOnClickListener(v -> msgHandler.sendMessage(msgHandler.obtainMessage(2)));	//点击重试
		
		ImageView iv_qrcode=rootView.findViewById(R.id.iv_qrcode);
		iv_qrcode.setOnClickListener(new qrcodeClick());
		
		LinearLayout ll_more_newest=rootView.findViewById(R.id.ll_more_newest);
		ll_more_newest.setOnClickListener(new moreNewestClick());
		LinearLayout ll_more_recommend=rootView.findViewById(R.id.ll_more_recommend);
		ll_more_recommend.setOnClickListener(new moreRecommendClick());
		LinearLayout ll_find_works=rootView.findViewById(R.id.ll_find_works);
		ll_find_works.setOnClickListener(new findWorksClick());

		rootView.findViewById(R.id.iv_notice).setOnClickListener(new noticeClick());

		getAdsData();	 //从服务器读取广告数据
		
		
		//最新作品列表，点击打开作品详情
		newestWorksAdapter=new NewestWorksAdapter(mThis.getContext(), R.layout.item_newest_works, null);
        newestWorksAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				// The position indexes mNewestWorksList, which is swapped on the UI thread before
				// message 5 shows it, so positions match the displayed rows.
				WorksBean works = mNewestWorksList.get(position);
				WorksUtil.openWorksDetails(works.id,works.aid,works.works,works.imageUrl,works.portraitUrl,works.nickname,works.note,works.modifytime,works.plays,works.praiseCount);
			}
			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
        });
		rvNewestWorks=mView.findViewById(R.id.rv_newest_works);
		rvNewestWorks.setAdapter(newestWorksAdapter);
		rvNewestWorks.addItemDecoration(new HorizontalItemDecoration(mThis.getContext(), 10));
		
		rvRecommend=mView.findViewById(R.id.rv_recommend_works);
        recommendAdapter=new RecommendWorksAdapter(mView.getContext(), null);
        recommendAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				WorksBean works = mRecommendWorksList.get(position);
				WorksUtil.openWorksDetails(works.id,works.aid,works.works,works.imageUrl,works.portraitUrl,works.nickname,works.note,works.modifytime,works.plays,works.praiseCount);
				
			}
			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return true;
			}
        });
        rvRecommend.setAdapter(recommendAdapter);
        
		// After the first creation, later views (e.g. a recreated fragment) skip the preloaded
		// strings and fetch both lists from the server.
		if(isInitLoad) {
			isInitLoad=false;
			welcomeLoadData();
		}else {
			initLoadData();
		}
	}
	
	
	public void useBanner(String ads){
		// This local list shadows the banners field; the click listener below reads this local
		// list, so click positions map to the entries built in this call.
		List<BannerBean> banners = new ArrayList<>();
		//每行以|分成3段：第1段为图片文件名，第3段为跳转地址
		int nLine = 0;
		String[] lines = ads.split("\r\n");
		while (nLine < lines.length) {
			String[] oneApp = lines[nLine].split("\\|");
			if (oneApp.length == 3) {
				BannerBean banner = new BannerBean();
				banner.setApkUrl(oneApp[0]);
				banner.setIcon("https://cdn.example/app/ads/" + oneApp[0]);
				banner.setJump_url(oneApp[2]);
				banner.setJumpType("1");
				banners.add(banner);
			}
			nLine += 1;
		}
		Banner bgBanner = mView.findViewById(R.id.banner);
		bgBanner.addBannerLifecycleObserver(this)
				.setAdapter(new myBannerAdapter(banners))
				.setIndicator(new CircleIndicator(mView.getContext()),false);
		bgBanner.setOnBannerListener(new OnBannerListener() {
			@SuppressLint("NotifyDataSetChanged")
			@Override
			public void OnBannerClick(Object data, int position) {
				System.out.println("==========position:"+position);
				String jumpUrl=banners.get(position).getJump_url();
				if(jumpUrl.length()>0){
					if(jumpUrl.startsWith("works://")){
						String workID = jumpUrl.substring(8);			//使用works://协议打开作品
						if(Util.isAllNum(workID)){			//防止作品ID非数字
							WorksUtil.gotoWorksDetails(Integer.parseInt(workID));
						}
					}else {
						Util.openURL(Ones.activity,jumpUrl);
					}
				}
			}}
		);
		//轮播图缩放效果
		bgBanner.setBannerGalleryEffect(10, 10, 10, 0.8f);
		
	}
	
	
	/**
	 * loadProgress is reset before the two list threads start so that their messages 5 and 6 count
	 * up to 2 for this round.
	 */
	void welcomeLoadData(){		//启动时候的加载数据
		//加载并显示最新作品
		loadProgress=0;
		new welcomeGetNewestWorks().start();
		//加载精选作品
		new welcomeGetRecommendWorks().start();
		//获取通知信息
		new getNoticeThread().start();
	}
	@SuppressLint("NotifyDataSetChanged")
	void initLoadData() {	//从服务器重新加载首页数据
		//加载并显示最新作品
		loadProgress=0;
		new getNewestWorksThread().start();
		new getRecommendWorksThread().start();
		//获取通知信息
		new getNoticeThread().start();
	}
	@SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
	void loadRecommendWorksData() {
		// Hides the failure hint; on failure the loader sends message 7 after 6, so the hint
		// reappears.
		recommendAdapter.setDatasAndNotify(mRecommendWorksList);
		mThis.nsv_root.scrollTo(0,0);
		tv_loading_hint.setVisibility(View.GONE);
	}
	@SuppressLint("NotifyDataSetChanged")
	void loadNewestWorksData() {
		// An empty list hides the whole newest section, header included, and a later non-empty
		// load shows it again.
		if(mNewestWorksList!=null){
			LinearLayout ll=mView.findViewById(R.id.ll_newest);
			//如果没有加载到最新作品，不显示最新作品，也不显示标语“最新作品”
			ll.setVisibility(mNewestWorksList.size()==0?View.GONE:View.VISIBLE);
			//加载并显示最新作品
			newestWorksAdapter.setDatasAndNotify(mNewestWorksList);
		}
	}
	private void getAdsData() {		//获取广告数据
		new getAdsThread().start();
	}
	/**
	 * Only a non-empty reply sends message 4; otherwise the current carousel stays as it is.
	 */
	class getAdsThread extends Thread{
		public void run() {
			String ads=httpRead.readHttp("https://cdn.example/app/ads/ads.txt");		//读取广告信息
			if(ads!=null&&ads.length()>0){
				msgHandler.sendMessage(msgHandler.obtainMessage(4,ads));
			}
		}
	}
	class getNoticeThread extends Thread{
		public void run() {
			// Passes the stored user ID; the result is not handled in this thread.
			noticeUtil.getNoticeList(login_save.getID(mView.getContext()));		//从服务器获取通知信息
		}
	}


	
	/**
	 * Static entry point for other screens and message 2; it does nothing until a fragment view
	 * exists.
	 */
	public static void initData(){
		if(mThis!=null){
			if(mView!=null){
				mThis.initLoadData();
			}
		}
	}

	void loadMoreData(){		//上滑时加载更多的精选作品
		new loadMoreThread().start();
	}
	/**
	 * Fetches the next recommended page and appends it. On failure the pull-up indicator closes as
	 * failed and the page number is rolled back.
	 */
	class loadMoreThread extends Thread{
		public void run() {
			// Page 0 is fetched by the initial load, so the first load-more asks for page 1.
			// getRecommendWorksThread resets loadPage to 0 whenever it replaces the list; a failed
			// load-more takes its page back, so the next pull-up asks for it again.
			loadPage++;
			String paramURL = "http://works.example:8806/homeGetRecommendWorks?page="+loadPage;
			String text = openUrl.getTimeUrlText(paramURL, "utf8", 30);
			if(text.startsWith("错误")) {
				loadPage--;
				Util.toastMsg(text,3000);
				Ones.activity.runOnUiThread(() -> srl.finishLoadMore(false));
			}else {
				Ones.activity.runOnUiThread(new Runnable() {		//在UI线程中把数据加到精选作品中
		            @SuppressLint("NotifyDataSetChanged")
		            @Override
		            public void run() {
		            	List<WorksBean> moreWorks = WorksUtil.getWorksJsonObject(text);
		            	// An empty page marks the list as having no more data, so further pull-ups
		            	// stop asking the server.
		            	if(moreWorks.size()<1) {
		            		srl.setNoMoreData(true);
		            	}else {
		            		// New items go after the existing ones, so earlier positions, and the
		            		// click handler's indexes, stay valid.
		            		for(int i=0;i<moreWorks.size();i++){
		            			mRecommendWorksList.add(moreWorks.get(i));
		            		}
		            		recommendAdapter.setDatasAndNotify(mRecommendWorksList);
							srl.finishLoadMore(true);
		            	}
		            }
				});
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	public static final Handler msgHandler=new Handler(){
		@SuppressLint({"HandlerLeak", "SetTextI18n"})
		public void handleMessage(Message msg){
			if(msg.what==1){
				mThis.srl.finishRefresh();
			}else if(msg.what==2){
				initData();
			}else if(msg.what == 3) { //收到此消息说明 需要显示升级提示给用户
				updateVersion.messageBox(Ones.activity,Ones.updateContent, Ones.mustUpdateVersion);
			}else if(msg.what == 4) { 	//收到此消息说明 需要更新广告列表
				mThis.useBanner((String)msg.obj);
			}else if(msg.what == 5){
				// Messages 5 and 6 both count, whichever comes first; the second one (loadProgress
				// 2) ends the refresh.
				loadProgress+=1;
				mThis.loadNewestWorksData();
				if(loadProgress>1){
					mThis.srl.finishRefresh();
					mThis.nsv_root.scrollTo(0,0);
				} 
			}else if(msg.what == 6){
				loadProgress+=1;
				mThis.loadRecommendWorksData();
				if(loadProgress>1){
					mThis.srl.finishRefresh();
					mThis.nsv_root.scrollTo(0,0);
				} 
			}else if(msg.what == 7){
				mThis.tv_loading_hint.setText("作品加载失败\n点击重试");
				mThis.tv_loading_hint.setVisibility(View.VISIBLE);
			}else if(msg.what == 8){		//收到此消息说明 更换头像
				if(mThis!=null&&mView!=null){
		    		String portraitFile=(String)msg.obj;
		    		// An empty path or a missing file falls back to the default portrait drawable.
		    		if(!portraitFile.equals("")&&MyFileHoop.isExists(portraitFile)) {
		    			Bitmap bitmap =  BitmapFactory.decodeFile(portraitFile);
		    			mThis.iv_touxiang.setImageBitmap(bitmap);
		    		}else{
		    			Bitmap bitmap=BitmapFactory.decodeResource(mView.getResources(),R.drawable.my_headportrait);
		    			mThis.iv_touxiang.setImageBitmap(bitmap);
		    		}
		    	}
			}else if(msg.what == 9){
				// obj must be a Boolean; the icon switches between the two notice drawables.
				boolean hasNotice = (boolean)msg.obj;
				ImageView iv_notice=mView.findViewById(R.id.iv_notice);
				if(hasNotice){
					iv_notice.setImageResource(R.drawable.home_notice1);
                }else{
					iv_notice.setImageResource(R.drawable.home_notice);
                }
			}
		}
	};
	
	/**
	 * Waits for the preloaded newest-works text, polling every 10 ms for at most 1000 tries (about
	 * 10 seconds). If the text never appears, the thread ends without sending any message.
	 */
	class welcomeGetNewestWorks extends Thread{
        public void run(){
        	int n=0;
			while(n<1000){
				if(Ones.homeNewestWorks==null){
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					n+=1;
				}else{
					String text = Ones.homeNewestWorks;
					if(text.startsWith("错误")) {
						Util.toastMsg(text,3000);
						// Message 7 goes first and message 5 still follows, so loadProgress
						// advances and the section shows whatever list it already holds.
						msgHandler.sendMessage(msgHandler.obtainMessage(7));
					}else {
						// The list the click handlers index is swapped on the UI thread, before the
						// message that shows it.
						List<WorksBean> list = WorksUtil.getWorksJsonObject(text);
						msgHandler.post(() -> mNewestWorksList = list);
					}
					msgHandler.sendMessage(msgHandler.obtainMessage(5));
					break;
				}
			}
        }
	}
	/**
	 * Same polling as welcomeGetNewestWorks, for the recommended text.
	 */
	class welcomeGetRecommendWorks extends Thread{
        public void run(){
        	int n=0;
			while(n<1000){
				if(Ones.homeRecommendWorks==null){
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					n+=1;
				}else{
					String text = Ones.homeRecommendWorks;
					if(text.startsWith("错误")) {
						Util.toastMsg(text,3000);
					}else {
						List<WorksBean> list = WorksUtil.getWorksJsonObject(text);
						msgHandler.post(() -> mRecommendWorksList = list);
					}
					// Message 6 hides the hint, so on failure message 7 must follow it to leave
					// the hint visible.
					msgHandler.sendMessage(msgHandler.obtainMessage(6));
					if(text.startsWith("错误")) msgHandler.sendMessage(msgHandler.obtainMessage(7));
					break;
				}
			}
        }
	}

	/**
	 * Fetches page 0 of the newest works. Message 5 is sent even on failure, so the refresh round
	 * still reaches its count of 2.
	 */
	class getNewestWorksThread extends Thread{
        public void run(){
        	String paramURL = "http://works.example:8806/homeGetNewestWorks?page=0";
			String text = openUrl.getTimeUrlText(paramURL, "utf8", 30);
			if(text.startsWith("错误")) {
				Util.toastMsg(text,3000);
			}else {
				List<WorksBean> list = WorksUtil.getWorksJsonObject(text);
				msgHandler.post(() -> mNewestWorksList = list);
			}
			msgHandler.sendMessage(msgHandler.obtainMessage(5));
        }
	}
	class getRecommendWorksThread extends Thread{
        public void run(){
        	// Always page 0, because a refresh replaces the whole recommended list.
        	String paramURL = "http://works.example:8806/homeGetRecommendWorks?page=0";
			String text = openUrl.getTimeUrlText(paramURL, "utf8", 30);
			System.out.println("==========recommend:"+text);
			if(text.startsWith("错误")) {
				Util.toastMsg(text,3000);
				// On failure 6 is still sent (loadProgress advances, the previous list is shown
				// again), then 7 so the failure hint stays shown.
			}else {
				List<WorksBean> list = WorksUtil.getWorksJsonObject(text);
				msgHandler.post(() -> mRecommendWorksList = list);
				loadPage=0;	//列表换成了第0页，翻页重新开始
			}
			msgHandler.sendMessage(msgHandler.obtainMessage(6));
			if(text.startsWith("错误")) msgHandler.sendMessage(msgHandler.obtainMessage(7));
        }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	class qrcodeClick implements OnClickListener{
		@Override
		public void onClick(View v) {
		    ScanQrCode.startQrCode(Ones.activity); 				//开始二维码扫描
		} 
	}
	class touxiangClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// A logged-in user opens the profile page; otherwise the login page opens.
			if(Ones.isLogin) {
				Intent intent1=new Intent(v.getContext(),my_login_msg.class);
			    startActivity(intent1);
			}else {
				Intent intent2=new Intent(v.getContext(),my_login_user.class);
				v.getContext().startActivity(intent2);
			}
		}
	}
	class moreRecommendClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(v.getContext(),more_recommend.class);
		    startActivity(intent);
		}
	}
	class moreNewestClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(v.getContext(),more_newest.class);
		    startActivity(intent);
		}
	}
	class findWorksClick implements OnClickListener{
		@Override
		public void onClick(View v){
			Intent intent=new Intent(v.getContext(),find_works.class);
		    startActivity(intent);
		}
	}
	class noticeClick implements OnClickListener{
		@Override
		public void onClick(View v){
			Intent intent=new Intent(v.getContext(), activity_notice.class);
		    startActivity(intent);
		}
	}

}
