/*
 * Home screen that loads banners, a hot list and a product grid from the server, shows a countdown
 * to the next limited-time slot, and shows a dot when there are new messages. onCreate runs an
 * optional saved-credential login, then the main data request, then starts a one-second countdown
 * timer and a two-minute message poll. setInfo fills the banner lists that the pager adapter and
 * its click handler read by position. Login, onResume and the poll all call initMessage, and
 * initMegFlag stops onResume from repeating a fetch the login has just made.
 */
package com.elrera.haguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.AppSession;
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
import com.elrera.haguang.adapter.P04HotAdapter;
import com.elrera.haguang.utils.Common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class P04Mainpage extends MainPageBaseActivity {

	//首页
	@ViewInject(click = "toCityList", id = R.id.p04_iv_right)
	TextView p04IvRight;
	@ViewInject(click = "toMesList", id = R.id.p04_iv_left)
	LinearLayout p04IvLeftLayout;
	@ViewInject(click = "toMesList", id = R.id.imageView22)
	ImageView p04IvLeft;
	@ViewInject(click = "toCityList", id = R.id.city_down)
	ImageView city_down;
	@ViewInject(id = R.id.p04_red_dian)
	ImageView red_dian;
	@ViewInject(id = R.id.p04_scrollView)
	ScrollView scrollView;
	@ViewInject(id = R.id.p04_hot_title)
	TextView hotTitle;
	@ViewInject(id = R.id.p04_grid_title)
	TextView gridTitle;
	@ViewInject(id = R.id.p04_hot_mainLayout)
	LinearLayout hotMainLayout;
	@ViewInject(id = R.id.p04_gridView)
	GridviewInScroll gridView;
	@ViewInject(id = R.id.p04_gridView2)
	GridviewInScroll hotGrid;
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
	@ViewInject(click = "toLimit", id = R.id.p04_limit_layout)
	RelativeLayout limitLayout;
	/**
	 * Banner state: urls, adids and imageList are matched by index, so entry i of each belongs to
	 * the same banner page.
	 */
	private CirclePageIndicator mIndicator;
	private List<ImageView> imageList = new ArrayList<ImageView>();
	private List<String> urls = new ArrayList<String>();
	private List<String> adids = new ArrayList<String>();
	private AutoScrollViewPager scrollPager;
	private FinalBitmap fb;
	/**
	 * Remaining hours, minutes and seconds to the next slot boundary; getTimeLong sets them and
	 * the timer task counts them down.
	 */
	private int countHour;
	private int countMin;
	private int countSec;
	/**
	 * Slot boundaries in hours of the day; the countdown targets the first one later than the
	 * current hour, and 24 covers 20:00–23:59.
	 */
	private int[] hours = { 8, 12, 16, 20, 24 };
	@Override
	protected void onResume() {
		// Each call starts a new background thread that checks once a second until
		// AppSession.CUR_PROVINCE is non-empty, then sets the city label on the UI thread.
		scrollView.smoothScrollTo(0, 0);
		new Thread(){

			@Override
			public void run() {
				while (AppSession.CUR_PROVINCE.equals("")) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						p04IvRight.setText(AppSession.CUR_PROVINCE);
					}
				});
			}
			
		}.start();
		// If doLogin has just called initMessage, this resume skips the fetch once and clears the
		// flag; otherwise the message dot is refreshed.
		if(!initMegFlag){
			initMessage();
		}else{
			initMegFlag = false;
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p04_main_page_2);
		fb = FinalBitmap.create(P04Mainpage.this);
		// getTimeLong must run before the timer starts so the first tick counts down from real
		// values rather than zeros.
		doLogin();
		initData();
		getTimeLong();
		timer.schedule(task, 1000, 1000);
		// The first message poll runs after two minutes and repeats every two minutes; each run
		// moves to the UI thread because it touches views.
		msgTimer.schedule(msgTask, 120000, 120000);
	}

	/**
	 * Both calendars are moved to the same fixed date with the current time of day, so the
	 * difference depends only on the time of day. For example, at 13:45:30 the hour is 13 and the
	 * target is 16, so 16:00:00 minus 13:45:30 gives 2h 14m 30s. At 21:10, setHour is 24, which
	 * the lenient Calendar rolls to midnight of the next day, giving 2h 50m. Millisecond fields
	 * are left alone in both calendars, so they cancel out.
	 */
	private void getTimeLong() {
		Calendar cal1 = Calendar.getInstance();
		cal1.set(1970, 1, 1);

		Long time1 = cal1.getTimeInMillis();

		int hour = cal1.get(Calendar.HOUR_OF_DAY);
		int setHour = 0;
		for (int i = 0; i < hours.length; i++) {
			if (hour < hours[i]) {
				setHour = hours[i];
				break;
			}
		}

		Calendar cal2 = Calendar.getInstance();
		cal2.set(1970, 1, 1, setHour, 0, 0);

		Long time2 = cal2.getTimeInMillis();
		Long subTime = time2 - time1;

		calculateTimeBySecByQute(subTime);
	}

	/**
	 * Splits a millisecond span into days, hours, minutes and seconds by successive division, and
	 * keeps the last three. For example, 8,070,000 ms gives 0 days, 2 h (7,200,000), 14 min
	 * (840,000) and 30 s. A negative span leaves the counts unchanged.
	 */
	private void calculateTimeBySecByQute(long time) {
		if (time >= 0) {
			int day = (int) (time / (24 * 60 * 60 * 1000));
			int hour = (int) ((time - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000));
			int minute = (int) ((time - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000) / (60 * 1000));
			int second = (int) ((time - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000);

			countHour = hour;
			countMin = minute;
			countSec = second;
		}
	}

	Timer timer = new Timer();
	Timer msgTimer = new Timer();
	/**
	 * Set by a successful saved-credential login so the next onResume does not request messages a
	 * second time.
	 */
	private boolean initMegFlag = false;

	/**
	 * Runs every second on the UI thread. Seconds borrow from minutes and minutes from hours, so
	 * 2:00:00 becomes 1:59:59. When the hours go below zero the slot has ended, and getTimeLong
	 * recalculates the time to the next boundary before the display is drawn.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {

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

					// Each value is shown as two single-digit TextViews, with a leading "0" for
					// values under ten; for example, 7 becomes "0" and "7", and 14 becomes "1" and
					// "4".
					if (countHour < 10) {
						tvHour1.setText("0");
						tvHour2.setText(countHour + "");
					} else {
						String s = String.valueOf(countHour);
						tvHour1.setText(s.charAt(0) + "");
						tvHour2.setText(s.charAt(1) + "");
					}

					if (countMin < 10) {
						tvMin1.setText("0");
						tvMin2.setText(countMin + "");
					} else {
						String s = String.valueOf(countMin);
						tvMin1.setText(s.charAt(0) + "");
						tvMin2.setText(s.charAt(1) + "");
					}

					if (countSec < 10) {
						tvSec1.setText("0");
						tvSec2.setText(countSec + "");
					} else {
						String s = String.valueOf(countSec);
						tvSec1.setText(s.charAt(0) + "");
						tvSec2.setText(s.charAt(1) + "");
					}

				}
			});
		}
	};
	
	TimerTask msgTask = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initMessage();
				}
			});
		}
	};

	/**
	 * Builds one ImageView per banner URL already collected in urls, then tells the adapter the
	 * count has changed. It also sends the pager a synthetic tap (down then up at 100,200) and
	 * recycles both events afterwards. With no banners the pager is empty, but the indicator is
	 * still attached.
	 */
	private void initViewpager() {
		scrollPager = (AutoScrollViewPager) findViewById(R.id.timeScroll);
		scrollPager.setAdapter(pagerAdapter);
		scrollPager.setInterval(5000);
		scrollPager.startAutoScroll();
		for (int i = 0; i < urls.size(); i++) {
			ImageView iv = new ImageView(P04Mainpage.this);
			iv.setScaleType(ScaleType.FIT_XY);
			imageList.add(iv);

		}
		pagerAdapter.notifyDataSetChanged();
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setCentered(false);
		mIndicator.setStrokeColor(getResources().getColor(R.color.white));
		mIndicator.setFillColor(getResources().getColor(R.color.white));
		mIndicator.setPageColor(getResources().getColor(R.color.transparent));
		mIndicator.setViewPager(scrollPager);
		long downTime = SystemClock.uptimeMillis();
		MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
				MotionEvent.ACTION_DOWN, 100f, 200f, 0);
		MotionEvent upEvent = MotionEvent.obtain(downTime,
				SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100f, 200f,
				0);
		scrollPager.onTouchEvent(downEvent);
		scrollPager.onTouchEvent(upEvent);
		downEvent.recycle();
		upEvent.recycle();
	}

	/**
	 * Pages are the ImageViews held in imageList, not new views, so instantiateItem and
	 * destroyItem only add the stored view to the container and remove it.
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
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = imageList.get(position);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(params);
			// The image loads into the reused view from the URL at the same index, and a click
			// opens the detail screen with the advid at that index.
			fb.display(iv, urls.get(position));
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(P04Mainpage.this,
							P07Detail.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", adids.get(position));
					startActivity(intent);
					Common.setTransition(P04Mainpage.this);
				}
			});
			iv.requestFocus();
			container.addView(iv);
			return iv;
		}

	};

	/**
	 * 打开城市列表
	 * 
	 * @param view
	 */
	public void toCityList(View view) {
		startActivity(P06CityList.class);
	}

	/**
	 * 打开消息列表
	 * 
	 * @param view
	 */
	public void toMesList(View view) {
		// requestLogin returning true stops navigation; the message list opens only when it
		// returns false.
		if (requestLogin()) {
			return;
		}
		startActivity(P05Message.class);
	}
	/**
	 * 打开限时里面
	 * 
	 * @param view
	 */
	public void toLimit(View view) {
		startActivity(P40Limit.class);
	}

	/**
	 * Without a network the method shows a toast and returns, so no banners, lists or grid are
	 * filled for this screen instance. On success, the response is handed to setInfo only when its
	 * success field passes StringUtil.isYes; otherwise its message is shown.
	 */
	private void initData() {
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(this, getString(R.string.common_internet_message));
			return;
		}
		DialogUtil.showLoading(this);
		FinalHttp fh = new FinalHttp();
		fh.post(Const.MAIN_URL, new AjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(t);
				if (obj != null) {
					if (StringUtil.isYes(obj.getString("success"))) {
						setInfo(obj);
					} else {
						DialogUtil.showToast(P04Mainpage.this,
								obj.getString("message"));
					}
				} else {
					DialogUtil.showToast(P04Mainpage.this,
							getString(R.string.common_jsonnull_message));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P04Mainpage.this,
						getString(R.string.common_jsonnull_message));
			}
		});
	}

	/**
	 * Posts the current AppSession.USER_ID. The red dot is shown only when a successful response
	 * has message "1"; any other message hides it.
	 */
	private void initMessage() {
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		FinalHttp fh = new FinalHttp();
		fh.post(Const.MESSAGE_SHOW_URL, params, new AjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				JSONObject obj = JSON.parseObject(t);
				if (obj != null) {
					if (StringUtil.isYes(obj.getString("success"))) {
						if(obj.getString("message").equals("1")){
							red_dian.setVisibility(View.VISIBLE);
						}else{
							red_dian.setVisibility(View.GONE);
						}
					} else {
						DialogUtil.showToast(P04Mainpage.this,
								obj.getString("message"));
					}
				} else {
					DialogUtil.showToast(P04Mainpage.this,
							getString(R.string.common_jsonnull_message));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.showToast(P04Mainpage.this,
						getString(R.string.common_jsonnull_message));
			}
		});
	}
	/**
	 * Runs only when the "remember" preference is true, re-logging in with the stored username and
	 * password. On success it stores the user id, type and image URL in AppSession, then fetches
	 * messages. A response with a false success field does nothing. A response that cannot be
	 * parsed shows a toast and opens LoginActivity.
	 */
	private void doLogin() {
		if (PreferencesUtil.getBooleanPreferences(this, "remember", false)) {
			if (!HttpUtil.isNetworkConnected(P04Mainpage.this)) {
				DialogUtil.showToast(P04Mainpage.this,
						getString(R.string.common_internet_message));
				return;
			}
			DialogUtil.showLoading(P04Mainpage.this);
			AjaxParams params = new AjaxParams();
			params.put("username",
					PreferencesUtil.getStringPreferences(P04Mainpage.this,
							"username"));
			params.put("password",
					PreferencesUtil.getStringPreferences(P04Mainpage.this,
							"password"));
			params.put("cid", Const.CLient_ID);
			FinalHttp fh = new FinalHttp();
			fh.post(Const.LOGIN_URL, params, new AjaxCallBack<String>(
					P04Mainpage.this) {

				@Override
				public void onSuccess(String t) {
					DialogUtil.dismissLoading();
					JSONObject obj = JSON.parseObject(t);
					if (obj != null) {
						if (StringUtil.isYes(obj.getString("success"))) {
							AppSession.USER_ID = obj.getString("userId");
							AppSession.USER_TYPE = obj.getString("type");
							AppSession.USER_IMAGEURL = obj.getString("url");
							initMessage();
							initMegFlag = true;
						}
					} else {
						DialogUtil.showToast(P04Mainpage.this,
								getString(R.string.common_jsonnull_message));
						startActivity(LoginActivity.class);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					DialogUtil.dismissLoading();
					DialogUtil.showToast(P04Mainpage.this,
							getString(R.string.common_jsonnull_message));
				}
			});
		}
	}

	/**
	 * Appends each banner's imageURL and advid in order, so urls and adids stay parallel, then
	 * builds the pager. An empty or missing hotlist hides its title and container; an empty
	 * productList hides only the grid title. Both grids still get adapters, empty ones in those
	 * cases.
	 */
	private void setInfo(JSONObject obj) {
		JSONArray bannerList = obj.getJSONArray("bannerList");
		JSONArray hotlist = obj.getJSONArray("hotlist");
		JSONArray productList = obj.getJSONArray("productList");
		if (bannerList != null && bannerList.size() > 0) {
			for (int i = 0; i < bannerList.size(); i++) {
				JSONObject imgObj = bannerList.getJSONObject(i);
				String url = imgObj.getString("imageURL");
				urls.add(url);
				adids.add(imgObj.getString("advid"));
			}
		}
		initViewpager();
		List<JSONObject> hotGridData = new ArrayList<JSONObject>();
		if (hotlist != null && hotlist.size() > 0) {
			for (int i = 0; i < hotlist.size(); i++) {
				JSONObject proObj = hotlist.getJSONObject(i);
				hotGridData.add(proObj);
			}
		} else {
			hotTitle.setVisibility(View.GONE);
			hotMainLayout.setVisibility(View.GONE);
		}
		hotGrid.setAdapter(new P04HotAdapter(this, hotGridData));
		List<JSONObject> gridData = new ArrayList<JSONObject>();
		if (productList != null && productList.size() > 0) {
			for (int i = 0; i < productList.size(); i++) {
				JSONObject proObj = productList.getJSONObject(i);
				gridData.add(proObj);
			}
		} else {
			gridTitle.setVisibility(View.GONE);
		}
		gridView.setAdapter(new P04GridAdapter(this, gridData));
		// Scrolls back to the top, since filling the grids can move the scroll position.
		scrollView.smoothScrollTo(0, 0);
	}
	@Override
	public void onDestroy() {
		// Cancelling both timers stops the countdown and message tasks from updating this
		// activity's views after it is destroyed.
		if(timer!=null){timer.cancel();}
		if(msgTimer!=null){msgTimer.cancel();}
		super.onDestroy();
	}
}
