/*
 * Hosts the app's five-tab shell. onCreate registers five activities as tabs of the TabActivity's
 * host, and init wires a custom bottom bar of five layout, icon and label groups that switch tabs
 * by index and recolor themselves through setAllGray. The order in which tabs are added fixes the
 * index each click listener passes to setCurrentTab, so the two must change together. Start-up
 * also sets two preferences when a stored "first" key exists and runs an update check. Back
 * presses use a two-press exit tracked by flog and startTime.
 */
package com.elrera.haguang.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.haguang.R;
import com.elrera.haguang.version.UpdateManager;

public class MainActivity extends TabActivity {

	private TabHost tabhost;
	/**
	 * Each bottom-bar slot n has a layout rn, an icon ivn and a label tvn; all three share one
	 * listener, so a tap anywhere in slot n selects tab n-1.
	 */
	private RelativeLayout r1, r2, r3, r4, r5;
	private ImageButton iv1, iv2, iv3, iv4, iv5;
	private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10;
	/**
	 * Back presses counted since the exit prompt: 0 before the first press, 1 while waiting for a
	 * confirming second press.
	 */
	int flog = 0;
	/**
	 * Time in milliseconds of the press that showed the exit prompt; reset to 0 when that prompt
	 * expires.
	 */
	long startTime = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Tabs are indexed 0 to 4 in the order they are added below.
		tabhost = getTabHost();
		Intent iHome1 = new Intent(this, P04Mainpage.class);
		iHome1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Every tab gets the same indicator text; tabs are selected through the bottom-bar
		// listeners set up in init, not through the indicators.
		tabhost.addTab(tabhost.newTabSpec("iHome1").setIndicator("111", null)
				.setContent(iHome1));
		Intent iHome2 = new Intent(this, P08Category.class);
		tabhost.addTab(tabhost.newTabSpec("iHome2").setIndicator("111", null)
				.setContent(iHome2));
		Intent iHome3 = new Intent(this, P20CartActivity.class);
		iHome3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tabhost.addTab(tabhost.newTabSpec("iHome3").setIndicator("111", null)
				.setContent(iHome3));
		Intent iHome4 = new Intent(this, P22personalCenterActivity.class);
		iHome4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tabhost.addTab(tabhost.newTabSpec("iHome4").setIndicator("111", null)
				.setContent(iHome4));
		Intent iHome5 = new Intent(this, P35MoreActivity.class);
		iHome5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tabhost.addTab(tabhost.newTabSpec("iHome5").setIndicator("111", null)
				.setContent(iHome5));
		// init must run after setContentView, since it looks up the bar views in that layout, and
		// after the tabs exist, since its listeners select them by index.
		init();
		SharedPreferences FIRST = getSharedPreferences("FIRST", MODE_PRIVATE);
		// While the FIRST preferences file holds a "first" key, receive and rebate are set to true
		// on each creation of this activity.
		if (FIRST.contains("first")) {
			PreferencesUtil.setPreferences(this, "receive", true);
			PreferencesUtil.setPreferences(this, "rebate", true);
		}
		// An update check is started on each creation of this activity.
		UpdateManager updateManager = new UpdateManager(this);
		updateManager.checkUpdate();
	}

	@Override
	public void onBackPressed() {

		// Example: a press at t=0 shows the prompt and sets flog to 1. A second press at t=3s ends
		// the activity and the process. A second press at t=7s is past the 5000 ms window, so the
		// state is reset and the recursive call takes the else branch, which prompts again and
		// sets startTime to 7s.
		if (flog == 1) {
			long end = System.currentTimeMillis();
			if (end - startTime > 5 * 1000) {
				flog = 0;
				startTime = 0;
				onBackPressed();
			} else {
				// finish closes this activity before System.exit ends the whole process.
				finish();
				System.exit(0);
			}
		} else {
			DialogUtil.showToast(this, "再按一次返回键退出程序！");
			startTime = System.currentTimeMillis();
			flog++;
		}
	}

	private void init() {
		r1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		r2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		r3 = (RelativeLayout) findViewById(R.id.relativeLayout3);

		r4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
		r5 = (RelativeLayout) findViewById(R.id.relativeLayout5);

		iv1 = (ImageButton) findViewById(R.id.imageButton1);
		iv2 = (ImageButton) findViewById(R.id.imageButton2);
		iv3 = (ImageButton) findViewById(R.id.imageButton3);

		iv4 = (ImageButton) findViewById(R.id.imageButton4);
		iv5 = (ImageButton) findViewById(R.id.imageButton5);
		tv1 = (TextView) findViewById(R.id.tv_ss);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv4 = (TextView) findViewById(R.id.textView4);
		tv5 = (TextView) findViewById(R.id.textView5);
		tv6 = (TextView) findViewById(R.id.textView6);
		tv7 = (TextView) findViewById(R.id.textView7);
		tv8 = (TextView) findViewById(R.id.textView8);
		tv9 = (TextView) findViewById(R.id.textView9);
		tv10 = (TextView) findViewById(R.id.textView10);

		// Each listener switches the tab first, then grays every slot and highlights its own;
		// highlighting before setAllGray would be undone by it.
		OnClickListener click1 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabhost.setCurrentTab(0);
				setAllGray();
				iv1.setImageDrawable(getResources().getDrawable(
						R.drawable.bottom_icon01_hover));
				tv1.setTextColor(getResources().getColor(
						R.color.holo_orange_light));
			}
		};
		OnClickListener click2 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabhost.setCurrentTab(1);
				setAllGray();
				iv2.setImageDrawable(getResources().getDrawable(
						R.drawable.bottom_icon02_hover));
				tv2.setTextColor(getResources().getColor(
						R.color.holo_orange_light));
			}
		};
		OnClickListener click3 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabhost.setCurrentTab(2);
				setAllGray();
				iv3.setImageDrawable(getResources().getDrawable(
						R.drawable.bottom_icon3_hover));
				tv3.setTextColor(getResources().getColor(
						R.color.holo_orange_light));
			}
		};
		OnClickListener click4 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabhost.setCurrentTab(3);
				setAllGray();
				iv4.setImageDrawable(getResources().getDrawable(
						R.drawable.bottom_icon04_hover));
				tv4.setTextColor(getResources().getColor(
						R.color.holo_orange_light));
			}
		};
		OnClickListener click5 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabhost.setCurrentTab(4);
				setAllGray();
				iv5.setImageDrawable(getResources().getDrawable(
						R.drawable.bottom_icon05_hover));
				tv5.setTextColor(getResources().getColor(
						R.color.holo_orange_light));

			}
		};
		// Listeners go on the layout, the icon and the label alike, so a tap that lands on the
		// clickable icon or label still switches the tab instead of stopping at that child.
		r1.setOnClickListener(click1);
		iv1.setOnClickListener(click1);
		tv1.setOnClickListener(click1);
		r2.setOnClickListener(click2);
		iv2.setOnClickListener(click2);
		tv2.setOnClickListener(click2);
		r3.setOnClickListener(click3);
		iv3.setOnClickListener(click3);
		tv3.setOnClickListener(click3);
		r4.setOnClickListener(click4);
		iv4.setOnClickListener(click4);
		tv4.setOnClickListener(click4);
		r5.setOnClickListener(click5);
		iv5.setOnClickListener(click5);
		tv5.setOnClickListener(click5);

	}

	// 设置为灰色
	private void setAllGray() {
		// Restores all five slots to their normal icons and main_gray text, so only the slot
		// highlighted right after this call stands out.
		iv1.setImageDrawable(getResources().getDrawable(
				R.drawable.bottom_icon01));
		tv1.setTextColor(getResources().getColor(R.color.main_gray));
		iv2.setImageDrawable(getResources().getDrawable(
				R.drawable.bottom_icon02));
		tv2.setTextColor(getResources().getColor(R.color.main_gray));
		iv3.setImageDrawable(getResources().getDrawable(
				R.drawable.bottom_icon03));
		tv3.setTextColor(getResources().getColor(R.color.main_gray));
		iv4.setImageDrawable(getResources().getDrawable(
				R.drawable.bottom_icon04));
		tv4.setTextColor(getResources().getColor(R.color.main_gray));
		iv5.setImageDrawable(getResources().getDrawable(
				R.drawable.bottom_icon05));
		tv5.setTextColor(getResources().getColor(R.color.main_gray));
	}

}
