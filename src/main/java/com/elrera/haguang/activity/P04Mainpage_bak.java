/*
 * Builds a home screen that fetches one JSON payload and fills a rotating banner pager, up to two
 * featured items and a product grid from it, while a once-per-second timer counts down to the next
 * boundary in the hours table. onCreate starts an optional stored-credential login and the page
 * request side by side, primes the countdown with getTimeLong and only then schedules the timer.
 * The response handler setInfo fills urls and adids before initViewpager builds one ImageView per
 * URL, and pagerAdapter reads these three lists by the same index. The countdown fields are
 * written by getTimeLong and by the timer task, both on the UI thread.
 */
package com.elrera.haguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.activity.LoginActivity;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.widget.GridviewInScroll;
import com.elrera.frame.widget.autoViewpager.AutoScrollViewPager;
import com.elrera.frame.widget.viewpagerindicator.CirclePageIndicator;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P04GridAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class P04Mainpage_bak extends BaseActivity {

	@ViewInject(id = R.id.p04_gridView)
	GridviewInScroll gridView;
	@ViewInject(id = R.id.p04_grid_title)
	TextView gridTitle;
	@ViewInject(id = R.id.p04_hot_title)
	TextView hotTitle;
	@ViewInject(id = R.id.p04_hot_img1)
	ImageView hotImg1;
	@ViewInject(id = R.id.p04_hot_img2)
	ImageView hotImg2;
	@ViewInject(id = R.id.p04_hot_txt1)
	TextView hotText1;
	@ViewInject(id = R.id.p04_hot_txt2)
	TextView hotText2;
	@ViewInject(id = R.id.p04_hot_mainLayout)
	LinearLayout hotMainLayout;
	@ViewInject(id = R.id.p04imageLayout1)
	LinearLayout proLayout1;
	@ViewInject(id = R.id.p04imageLayout2)
	LinearLayout proLayout2;
	/**
	 * Ids of the first and second featured items; the click listeners read them when tapped, not
	 * when the listener is made, so they hold whatever setInfo stored last.
	 */
	private String hotId1, hotId2;
	@ViewInject(id = R.id.p04_scrollView)
	ScrollView scrollView;

	private FinalBitmap fb;
	// =======================轮播图区域========================
	private CirclePageIndicator mIndicator;
	private AutoScrollViewPager scrollPager;
	/**
	 * One view per banner, built in initViewpager; pagerAdapter hands out and removes these same
	 * instances instead of inflating new ones.
	 */
	private List<ImageView> imageList = new ArrayList<ImageView>();
	/**
	 * Banner image URLs and ad ids are filled side by side in setInfo, so index i in both lists
	 * refers to the same banner.
	 */
	private List<String> urls = new ArrayList<>();
	private List<String> adids = new ArrayList<>();

	// =======================xml控件区域======================
	@ViewInject(id = R.id.p04_time_hour1)
	TextView tvHour1;
	@ViewInject(id = R.id.p04_time_hour2)
	TextView tvHour2;
	@ViewInject(id = R.id.p04_time_min1)
	TextView tvMin1;
	@ViewInject(id = R.id.p04_time_min2)
	TextView tvMin2;
	@ViewInject(id = R.id.p04_time_sec1)
	TextView tvSec1;
	@ViewInject(id = R.id.p04_time_sec2)
	TextView tvSec2;



	// ===================抢还没时间====================
	private int countHour;
	/**
	 * Together with countHour these hold the remaining countdown; the timer task borrows from
	 * minutes and hours as seconds run out.
	 */
	private int countMin;
	private int countSec;

	/**
	 * Hour-of-day boundaries that end each countdown window; 24 makes the last window end at the
	 * following midnight, because a lenient Calendar rolls hour 24 into the next day.
	 */
	private int[] hours = { 8, 12, 16, 20, 24 };
	@Override
	protected void onResume() {
		// Re-reads AppSession.CUR_PROVINCE on every resume, so the label follows any change made
		// while this screen was hidden.
		scrollView.smoothScrollTo(0, 0);
		p04IvRight.setText(AppSession.CUR_PROVINCE+"[切换]");
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p04_main_page);
		fb = FinalBitmap.create(this);
		// Login and page data are two independent asynchronous requests; neither waits for the
		// other.
		doLogin();
		initData();
		//获取当前的时间
		getTimeLong();
		// 传入任务，一秒后开始，每隔一秒执行一次TimerTask
		timer.schedule(task, 1000, 1000);

	}

	/**
	 * Finds the first boundary in hours above the current hour and sets the countdown to the time
	 * left until it; both calendars are moved to the same fixed date so only the time of day
	 * differs. Because hour is 0 to 23, the 24 entry guarantees a match and setHour never stays 0.
	 * Example: at 13:25:40 the loop stops at 16 and the countdown becomes 2:34:20.
	 */
	private void getTimeLong(){
		Calendar now=Calendar.getInstance();
		now.set(1970, 1, 1);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int setHour=0;
		for(int i=0;i<hours.length;i++){
			if(hour<hours[i]){
				setHour=hours[i];
				break;
			}
		}
		Calendar cal2=Calendar.getInstance();
		cal2.set(1970, 1, 1,setHour,0,0);
		Long sub=cal2.getTimeInMillis()- now.getTimeInMillis();
		calculateTimeBySecByQute(sub); 
	}
	
	 /**
     * 根据毫秒数算出倒计时的时、分、秒
     */
    private void calculateTimeBySecByQute(long time) {

        // A negative span leaves the previous countdown values untouched.
        if (time >= 0) { 
            // Spans from getTimeLong are at most eight hours, so days is 0 there and hour stays
            // within 0 to 23.
            int days = (int) (time / (1000 * 60 * 60 * 24));  
            int hour = (int) ((time - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)); 
            int minute = (int) ((time - days * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60)); 
            // Each unit subtracts the larger ones before dividing; for 9,260,000 ms, hour = 2,
            // minute = (9,260,000 − 7,200,000) / 60,000 = 34, second = 20,000 / 1000 = 20.
            int second = (int) ((time - days * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / (1000));
            countHour = hour;
            countMin = minute;
            countSec = second;
            
        }
    }

	/**
	 * 轮播图
	 */
	private void initViewpager() {
		// Runs after setInfo has filled urls, so the loop below makes exactly one page per banner;
		// the adapter is set before those pages exist and notifyDataSetChanged tells the pager
		// about them.
		scrollPager = (AutoScrollViewPager) findViewById(R.id.timeScroll);
		scrollPager.setAdapter(pagerAdapter);
		// 幻灯片自动滚动时间间隔
		scrollPager.setInterval(5000);
		scrollPager.startAutoScroll();
		for (int i = 0; i < urls.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			imageList.add(iv);
		}
		pagerAdapter.notifyDataSetChanged();

		// 圆点提示
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setCentered(false);
		mIndicator.setStrokeColor(getResources().getColor(R.color.white));
		mIndicator.setFillColor(getResources().getColor(R.color.white));
		mIndicator.setPageColor(getResources().getColor(R.color.transparent));
		mIndicator.setViewPager(scrollPager);

		// 手动点击
		long downTime = SystemClock.uptimeMillis();
		// A synthetic down and up at (100, 200) are fed straight into the pager, imitating one
		// user tap; both come from MotionEvent.obtain.
		final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
				MotionEvent.ACTION_DOWN, 100, 200, 0);
		final MotionEvent upEvent = MotionEvent.obtain(downTime,
				SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 200, 0);
		scrollPager.onTouchEvent(downEvent);
		scrollPager.onTouchEvent(upEvent);
		// Recycled only after both onTouchEvent calls have returned, so the pager never sees a
		// recycled event.
		downEvent.recycle();
		upEvent.recycle();
	}

	/**
	 * The layout and the text view below share the toMesList click handler.
	 */
	@ViewInject(id = R.id.p04_iv_left,click="toMesList")
	LinearLayout p04IvLeftLayout;
	@ViewInject(id = R.id.imageView22,click="toMesList")
	TextView p04IvLeft;
	@ViewInject(id = R.id.p04_iv_right,click="toCityList")
	TextView p04IvRight;
	/**
	 * The province label reflects AppSession.CUR_PROVINCE again when this screen resumes.
	 */
	public void toCityList(View view){
		startActivity(P06CityList.class);
	}
	
	public void toMesList(View view){
		// When requestLogin() returns true the method stops here, so the message screen opens only
		// when it returns false.
		if(requestLogin()){
			return;
		}
		startActivity(P05Message.class);
	}
	@ViewInject(id = R.id.p04_limit_layout,click="toLimit")
	RelativeLayout limitLayout;
	public void toLimit(View view){
		startActivity(P40Limit.class);
	}

	/**
	 * Fetches the whole page in one POST without parameters and passes the JSON to setInfo on a
	 * success flag. Without network it returns before the loading dialog, leaving the page empty.
	 */
	private void initData() {
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this,
					getString(R.string.common_internet_message));
			return;
		}
		DialogUtil.showLoading(this);
		FinalHttp fh = new FinalHttp();
		fh.post(Const.MAIN_URL, new AjaxCallBack<String>(this) {
			@Override
			public void onSuccess(String response) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(response);
				if (obj != null) {
					// Any value other than a yes in "success" shows the server's "message" instead
					// of filling the page.
					if (StringUtil.isYes(obj.getString("success"))) {
						setInfo(obj);
					} else {
						DialogUtil.showToast(P04Mainpage_bak.this,
								obj.getString("message"));

					}
				} else {
					DialogUtil.showToast(P04Mainpage_bak.this,
							getString(R.string.common_jsonnull_message));
				}
			}

			@Override
			public void onFailure(Throwable throwable, int errorNo,
					String strMsg) {
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P04Mainpage_bak.this,
						getString(R.string.common_jsonnull_message));
			}
		});
	}

	/**
	 * 登陆
	 */
	private void doLogin() {
		// Runs only when the "remember" preference is true; otherwise the method does nothing.
		if (PreferencesUtil.getBooleanPreferences(this,
				"remember", false)) {
			if (!HttpUtil.isNetworkConnected(this)) {
				DialogUtil.showToast(this,
						getString(R.string.common_internet_message));
				return;
			}
			DialogUtil.showLoading(this);

			AjaxParams params = new AjaxParams();
			params.put("username", PreferencesUtil.getStringPreferences(this,
					"username"));
			params.put("password", PreferencesUtil.getStringPreferences(this,
					"password"));

			FinalHttp fh = new FinalHttp();
			// Posts the stored username and password.
			fh.post(Const.LOGIN_URL, params, new AjaxCallBack<String>(this) {

				@Override
				public void onSuccess(String response) {
					DialogUtil.dismissLoading();
					JSONObject obj = JSON.parseObject(response);
					if (obj != null) {
						if (StringUtil.isYes(obj.getString("success"))) {
							// On success the user id, type and image URL go into AppSession
							// statics; P05Message later sends that user id.
							AppSession.USER_ID = obj.getString("userId");
							AppSession.USER_TYPE = obj.getString("type");
							AppSession.USER_IMAGEURL = obj.getString("url");
						}
						// The server message is toasted whether the login succeeded or not.
						DialogUtil
								.showToast(P04Mainpage_bak.this, obj.getString("message"));
					} else {
						DialogUtil
								.showToast(P04Mainpage_bak.this,  
										getString(R.string.common_jsonnull_message));
						// Only an unparseable response opens the login screen; a failed network
						// call just toasts.
						startActivity(LoginActivity.class);
					}
				}

				@Override
				public void onFailure(Throwable throwable, int errorNo,
						String strMsg) {
					DialogUtil.dismissLoading();
					DialogUtil.showToast(P04Mainpage_bak.this,
							getString(R.string.common_jsonnull_message));
				}
			});
		}
	}

	/**
	 * Applies the page payload in order: banners, then up to two hot items, then the product grid.
	 * Hot entries past the second are ignored, and a missing or empty hot list hides the whole hot
	 * section and its title.
	 */
	private void setInfo(JSONObject obj) {

		JSONArray bannerList = obj.getJSONArray("bannerList");
		JSONArray hotlist = obj.getJSONArray("hotlist");
		// A missing or empty banner list leaves urls empty, and initViewpager then builds a pager
		// with no pages.
		if (bannerList != null && bannerList.size() > 0) {
			for (int i = 0; i < bannerList.size(); i++) {
				JSONObject imgObj = bannerList.getJSONObject(i);
				String url = imgObj.getString("imageURL");
				urls.add(url);
				adids.add(imgObj.getString("advid"));
			}
		}
		initViewpager();

		if (hotlist != null && hotlist.size() > 0) {
			// With a single entry the second card is hidden and only hotId1 is set.
			if (hotlist.size()==1) {
				proLayout2.setVisibility(View.GONE);
			}
			for (int i = 0; i < hotlist.size(); i++) {
				JSONObject hotObj = hotlist.getJSONObject(i);
				String url = hotObj.getString("hot_imageURl");
				if (i == 0) {
					fb.display(hotImg1, url);
					hotText1.setText(StringUtil.setPoint(hotObj.getString("hot_title"), 19));
					hotId1 = hotObj.getString("hot_id");
					proLayout1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(P04Mainpage_bak.this,
									P10Detail.class);
							intent.putExtra("proId", hotId1);
							startActivity(intent);
						}
					});

				} else if (i == 1) {
					fb.display(hotImg2, url);
					hotText2.setText(StringUtil.setPoint(
							hotObj.getString("hot_title"), 19));
					hotId2 = hotObj.getString("hot_id");
					proLayout2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(P04Mainpage_bak.this,
									P10Detail.class);
							intent.putExtra("proId", hotId2);
							startActivity(intent);
						}
					});

				}
			}
		} else {
			hotTitle.setVisibility(View.GONE);
			hotMainLayout.setVisibility(View.GONE);
		}
		// The grid adapter is set even when productList is missing, with an empty list; only the
		// title is hidden.
		JSONArray productList = obj.getJSONArray("productList");
		List<JSONObject> gridData = new ArrayList<>();
		if (productList != null && productList.size() > 0) {
			for (int j = 0; j < productList.size(); j++) {
				JSONObject proObj = productList.getJSONObject(j);
				gridData.add(proObj);
			}
		} else {
			gridTitle.setVisibility(View.GONE);
		}
		gridView.setAdapter(new P04GridAdapter(this, gridData));
		// Scrolls to the top again after filling, as onResume did before the data arrived.
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Pages are the ImageViews in imageList; getCount, instantiateItem and destroyItem all index
	 * that list, and instantiateItem returns the view itself, which is why isViewFromObject
	 * compares by identity.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = imageList.get(position);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(params);
			// The image and the click target come from urls and adids at the same position; a tap
			// opens P07Detail with that banner's ad id.
			fb.display(iv, urls.get(position));
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(P04Mainpage_bak.this,P07Detail.class);
					intent.putExtra("id", adids.get(position));
					startActivity(intent);
				}
			});
			iv.requestFocus();
			container.addView(iv);
			return iv;
		}
	};

	// =========时间============
	Timer timer = new Timer();

	/**
	 * Runs every second on the timer's own thread and posts the work to the UI thread, where the
	 * TextViews and countdown fields are touched.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() { // UI thread
						@Override
						public void run() {
							// Borrowing: seconds below 0 wrap to 59 and take a minute, minutes
							// below 0 wrap and take an hour, so 1:00:00 ticks to 0:59:59. Hours
							// below 0 end the window, and getTimeLong restarts from the next
							// boundary.
							countSec--;
							if (countSec < 0) {
								countSec = 59;
								countMin--;
							}
							if (countMin < 0) {
								countMin = 59;

								countHour--;
							}
							if (countHour < 0) {

								getTimeLong();
							}

							// Each value fills two single-digit views; below 10 the first shows 0,
							// so 7 becomes "0" "7" and 34 becomes "3" "4".
							if (countHour < 10) {
								tvHour1.setText("0");
								tvHour2.setText(countHour + "");
							} else {
								String hour = String.valueOf(countHour);
								tvHour1.setText(hour.charAt(0) + "");
								tvHour2.setText(hour.charAt(1) + "");
							}
							if (countMin < 10) {
								tvMin1.setText("0");
								tvMin2.setText(countMin + "");
							} else {
								String min = String.valueOf(countMin);
								tvMin1.setText(min.charAt(0) + "");
								tvMin2.setText(min.charAt(1) + "");
							}
							if (countSec < 10) {
								tvSec1.setText("0");
								tvSec2.setText(countSec + "");
							}else{
								String sec=String.valueOf(countSec);
								tvSec1.setText(sec.charAt(0)+"");
								tvSec2.setText(sec.charAt(1)+"");
							}
						}
					});
		}
	};

	@Override
	public void onDestroy() {
		// Cancelling stops further ticks once the activity is gone, so the task no longer posts
		// updates to destroyed views.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
