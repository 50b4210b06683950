/*
 * Drives the browsing screens under Robolectric against the in-process Backend and checks both
 * what they show and which requests reach it. Each test starts a tab or screen through the AppTest
 * helpers, taps views, then polls with await until the screen or the Backend store reaches the
 * expected state. Product-list checks read row ids straight from the list's adapter and compare
 * Backend.requests counts to prove a tap sent nothing. Shared statics such as Const.PROLIST_URL
 * and the default time zone are changed inside try blocks and put back in finally.
 */
package com.elrera.haguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrera.backend.Backend;
import com.elrera.frame.AppSession;
import com.elrera.frame.activity.LoginActivity;
import com.elrera.frame.widget.AlphaListView;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.activity.P04Mainpage;
import com.elrera.haguang.activity.P04Mainpage_bak;
import com.elrera.haguang.activity.P05Message;
import com.elrera.haguang.activity.P06CityList;
import com.elrera.haguang.activity.P07Detail;
import com.elrera.haguang.activity.P09Prolist;
import com.elrera.haguang.activity.P10Detail;
import com.elrera.haguang.activity.P40Limit;
import com.elrera.haguang.adapter.P09Adapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Browsing: the home tab and what it opens, the category tab and search, the product list's sorts and paging. */
public class BrowseTest extends AppTest {

	// ---- jobs

	@Test
	public void homeTabShowsTheFeedAndOpensItsScreens() {
		// The feed arrives from a Backend reply, so its text is awaited before anything else on
		// the tab is checked.
		Activity home = startTab(startApp(), "iHome1");
		awaitText(home, "轻薄笔记本14");
		assertTrue(texts(home).contains("配件"));

		((ViewGroup) home.findViewById(R.id.timeScroll)).getChildAt(0).performClick();
		// The first child of timeScroll opens P07Detail; next starts the screen home launched so
		// its body text can be awaited.
		awaitText(next(home, P07Detail.class), "哈逛手机X今日首发，下单即送蓝牙耳机。");

		((ViewGroup) home.findViewById(R.id.p04_gridView2)).getChildAt(0).performClick();
		// opened only inspects the intent, so P10Detail is never created; the first hot-grid item
		// carries proId p1.
		assertEquals("p1", opened(home, P10Detail.class).getStringExtra("proId"));

		((ViewGroup) home.findViewById(R.id.p04_gridView)).getChildAt(1).performClick();
		// The second category cell opens a product list whose rows include the product awaited
		// here.
		awaitText(next(home, P09Prolist.class), "游戏本16");

		click(home, R.id.p04_limit_layout);
		// The return value is unused: opened's class assertion is the whole check.
		opened(home, P40Limit.class);
	}

