/*
 * Shows flash-sale products for five daily sessions starting at 8, 12, 16, 20 and 24 (midnight)
 * o'clock, each four hours long, one tab per session. Picking a tab through doClick highlights it,
 * lets getTimeLong decide whether the session is upcoming, running or ended, and reloads its first
 * page with initData. getTimeLong sets canEnter and the countHour, countMin and countSec fields,
 * which a one-second Timer counts down on the UI thread. canEnter decides whether tapping a
 * product opens its detail screen; pull-down reloads page 1 and pull-up appends the next page.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshBase;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshListView;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P40Adapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class P40Limit extends BaseActivity {
	/**
	 * Both fields bind the same view id, one as the refreshable wrapper and one as a ListView.
	 */
	@ViewInject(id = R.id.listView)
	PullToRefreshListView list;
	@ViewInject(id = R.id.listView)
	ListView listView;
	private P40Adapter adapter;
	/**
	 * Rows of the selected tab, shared with the adapter; every load except a load-more clears it
	 * first.
	 */
	List<JSONObject> listData = new ArrayList<JSONObject>();
	private int page = 1;
	@ViewInject(id=R.id.timeDesText)
	TextView timeDes;
	@ViewInject(click = "clickOrder", id = R.id.p09_layout_comment)
	RelativeLayout commentlayout;
	@ViewInject(click = "clickOrder", id = R.id.p09_layout_price)
	RelativeLayout pricelayout;
	@ViewInject(click = "clickOrder", id = R.id.p09_layout_sale)
	RelativeLayout salelayout;
	@ViewInject(click = "clickOrder", id = R.id.p09_layout_new)
	RelativeLayout newlayout;
	@ViewInject(click = "clickOrder", id = R.id.p09_layout_last)
	RelativeLayout lastlayout;
	@ViewInject(click = "clickOrder", id = R.id.p09_comment)
	TextView commentTv;
	@ViewInject(id = R.id.p09_bottom_comment)
	TextView commentLineTv;
	@ViewInject(click = "clickOrder", id = R.id.p09_price)
	TextView priceTv;
	@ViewInject(id = R.id.p09_bottom_price)
	TextView priceLineTv;
	@ViewInject(click = "clickOrder", id = R.id.p09_sale)
	TextView saleTv;
	@ViewInject(id = R.id.p09_bottom_sale)
	TextView saleLineTv;
	@ViewInject(click = "clickOrder", id = R.id.p09_new)
	TextView newTv;
	@ViewInject(id = R.id.p09_bottom_new)
	TextView newLineTv;
	@ViewInject(click = "clickOrder", id = R.id.p09_last)
	TextView lastTv;
	@ViewInject(id = R.id.p09_bottom_last)
	TextView lastLineTv;
	/**
	 * Index of the selected tab into hours; it starts at 0.
	 */
	private int currentOrder = 0;
	/**
	 * Start hour of each session, by tab index. 24 is the session that begins at midnight and is
	 * sent to the server as 0:00.
	 */
	private int[] hours = new int[]{8,12,16,20,24};
	@ViewInject(id=R.id.remainTime)
	TextView  timeText;
	@ViewInject(id=R.id.is_going_txt)
	TextView tvIsGoing;
	/**
	 * True only while the selected session is running, as set by getTimeLong.
	 */
	boolean canEnter ;
	private int countHour ;
	private int countMin ;
	private int countSec ;
	Timer timer = new Timer();  
	 TimerTask task = new TimerTask(){  
		 public void run() {  
			  // The Timer runs the task on its own thread, so each tick is posted to the UI thread
			  // before it touches the counters or views.
			  runOnUiThread(new Runnable() {  
			   @Override  
			   public void run() {  
				   	// A countSec of -1 marks an ended session, so the tick does nothing.
				   	if (countSec >=0) {
				   		// Borrowing works downwards: 01:00:00 becomes 00:59:59 after one tick,
				   		// since seconds and minutes both wrap to 59 and the hour drops by one.
				   		countSec --;
				   		if (countSec <0) {
				   			countSec = 59;
				   			countMin--;
				   		}
				   		if (countMin <0) {
				   			countMin = 59;
				   			countHour--;
				   		}
				   		// Past 00:00:00 the session has reached its start or end, so its state and
				   		// countdown are worked out again; an ended session stops ticking.
				   		if (countHour <0) {
				   			getTimeLong(currentOrder);
				   			if (countSec <0) {
				   				return;
				   			}
				   		}
				   		// Each part is zero-padded to two digits, e.g. 2 h 5 min 9 s shows as
				   		// 02:05:09.
				   		StringBuilder setTime = new StringBuilder();
				   		if (countHour < 10) {
				   			setTime.append("0"+countHour+":");
				   		} else {
				   			setTime.append(countHour+":");
				   		}
				   		if (countMin < 10) {
				   			setTime.append("0"+countMin+":");
				   		} else {
				   			setTime.append(countMin+":");
				   		}
				   		if (countSec < 10) {
				   			setTime.append("0"+countSec);
				   		} else {
				   			setTime.append(countSec);
				   		}
				   		timeText.setText(setTime.toString());
				   	}
			   }  
			  });  
			 }  
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p40_limit);
		initTitle("限时抢购");
		adapter = new P40Adapter(this, listData,canEnter);
		list.setAdapter(adapter);
		
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		// Picks the session containing the current hour. Hours 0–7 fall to the last slot, index 4,
		// which is then the session that began at midnight.
		if (8 <= hour && hour <12 ) {
			doClick(0);
			getTimeLong(0);
		} else if (12 <= hour && hour < 16) {
			doClick(1);
			getTimeLong(1);
		} else if (16<= hour && hour < 20) {
			doClick(2);
			getTimeLong(2);
		} else if (20 <= hour && hour <24) {
			doClick(3);
			getTimeLong(3);
		} else {
			doClick(4);
			getTimeLong(4);
		}
		// Loads the chosen session's first page with the loading dialog shown.
		initData(true, false);
		// Labels are set only for the bottom, pull-up loading layout.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_bottom_label));
		list.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_bottom_label));
		list.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_bottom_label));
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull gestures pass show as false, so they skip the network check and the loading
				// dialog.
				page = 1;
				initData(false, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// page is raised before the request; onFailure lowers it again.
				page++;
				initData(false, true);
			}
		});
		 // First tick after one second, then every second until onDestroy cancels the timer.
		 timer.schedule(task, 1000, 1000);
		 
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position-1 maps the tapped row to its listData entry. Products open with protype
				// 2 only while the session runs; otherwise a toast says it is not this session's
				// sale time.
				if (canEnter) {
					startActivity(P10Detail.class, new String[]{"proId","protype"}, new Object[]{listData.get(position-1).getString("id"),"2"});	
				} else {
					DialogUtil.showToast(P40Limit.this, "现在不是本时段抢购时间哦");
				}
			}
		});
	}
	/**
	 * Each tab's layout and its label map to the same index, so a tap on either selects the tab.
	 */
	public void clickOrder(View view) {
			if (view != null) {
				switch (view.getId()) {
					case R.id.p09_layout_comment:
						doClick(0);
					break;
					case R.id.p09_comment:
						doClick(0);
					break;
					case R.id.p09_layout_price:
						doClick(1);
					break;
					case R.id.p09_price:
						doClick(1);
					break;
					case R.id.p09_layout_sale:
						doClick(2);
					break;
					case R.id.p09_sale:
						doClick(2);
					break;
					case R.id.p09_layout_new:
						doClick(3);
					break;
					case R.id.p09_new:
						doClick(3);
					break;
					case R.id.p09_layout_last:
						doClick(4);
					break;
					case R.id.p09_last:
						doClick(4);
					break;
					default:
					break;
				}
			}
		
	}
	
	/**
	 * Does nothing when i is already the selected tab. Otherwise it grays every tab, marks tab i
	 * red with its underline, stores i in currentOrder, recomputes the countdown and reloads page
	 * 1. The five cases differ only in which label and line they mark.
	 */
	private void doClick(int i) {
		switch (i) {
		case 0:
			if(i!=currentOrder){
				setAllGray();
				commentTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
				commentLineTv.setVisibility(View.VISIBLE);
				currentOrder = i;
				getTimeLong(i);
				initData(true, false);
			} 
			break;
		case 1:
			if(i!=currentOrder){
				setAllGray();
				priceTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
				priceLineTv.setVisibility(View.VISIBLE);
				currentOrder = i;
				getTimeLong(i);
				initData(true, false);
			} 
			break;
		case 2:
			if(i!=currentOrder){
				setAllGray();
				saleTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
				saleLineTv.setVisibility(View.VISIBLE);
				currentOrder = i;
				getTimeLong(i);
				initData(true, false);
			} 
			break;
		case 3:
			if(i!=currentOrder){
				setAllGray();
				newTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
				newLineTv.setVisibility(View.VISIBLE);
				currentOrder = i;
				getTimeLong(i);
				initData(true, false);
			} 
			break;
		case 4:
			if(i!=currentOrder){
				setAllGray();
				lastTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
				lastLineTv.setVisibility(View.VISIBLE);
				currentOrder = i;
				getTimeLong(i);
				initData(true, false);
			} 
			break;
		default:
			break;
		}
	}
	/**
	 * Sets every tab label to gray and hides every underline, so that one tab can then be marked.
	 */
	private void setAllGray() {
		commentTv.setTextColor(getResources().getColor(R.color.main_gray));
		priceTv.setTextColor(getResources().getColor(R.color.main_gray));
		saleTv.setTextColor(getResources().getColor(R.color.main_gray));
		newTv.setTextColor(getResources().getColor(R.color.main_gray));
		lastTv.setTextColor(getResources().getColor(R.color.main_gray));
		commentLineTv.setVisibility(View.GONE);
		priceLineTv.setVisibility(View.GONE);
		saleLineTv.setVisibility(View.GONE);
		newLineTv.setVisibility(View.GONE);
		lastLineTv.setVisibility(View.GONE);
	}
	
	/**
	 * Sets the status texts, canEnter and the countdown fields for session i from the current time
	 * of day.
	 */
	private void getTimeLong(int i) {
		Calendar now = Calendar.getInstance();
        // Both calendars are put on the same fixed date, so only the time of day is compared.
        now.set(1970, 1, 1);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Before the day's first session, the midnight session is the one that began at 0.
        int start = hour < hours[0] && hours[i] == 24 ? 0 : hours[i];
        // A session lasts four hours. Example at 13:20:05: tab 0 (start 8) gives 5 and is ended,
        // while tab 1 (start 12) gives 1 and goes on.
        if (hour-start >=4) {
        	tvIsGoing.setText("已结束");
        	timeDes.setText("本时段抢购已结束");
        	timeText.setText("00:00:00");
        	countSec = -1;
        	canEnter = false;
        } else {
        	tvIsGoing.setText("抢购中");
        	Calendar cal2 = Calendar.getInstance();  
        	cal2.set(1970, 1, 1, start, 0,0);
        	Long sub = now.getTimeInMillis()- cal2.getTimeInMillis();
        	// A negative difference means the session starts later today; e.g. tab 3 at 13:20:05
        	// counts down 06:39:55 to 20:00. For start 24 the lenient Calendar rolls hour 24 over
        	// to midnight of the next day.
        	if (sub<0) {
        		timeDes.setText("距离本场开始");
        		sub = Math.abs(sub);
        		canEnter = false;
        		tvIsGoing.setText("未开始");
        	} else {
        		timeDes.setText("距离本场结束");
        		// For a running session, the count runs to start plus four hours; e.g. tab 1 at
        		// 13:20:05 gives 02:39:55 to 16:00.
        		cal2.set(1970, 1, 1, start+4, 0,0);
        		sub =	cal2.getTimeInMillis() -now.getTimeInMillis();
        		canEnter = true;
        	}
        	calculateTimeBySecByQute(sub);
        }
	}
	
	/**
	 * Splits milliseconds into hours, minutes and seconds for the timer, dropping leftover
	 * milliseconds; a negative value leaves the counters unchanged. The value here is under a day,
	 * so days is 0. For example, 9,595,000 ms gives 2, 39 and 55.
	 */
	private void calculateTimeBySecByQute(long sub) {
		if (sub<0) {
			return;
		}
        int days = (int) (sub / (1000*60*60*24));
        int hours = (int) ((sub - days*(1000*60*60*24))/(1000*60*60));
        int minutes=(int) ((sub-days*(86400000)-hours*(3600000))/(60000));
		int second=(int)((sub-days*(86400000)-hours*(3600000)-minutes*(1000*60))/1000);
		countHour = hours;
		countMin = minutes;
		countSec = second;
	}
	/**
	 * show adds the network check and the loading dialog. isLoadMore keeps page as it is and
	 * appends rows instead of replacing them.
	 */
	private void initData(boolean show, final boolean isLoadMore) {
		if (!isLoadMore)
			page = 1;
		if (show) {
			if (!HttpUtil.isNetworkConnected(this)) {			
				DialogUtil.showToast(this, getString(R.string.common_internet_message));
				return;
			}
			DialogUtil.showLoading(this);
		}
		AjaxParams params = new AjaxParams();
		int paramHour = hours[currentOrder];
		if (paramHour == 24) {
			paramHour = 0;
		}
		params.put("time", paramHour+":00");
		// page is shared by all tabs; any load that is not a load-more starts from page 1.
		params.put("page", page + "");
		params.put("rows", Const.ROWS + "");
		FinalHttp fh = new FinalHttp();
		fh.post(Const.TIMELIMIT_URL, params, new AjaxCallBack<String>(this) {
			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				// Any successful load other than a load-more clears listData first, even when the
				// reply has no rows.
				JSONObject obj = JSON.parseObject(t);
				if (obj != null) {
					if (StringUtil.isYes(obj.getString("success"))) {
						JSONArray productList =obj.getJSONArray("rows"); 
						if (!isLoadMore)
							listData.clear();
						if (productList != null && productList.size() > 0) {
							for (int i = 0; i < productList.size(); i++) {
								JSONObject proObj = productList.getJSONObject(i);
								listData.add(proObj);
							}
						}
						adapter.setData(listData);
						// Every reply path ends the pull animation with onRefreshComplete.
						list.onRefreshComplete();
						// A reply of Const.ROWS or more rows enables pull-up for another page. A shorter
						// reply allows only pull-down refresh.
						if (productList != null && productList.size()>=Const.ROWS) {
							list.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						DialogUtil.showToast(P40Limit.this, obj.getString("message"));
						list.onRefreshComplete();
					}
				} else {
					DialogUtil.showToast(P40Limit.this, getString(R.string.common_jsonnull_message));
					list.onRefreshComplete();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P40Limit.this, getString(R.string.common_jsonnull_message));
				list.onRefreshComplete();
				// A failed pull-up asks for the same page again next time.
				if (isLoadMore)
					page--;
			}
		});
	}
	@Override
	public void onDestroy() {
		// Cancelling stops the countdown task, so it posts no more updates once the activity is
		// gone.
		timer.cancel();
		super.onDestroy();
	}
}
