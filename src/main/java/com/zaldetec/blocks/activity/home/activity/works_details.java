/*
 * Shows one work's details, the author's other works in a horizontal list, and actions to play,
 * like, collect, share and report it. Details come from the launching Intent extras, or from a
 * background fetch by rid when type is 2, on every resume and on pull-to-refresh. A successful
 * fetch fills the views through changeWorks and then starts thread_read for the author's list.
 * Worker threads never touch views directly: they use runOnUiThread or post what 1 to msgHandler,
 * which redraws the list and ends a pending refresh. mRid, mAid and mWorksName describe the work
 * on screen, and the play, share, report, like and collect actions send those values.
 */
package com.zaldetec.blocks.activity.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaeger.library.StatusBarUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zaldetec.banner.imageloader.BmGlideUtils;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.home.NewestWorksAdapter;
import com.zaldetec.blocks.activity.home.WorksBean;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.util.WorksUtil;
import com.zaldetec.view.HorizontalItemDecoration;
import com.zaldetec.view.adapter.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*作品详情:*/
public class works_details extends FragmentActivity {
	private RecyclerView rvNewestWorks;
	/**
	 * Replaced as a whole on the main thread by thread_read; item clicks index into it, so it must
	 * match what the adapter shows.
	 */
	private List<WorksBean> mDeveloperWorksList = new ArrayList<WorksBean>();//展示作品的列表
	private NewestWorksAdapter newestWorksAdapter;
	private int mRid = 0; //当前作品的ID
	private int mAid = 0; //当前作品开发者ID
	private String mWorksName = ""; //当前作品的名称
	private SmartRefreshLayout srl = null;
	/**
	 * True only while a pull-to-refresh is in progress, so msgHandler knows to call finishRefresh.
	 */
	private boolean isRefresh = false;
	private TextView tv_init_tip = null;
	/**
	 * These local flags pick the icons and flip as soon as the user taps, before the server
	 * answers; getPraiseState overwrites both with the server's state.
	 */
	private boolean isPraise = false; //本地点赞标识
	private boolean isCollect = false; //本地收藏标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works_details);
		//刷新
		srl = findViewById(R.id.srl);
		srl.setEnableLoadMore(false);//关闭上拉加载
		srl.setEnableOverScrollDrag(false); //禁止越界拖动
		//setOnRefreshListener是下拉刷新的监听
		srl.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Marks the refresh so a later what-1 message closes the spinner. The chain
				// fetches details first, then the author's list.
				isRefresh = true;
				//获取详细(成功后再取开发者作品)
				getWorksMsgThread thread = new getWorksMsgThread();
				thread.start();
			}
		});

		// Must be looked up before initBundle, because the type-2 path in initBundle makes it
		// visible.
		tv_init_tip = findViewById(R.id.tv_init_tip);

		// initBundle runs before initView because initView loads the author's list only when
		// initBundle has already set mAid above 0.
		initBundle();
		initView();
		initEvent();
		StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);

	}

	/**
	 * 往页面是填充数据，并展示
	 */
	void loadDeveloperWorksData() {
		// Called by msgHandler on the main thread, after thread_read has swapped in the new list.
		newestWorksAdapter.setDatasAndNotify(mDeveloperWorksList);
	}

	/**
	 * Type 2 carries only rid, so the tip is shown and details are fetched, and mAid stays 0 until
	 * that fetch succeeds. Any other type carries every field, and the views are filled directly.
	 */
	private void initBundle() {
		//获取各数据:
		Bundle bundle = getIntent().getExtras();
		mRid = bundle.getInt("rid");
		if (bundle.getInt("type") == 2) {
			tv_init_tip.setVisibility(View.VISIBLE);
			//获取作品详情:
			getWorksMsgThread thread = new getWorksMsgThread();
			thread.start();
			return;
		}
		mAid = bundle.getInt("aid");
		mWorksName = bundle.getString("worksName");
		String worksUrl = bundle.getString("worksUrl");
		String portraitUrl = bundle.getString("portraitUrl");
		String nickName = bundle.getString("nickName");
		String time = bundle.getString("time");
		String note = bundle.getString("note");
		int plays = bundle.getInt("plays");
		int praise = bundle.getInt("praise");
		//赋值:
		ImageView ivWorks = findViewById(R.id.iv_works);
		ImageView ivPic = findViewById(R.id.touxiang);
		//设置用户作品缩略图:
		if (worksUrl != null && worksUrl.length() > 0) {
			BmGlideUtils.displayImage(this, worksUrl, ivWorks);
		}
		//设置用户头像图:
		if (portraitUrl != null && portraitUrl.length() > 0) {
			BmGlideUtils.displayImage(this, portraitUrl, ivPic);
		}
		//设置其它信息:
		TextView tvNickName = findViewById(R.id.tv_nickname);
		tvNickName.setText(nickName);
		TextView tvTime = findViewById(R.id.tv_time);
		tvTime.setText(time);
		TextView tvNote = findViewById(R.id.tv_note);
		// The leading spaces indent the first line of the note.
		tvNote.setText("        " + note);
		TextView tvPlays = findViewById(R.id.tv_plays); //浏览量
		tvPlays.setText("" + plays);
		TextView tvPraise = findViewById(R.id.tv_praise); //点赞数
		tvPraise.setText("" + praise);
		// Like and collect state are not in the extras, so they are fetched separately.
		getPraiseState(); //获取点赞、收藏状态
	}

	//获取点赞、收藏状态:
	void getPraiseState() {
		// The network call runs on a worker thread. It returns silently, leaving the icons
		// unchanged, when nobody is logged in (ID 0 or less) or the server replies with the error
		// prefix.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//获取登录ID:
				int loginId = login_save.getID(works_details.this);
				if (loginId <= 0) {
					return;
				}
				//获取状态:
				String fh = openUrl.getTimeUrlText("http://www.works-portal.example:8806/webGetWorksState?rid=" + mRid + "&uid=" + loginId+"&token="+login_save.getToken(works_details.this), "utf8", 30);
				System.out.println("==========works_details_fh:" + fh);
				if (fh.startsWith("错误")) {
					return;
				}
				int praise = 0;
				int collection = 0;
				//解析状态:
				try {
					JSONObject jsObj = new JSONObject(fh);
					// A missing or null key leaves 0, and a parse failure keeps whatever was read
					// before it, so a missing or unreadable value shows the not-liked or
					// not-collected icon.
					if (!jsObj.isNull("praise")) {
						praise = jsObj.getInt("praise");
					}
					if (!jsObj.isNull("collection")) {
						collection = jsObj.getInt("collection");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//显示:
				int finalPraise = praise;
				int finalCollection = collection;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView ivPraise = findViewById(R.id.iv_praise);
						ImageView ivCollect = findViewById(R.id.iv_collect);
						// Any nonzero value counts as liked; the same rule applies to collection
						// below.
						if (finalPraise == 0) {
							isPraise = false;
							ivPraise.setImageResource(R.drawable.release_works_zan);
						} else {
							isPraise = true;
							ivPraise.setImageResource(R.drawable.release_works_zan2);
						}
						if (finalCollection == 0) {
							isCollect = false;
							ivCollect.setImageResource(R.drawable.works_details_collect);
						} else {
							isCollect = true;
							ivCollect.setImageResource(R.drawable.works_details_collect2);
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * 改变当前作品
	 */
	void changeWorks(WorksBean worksBean) {
		// Runs on the main thread, from an item click or from getWorksMsgThread's UI runnable.
		// Switching mRid, mAid and mWorksName here changes which work every later action targets;
		// the author's list is not reloaded here.
		mRid = worksBean.id;
		mAid = worksBean.aid;
		mWorksName = worksBean.works;
		String worksUrl = worksBean.imageUrl;
		String portraitUrl = worksBean.portraitUrl;
		String nickName = worksBean.nickname;
		String time = worksBean.modifytime;
		String note = worksBean.note;
		int plays = worksBean.plays;
		int praise = worksBean.praiseCount;
		//赋值:
		ImageView ivWorks = findViewById(R.id.iv_works);
		ImageView ivPic = findViewById(R.id.touxiang);
		//设置用户作品缩略图:
		if (worksUrl != null && worksUrl.length() > 0) {
			BmGlideUtils.displayImage(this, worksUrl, ivWorks);
		}
		//设置用户头像图:
		if (portraitUrl != null && portraitUrl.length() > 0) {
			BmGlideUtils.displayImage(this, portraitUrl, ivPic);
		}
		//设置其它信息:
		TextView tvNickName = findViewById(R.id.tv_nickname);
		tvNickName.setText(nickName);
		TextView tvTime = findViewById(R.id.tv_time);
		tvTime.setText(time);
		TextView tvNote = findViewById(R.id.tv_note);
		tvNote.setText("        " + note);
		TextView tvPlays = findViewById(R.id.tv_plays); //浏览量
		tvPlays.setText("" + plays);
		TextView tvPraise = findViewById(R.id.tv_praise); //点赞数
		tvPraise.setText("" + praise);
		// Fetches like and collect state again, because the current flags belong to the previous
		// work.
		getPraiseState(); //获取点赞、收藏状态
	}


	private void initView() {
		// Starts with no data; items arrive later through setDatasAndNotify.
		newestWorksAdapter = new NewestWorksAdapter(this, R.layout.item_newest_works, null);
		// The click position indexes mDeveloperWorksList, which is why that list is only ever
		// replaced on the main thread.
		newestWorksAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				//点击 切换作品
				WorksBean worksBean = mDeveloperWorksList.get(position);
				//改变当前作品
				changeWorks(worksBean);
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		rvNewestWorks = findViewById(R.id.rv_newest_works);
		rvNewestWorks.setAdapter(newestWorksAdapter);
		rvNewestWorks.addItemDecoration(new HorizontalItemDecoration(this, 10));

		//获取更多作品:
		if (mAid > 0) {
			// Only the extras path has mAid set at this point; the type-2 path starts this thread
			// after the details arrive.
			thread_read thread = new thread_read();
			thread.start();
		}
	}

	private void initEvent() {
		//返回关闭:
		ImageView ivBack = findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new quitClick());
		//播放作品:
		ImageView ivPlay = findViewById(R.id.iv_play);
		ivPlay.setOnClickListener(new playClick());
		//点赞/收藏/分享/举报:
		ImageView ivPraise = findViewById(R.id.iv_praise);
		ImageView ivCollect = findViewById(R.id.iv_collect);
		ImageView ivShare = findViewById(R.id.iv_share);
		ImageView ivReport = findViewById(R.id.iv_report);
		ivPraise.setOnClickListener(new praiseClick());
		ivCollect.setOnClickListener(new collectClick());
		ivShare.setOnClickListener(new shareClick());
		ivReport.setOnClickListener(new reportClick());
	}

	@Override
	protected void onResume() {
		super.onResume();
		//刷新数据：
		getWorksMsgThread thread = new getWorksMsgThread();
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	//关闭:
	class quitClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//关闭:
			works_details.this.finish();
		}
	}

	//播放作品:
	class playClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// play_works reads these static fields on its worker thread instead of Intent extras,
			// so they must be set before startActivity.
			play_works.mRid = mRid;
			play_works.mAid = mAid;
			play_works.mWorks = mWorksName;
			System.out.println("=======rid:" + mRid+",aid:"+mAid+",name:"+mWorksName);
			Intent intent1 = new Intent(works_details.this, play_works.class);
			works_details.this.startActivity(intent1);
		}
	}

	//收藏:
	class collectClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//设置本地图标:
			ImageView imageView = findViewById(R.id.iv_collect);
			// The icon and flag flip at once, regardless of login or of the server's reply.
			if (isCollect) {
				imageView.setImageResource(R.drawable.works_details_collect);
				isCollect = false;
			} else {
				imageView.setImageResource(R.drawable.works_details_collect2);
				isCollect = true;
			}
			//设置服务器：
			worksCollect thread = new worksCollect();
			thread.start();
		}

		class worksCollect extends Thread {
			@Override
			public void run() {
				//获取登录ID:
				int loginId = login_save.getID(works_details.this);
				// Without a login only a toast appears, and the icon already toggled stays
				// toggled.
				if (loginId > 0) {
					//获取结果:
					String fh =
							openUrl.getTimeUrlText(
									"http://www.works-portal.example:8806/webWorksCollection?rid=" + mRid + "&uid=" + loginId+"&token="+login_save.getToken(works_details.this),
									"utf8",
									30);
					//显示结果:
					Util.toastMsg(fh, 3000);
				} else {
					Util.toastMsg("请先登录后再收藏作品!", 3000);
				}
			}
		}
	}

	//点赞:
	class praiseClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//设置本地图标:
			final ImageView imageView = findViewById(R.id.iv_praise);
			if (isPraise) {
				imageView.setImageResource(R.drawable.release_works_zan);
				isPraise = false;
			} else {
				imageView.setImageResource(R.drawable.release_works_zan2);
				isPraise = true;
			}
			//设置服务器：
			worksPraise thread = new worksPraise();
			thread.start();
		}

		class worksPraise extends Thread {
			@Override
			public void run() {
				//获取登录ID:
				int loginId = login_save.getID(works_details.this);
				// After the like request, the work is fetched again so the shown count comes from
				// the server. The count changes only when exactly one work is parsed.
				if (loginId > 0) {
					//获取结果:
					String fh =
							openUrl.getTimeUrlText(
									"http://www.works-portal.example:8806/webWorksAddGood?rid=" + mRid + "&uid=" + loginId+"&token="+login_save.getToken(works_details.this),
									"utf8",
									30);
					//获取状态:
					String worksJson = openUrl.getTimeUrlText("http://www.works-portal.example:8806/homeRidGetWorks?rid=" + mRid, "utf8", 30);
					// The reply is parsed on the main thread because the count's TextView is
					// updated in the same runnable.
					works_details.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//解析作品信息:
							List<WorksBean> worksBeans = WorksUtil.getWorksJsonObject(worksJson);
							if (worksBeans.size() == 1) {
								TextView tvPraise = findViewById(R.id.tv_praise); //点赞数
								tvPraise.setText("" + worksBeans.get(0).praiseCount);
							}
						}
					});
					//显示结果:
					Util.toastMsg(fh, 3000);
				} else {
					Util.toastMsg("请先登录后再点赞作品!", 3000);
				}
			}
		}
	}

	//分享:
	class shareClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(works_details.this, works_share.class);
			it.putExtra("rid", mRid);
			works_details.this.startActivity(it);
		}
	}

	//举报:
	class reportClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//判断是否已登录帐号:
			int loginId = login_save.getID(works_details.this);
			// The login is checked here before the report screen opens; sharing needs no login.
			if (loginId > 0) {
				Intent it = new Intent(works_details.this, works_report.class);
				it.putExtra("rid", mRid);
				works_details.this.startActivity(it);
			} else {
				Util.toastMsg("请先登录再举报该作品!", 3000);
			}
		}
	}

	//获取作品信息
	class getWorksMsgThread extends Thread {
		@Override
		public void run() {
			// On an error prefix the message goes into tv_init_tip and what 1 is still posted.
			// That ends a pending refresh and redraws the list with the data it already holds.
			String fh = openUrl.getTimeUrlText("http://www.works-portal.example:8806/homeRidGetWorks?rid=" + mRid, "utf8", 30);
			System.out.println("==========works_details_fh:" + fh);
			if (fh.startsWith("错误")) {
				Util.toastMsg(fh, 3000);
				//界面只能在主线程中修改:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_init_tip.setText(fh);
					}
				});
				msgHandler.sendMessage(msgHandler.obtainMessage(1));
				return;
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//解析作品信息:
						List<WorksBean> worksBeans = WorksUtil.getWorksJsonObject(fh);
						// Exactly one parsed work counts as success; zero or several show the
						// invalid-ID tip instead.
						if (worksBeans.size() == 1) {
							tv_init_tip.setVisibility(View.GONE);
							changeWorks(worksBeans.get(0));
							//获取更多作品:
							thread_read thread = new thread_read();
							thread.start();
						} else {
							tv_init_tip.setText("作品ID错误!");
							msgHandler.sendMessage(msgHandler.obtainMessage(1));
						}
					}
				});
			}
		}
	}

	//获取开发者作品的线程
	private final class thread_read extends Thread {
		@Override
		public void run() {
			//获取开发者作品列表:
			String fh = openUrl.getTimeUrlText(
					"http://www.works-portal.example:8806/homeGetDeveloperWorks?aid=" + mAid,
					"utf8",
					30);
			System.out.println("==========works_details_fh:" + fh);
			if (fh.startsWith("错误")) {
				Util.toastMsg(fh, 3000);
				// On error the list is redrawn unchanged, and a pending refresh still ends.
				msgHandler.sendMessage(msgHandler.obtainMessage(1));
				return;
			} else {
				//解析作品列表(在主线程中换上，点击读的就是显示的列表):
				List<WorksBean> worksList = WorksUtil.getWorksJsonObject(fh);
				// The swap is posted to the main queue before the what-1 message, and both run on
				// the main looper in order, so loadDeveloperWorksData always sees the new list.
				runOnUiThread(() -> mDeveloperWorksList = worksList);
				msgHandler.sendMessage(msgHandler.obtainMessage(1));
			}
		}
	}

	/**
	 * Initialised while the activity is constructed on the main thread, so its messages run there;
	 * it handles only what 1.
	 */
	private final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				loadDeveloperWorksData();
				if (isRefresh) {
					isRefresh = false;
					srl.finishRefresh();
				}
			}
		}
	};

}