	/**
	 * Choosing a city finishes P06CityList, and the home tab shows the new city only after a
	 * pause/resume cycle.
	 */
	@Test
	public void cityChosenInTheListShowsOnTheHomeTab() {
		// home() keeps the controller so the same activity can be paused and resumed later.
		ActivityController<P04Mainpage> home = home();
		awaitText(home.get(), "北京市");
		click(home.get(), R.id.p04_iv_right);
		final P06CityList cities = next(home.get(), P06CityList.class);
		// The city list is filled from a reply, so the test waits for all five rows before
		// selecting one.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((AlphaListView) cities.findViewById(R.id.p06_alphaListView)).getListView().getCount() == 5;
			}
		});

		ListView list = ((AlphaListView) cities.findViewById(R.id.p06_alphaListView)).getListView();
		// setSelection brings row 2 on screen and later(20) lets layout run; getChildAt counts
		// only laid-out children, hence the subtraction of the first visible position.
		list.setSelection(2);
		later(20);
		list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, 2);
		assertTrue(cities.isFinishing());
		// Resuming the home screen makes it re-read the chosen city.
		home.pause().resume();
		awaitText(home.get(), "广州市");
	}

	/**
	 * A logged-in user with an unread message sees the red dot; opening messages marks n1 read in
	 * the store, and the dot hides on the next resume.
	 */
	@Test
	public void unreadDotAndMessagesAreReadInTheList() {
		loggedIn("u1", "1");
		ActivityController<P04Mainpage> home = home();
		final View dot = home.get().findViewById(R.id.p04_red_dian);
		await(visibility(dot, View.VISIBLE));

		click(home.get(), R.id.p04_iv_left);
		P05Message messages = next(home.get(), P05Message.class);
		awaitText(messages, "欢迎来到哈逛");
		assertTrue(texts(messages).contains("您的订单o3已送出。"));
		// Marking read is a separate request, so the store's status is polled until it turns to 1.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(Backend.store().get("messages", "n1").getString("status"));
			}
		});

		// Resuming home asks for the unread state again; with n1 read the dot goes GONE.
		home.pause().resume();
		await(visibility(dot, View.GONE));
	}

	@Test
	public void categoryTabAndKeywordSearchOpenTheProductList() {
		Activity category = startTab(startApp(), "iHome2");
		awaitText(category, "相机");
		((ViewGroup) category.findViewById(R.id.p08_gridView)).getChildAt(2).performClick();
		P09Prolist camera = next(category, P09Prolist.class);
		awaitText(camera, "微单相机套机");
		// The third category cell holds only p5.
		assertEquals("p5", ids(camera));

		// The keyword is typed with spaces around it; the three expected matches show the spaces
		// do not stop a match.
		type(category, R.id.p08_search_edit, " 手机 ");
		click(category, R.id.p08_search_btn);
		P09Prolist found = next(category, P09Prolist.class);
		awaitText(found, "手机保护壳");
		assertEquals("p8 p2 p1", ids(found));
	}

	// ---- rules

	/** Comment and sales sort ascending, time descending; price flips on each tap; a tab tapped again sends nothing; a search without matches says so. */
	@Test
	public void productListSortSwitches() {
		Activity category = startTab(startApp(), "iHome2");
		// An empty keyword lists all eight products in the default order.
		P09Prolist list = search(category, "");
		await(rows(list, 8));
		assertEquals("p4 p8 p2 p3 p6 p1 p5 p7", ids(list));
		// The price text and its surrounding layout both act as the price tab; the second tap
		// gives exactly the reverse of the first order.
		assertEquals("p4 p5 p3 p1 p2 p6 p7 p8", sort(list, R.id.p09_price));
		assertEquals("p8 p7 p6 p2 p1 p3 p5 p4", sort(list, R.id.p09_layout_price));
		assertEquals("p4 p5 p3 p1 p2 p8 p6 p7", sort(list, R.id.p09_sale));
		assertEquals("p3 p5 p1 p2 p8 p4 p6 p7", sort(list, R.id.p09_layout_new));
		// Time sort is already active through its layout, so tapping its text must leave the
		// request count unchanged after settle.
		int served = Backend.requests.size();
		click(list, R.id.p09_new);
		settle();
		assertEquals(served, Backend.requests.size());
		// Comment sort brings back the order the list first showed.
		assertEquals("p4 p8 p2 p3 p6 p1 p5 p7", sort(list, R.id.p09_comment));
		// price again starts descending, and its arrow says so
		assertEquals("p4 p5 p3 p1 p2 p6 p7 p8", sort(list, R.id.p09_price));
		assertEquals(R.drawable.p09_jiantou, shadowOf(((ImageView) list.findViewById(R.id.p09_img_price)).getDrawable()).getCreatedFromResId());

		// The search box is still on the category screen; a keyword with no products ends in a
		// toast instead of rows.
		search(category, "没有这种商品");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "没有检索到商品".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Pull-up appends the next page while a page came back full; a short page ends it; pull-down and a sort start again at page 1. */
	@Test
	public void productListPagesOnPullUp() {
		// Twelve more c4 products make three pages' worth: with the ten-row pages seen below, page
		// 1 shows 10 and page 2 the remaining 5.
		for (int i = 0; i < 12; i++) {
			Backend.store().add("products", "x", product("配件" + i, 10 + i));
		}
		// The category id c4 goes in the extra id, so the list opens on that category directly.
		P09Prolist list = start(P09Prolist.class, new Intent(RuntimeEnvironment.getApplication(), P09Prolist.class).putExtra("id", "c4"));
		await(rows(list, 10));
		// a pull-up that fails asks for the same page next time
		String url = Const.PROLIST_URL;
		// Pointing PROLIST_URL at a missing path makes the next page request fail; the static is
		// restored in finally so later tests see the real path.
		Const.PROLIST_URL = url.replace("/api", "/gone");
		try {
			pull(list, -400);
			BuyTest.awaitToast("数据加载失败，请稍后再试");
		} finally {
			Const.PROLIST_URL = url;
		}
		// The retry asks for page 2 again and appends its 5 rows: 10 + 5 = 15.
		pull(list, -400);
		await(rows(list, 15));
		int served = Backend.requests.size();
		// Page 2 came back short (5 of 10), so a further pull-up must send nothing; settle gives
		// any stray request time to arrive.
		pull(list, -400);
		settle();
		assertEquals(served, Backend.requests.size());

		// Pull-down reloads page 1 only, falling back to 10 rows, and a later pull-up appends page
		// 2 again.
		pull(list, 400);
		await(rows(list, 10));
		pull(list, -400);
		await(rows(list, 15));
		// A price sort also restarts at page 1: ten rows, led by p6 p7 p8.
		click(list, R.id.p09_price);
		await(rows(list, 10));
		assertTrue(ids(list).startsWith("p6 p7 p8 "));
	}

	/** The kept first home screen shows its banners and both hot items. */
	@Test
	public void firstHomeScreenShowsBannersAndHotItems() {
		// The screen starts with no intent and fills from asynchronous replies, so the hot item's
		// name is awaited first.
		Activity home = start(P04Mainpage_bak.class, null);
		awaitText(home, "轻薄笔记本14");
		assertTrue(texts(home).contains("哈逛手机X 128G"));
		assertTrue(((ViewGroup) home.findViewById(R.id.timeScroll)).getChildCount() > 0);
	}

	/** A score that is missing or not a whole number shows the full rating. */
	@Test
	public void productRowWithoutAWholeScore() {
		JSONObject p = new JSONObject();
		p.put("id", "p1");
		p.put("name", "哈逛手机X 128G");
		p.put("price", "1999.00");
		p.put("score", "4.5");
		ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// The adapter is built around a single row with no activity, and getView inflates that row
		// against a plain FrameLayout parent.
		View row = new P09Adapter(RuntimeEnvironment.getApplication(), Collections.singletonList(p)).getView(0, null, parent);
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.p09_ratingBar)).getRating(), 0f);
	}

	/** At 00:00:00 the home countdown turns to the next flash-sale slot. */
	@Test
	public void homeCountdownRunsToTheNextSlot() {
		// The tab intent is built under the real zone; only the home screen below starts under the
		// shifted one.
		Intent intent = tabIntent(startApp(), "iHome1");
		TimeZone zone = TimeZone.getDefault();
		// Chooses a zone offset that puts local time two seconds before 16:00. With now at 10:00
		// of the UTC day, offset = (16h − 2s − 10h + 24h) mod 24h = 5:59:58; with now at 20:00 it
		// is 19:59:58, which exceeds half a day and becomes −4:00:02. Either way local time reads
		// 15:59:58.
		long day = 24 * 3600000L, offset = (16 * 3600000L - 2000 - System.currentTimeMillis() % day + day) % day;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "UTC+x"));
		try {
			Activity home = start(P04Mainpage.class, intent);
			TextView h1 = (TextView) home.findViewById(R.id.p04_time_hour1), h2 = (TextView) home.findViewById(R.id.p04_time_hour2);
			// Right after the countdown reaches zero, the hour digits must read 03.
			await(() -> (h1.getText() + "" + h2.getText()).equals("03"));
		} finally {
			// The default zone is process-wide, so it is restored even when the wait fails.
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * A pull-up refused for lack of a login must ask for the same page again once the user is
	 * back.
	 */
	@Test
	public void messagesPullUpAgainForAPageThatWasRefused() {
		loggedIn("u1", "1");
		for (int i = 1; i <= 9; i++) {
			// Map.of is immutable, so it is copied into a HashMap and the wrapped map can still
			// take keys; each message is already read, with a createtime one apart.
			Backend.store().add("messages", "n", new JSONObject(new HashMap<String, Object>(Map.of("userId", "u1", "messageType", "1", "title", "通知" + i,
					"content", "", "createtime", 1718000000000L + i, "status", "1"))));
		}
		P05Message messages = start(P05Message.class, null);
		awaitText(messages, "通知9");
		// Clearing USER_ID makes the next pull-up stop with the login toast.
		AppSession.USER_ID = "";
		MineTest.pullUp(messages);
		BuyTest.awaitToast("请先登录");
		// The user is restored, so the next pull-up requests the page that was refused.
		AppSession.USER_ID = "u1";
		MineTest.pullUp(messages);
		// page 2 holds only n1, which the list marks read as it shows it
		await(() -> "1".equals(Backend.store().get("messages", "n1").getString("status")));
	}

	@Test
	public void messageIconAsksForALogInWhenLoggedOut() {
		// No loggedIn call here, so the message icon leads to LoginActivity with from set to true.
		Activity home = startTab(startApp(), "iHome1");
		click(home, R.id.imageView22);
		assertTrue(opened(home, LoginActivity.class).getBooleanExtra("from", false));
	}

	// ---- helpers

	private static ActivityController<P04Mainpage> home() {
		// setup takes the activity through create, start and resume, and idle then lets the queued
		// work run before the controller is returned.
		ActivityController<P04Mainpage> home = Robolectric.buildActivity(P04Mainpage.class, tabIntent(startApp(), "iHome1")).setup();
		idle();
		return home;
	}

	/**
	 * Types into the category screen's search box, taps search and starts the product list it
	 * opened.
	 */
	private static P09Prolist search(Activity category, String word) {
		type(category, R.id.p08_search_edit, word);
		click(category, R.id.p08_search_btn);
		return next(category, P09Prolist.class);
	}

	/** Taps a sort tab and returns the product ids once the new order has arrived. */
	private static String sort(P09Prolist list, int id) {
		// The wait ends only when the id order differs from before, so this helper suits only taps
		// that change the order.
		final String before = ids(list);
		click(list, id);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !ids(list).equals(before);
			}
		});
		return ids(list);
	}

	private static ListView listView(Activity list) {
		// The listView id names a container; the ListView itself is its first child.
		return (ListView) ((ViewGroup) list.findViewById(R.id.listView)).getChildAt(0);
	}

	/** The ids of the rows the list holds, in order (row 0 is the pull header). */
	private static String ids(Activity list) {
		ListView lv = listView(list);
		StringBuilder out = new StringBuilder();
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			out.append(i > 1 ? " " : "").append(((JSONObject) lv.getAdapter().getItem(i)).getString("id"));
		}
		return out.toString();
	}

	private static Callable<Boolean> rows(final Activity list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The +1 counts the pull header the adapter holds at position 0.
				return listView(list).getAdapter().getCount() == n + 1;
			}
		};
	}

	private static Callable<Boolean> visibility(final View view, final int visibility) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == visibility;
			}
		};
	}

	/** Gives a request that should not have been sent time to arrive. */
	private static void settle() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle();
	}

	/** A finger pulling the list by dy pixels (down when positive) from the end it is at. */
	private static void pull(Activity list, float dy) {
		ListView lv = listView(list);
		// One full-height scroll per row is always enough to reach the end the pull starts from,
		// whatever the list's length.
		for (int i = 0; i < lv.getCount(); i++) {
			lv.scrollListBy(dy < 0 ? lv.getHeight() : -lv.getHeight());
		}
		idle();
		View view = list.findViewById(R.id.listView);
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2;
		// All three events share one timestamp and x = 10; they start at mid-height and move by
		// dy, so the container sees a drag of dy pixels.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
		idle();
	}

	private static JSONObject product(String name, int price) {
		// The true flag asks fastjson for an insertion-ordered JSONObject.
		JSONObject p = new JSONObject(true);
		p.put("type", "c4");
		p.put("name", name);
		p.put("price", price);
		p.put("score", 1);
		p.put("buyNum", 1);
		p.put("createtime", 0L);
		p.put("imgs", new JSONArray().fluentAdd("x"));
		return p;
	}

	/** The intent from last started, checked against cls, without starting it. */
	private static Intent opened(Activity from, Class<?> cls) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the next
		// started screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
