/*
 * Robolectric tests of the personal centre's lists: addresses with their edit form and area
 * picker, collections, shares and questions. Most open through mine() as u1, drive the screens
 * with touches sent through the window's view root, and check both the rows shown and the
 * Backend's store. Several cut the backend off by rewriting Const.BASE_URL, clearing
 * AppSession.USER_ID or removing the network, to check that a failed load ends its pull and the
 * next pull asks again. tapQueued leaves one reply waiting on the main looper while a second
 * action runs, to check that each reply acts on its own row.
 */
package com.elrera.haguang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrera.backend.Backend;
import com.elrera.frame.AppSession;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.activity.P10Detail;
import com.elrera.haguang.activity.P17Ask;
import com.elrera.haguang.activity.P26MyCollectActivity;
import com.elrera.haguang.activity.P27MyShareActivity;
import com.elrera.haguang.activity.P32AddressManageActivity;
import com.elrera.haguang.activity.P33EditeAddressActivity;
import com.elrera.haguang.activity.P34AdvisoryMessageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

/**
 * Mine: addresses (P32, P33 with the area picker), collections (P26), shares (P27) and questions
 * (P34), opened from the personal centre's rows as u1, against the backend replacement.
 */
public class MineTest extends AppTest {

	/** Opens a row of the personal centre, logged in as u1, and the screen it starts. */
	private static Activity mine(int row, Class<? extends Activity> cls) {
		// Logs in before the app starts, so the personal centre opens as u1.
		loggedIn("u1", "1");
		// The fourth tab is the personal centre.
		Activity p22 = startTab(startApp(), "iHome4");
		click(p22, row);
		// Returns the screen the tapped row started, not the personal centre.
		return next(p22, cls);
	}

	// ---- the jobs

	@Test
	public void addressListPagesOnScroll() {
		// Four addresses added to u1's two make six, more than the first page shows.
		for (int i = 3; i <= 6; i++) {
			Backend.store().add("addresses", "d", address("和平路" + i + "号"));
		}
		Activity p32 = mine(R.id.relativeLayout_shipping_address, P32AddressManageActivity.class);
		awaitText(p32, "建国路88号1单元101");
		assertFalse(texts(p32).contains("和平路6号"));
		// out of reach: a load-more ends and comes again for its page
		String base = Const.BASE_URL;
		// With the backend unreachable the load-more fails, shows its toast and must take its
		// loading footer away.
		Const.BASE_URL = base.replace("/api", "/gone");
		drag(list(p32), 0, -2000);
		BuyTest.awaitToast("初始化数据失败！");
		await(gone(p32, "正在加载…"));
		Const.BASE_URL = base;
		// With the address restored, the next drag asks again for the same page.
		drag(list(p32), 0, -2000);
		await(requests("/getAddressList_if.do", 2));
		// Another drag brings the newly loaded rows into view.
		drag(list(p32), 0, -2000);
		awaitText(p32, "和平路6号");
		// the reload on return empties the list with notice, so it lays out while the reply is out
		Const.BASE_URL = base.replace("/api", "/gone");
		// With the backend unreachable, the reload on resume empties the list and fails.
		back(p32);
		// A drag on the list while the failed reload has left it empty.
		drag(list(p32), 0, 300);
		Const.BASE_URL = base;
		// With the backend back, a second resume reloads the first page.
		back(p32);
		awaitText(p32, "建国路88号1单元101");
	}

	@Test
	public void addressSetAsDefault() {
		Activity p32 = addresses();
		// 体育西路6号 is address d2 in the store.
		row(p32, "体育西路6号").findViewById(R.id.button_setup_default_address).performClick();
		await(shown(row(p32, "体育西路6号"), "默认地址"));
		assertTrue(shows(row(p32, "建国路88号1单元101"), "设为默认"));
		// Setting a default moves the flag: d2 gets "1" and the former default d1 gets "0".
		assertEquals("1", Backend.store().get("addresses", "d2").getString("defaultflag"));
		assertEquals("0", Backend.store().get("addresses", "d1").getString("defaultflag"));
	}

	@Test
	public void addressRowsKeepTheirOwnAddressWhileRepliesArePending() {
		Backend.store().add("addresses", "d", address("和平路3号"));
		Activity p32 = addresses();
		awaitText(p32, "和平路3号");
		// The delete for the first row is sent and its reply left queued, so the default request
		// below goes out while it is pending.
		tapQueued(row(p32, "建国路88号1单元101").findViewById(R.id.imageView_delete));
		row(p32, "和平路3号").findViewById(R.id.button_setup_default_address).performClick();
		// Waits until the queued delete and the default reply have both been applied, each to its
		// own row.
		await(() -> row(p32, "和平路3号") != null && shows(row(p32, "和平路3号"), "默认地址"));
		assertFalse(texts(p32).contains("建国路88号1单元101"));
		// The same again with a delete and a second delete; both rows must go and u1 has no
		// address left.
		tapQueued(row(p32, "体育西路6号").findViewById(R.id.imageView_delete));
		row(p32, "和平路3号").findViewById(R.id.imageView_delete).performClick();
		await(gone(p32, "和平路3号"));
		assertFalse(texts(p32).contains("体育西路6号"));
		assertTrue(Backend.store().rows("addresses", "userid", "u1").isEmpty());
	}

	@Test
	public void addressDeleted() {
		Activity p32 = addresses();
		// Deleting d2 removes its row and its record; d1 stays.
		row(p32, "体育西路6号").findViewById(R.id.imageView_delete).performClick();
		await(gone(p32, "体育西路6号"));
		assertNull(Backend.store().get("addresses", "d2"));
		assertTrue(texts(p32).contains("建国路88号1单元101"));
	}

	@Test
	public void addressPickedForAnOrderGoesBack() {
		Activity p32 = pickFor("o1");
		View row = row(p32, "体育西路6号");
		// The click passes the row view and the position the list gives for it.
		list(p32).performItemClick(row, list(p32).getPositionForView(row), 0);
		await(finished(p32));
		Intent back = shadowOf(p32).getResultIntent();
		// A pick for an order returns result code 100 with the address's detail, city and post
		// code.
		assertEquals(100, shadowOf(p32).getResultCode());
		assertEquals("天河区体育西路6号", back.getStringExtra("tvDetail"));
		assertEquals("广东省广州市", back.getStringExtra("tvCity"));
		assertEquals("510620", back.getStringExtra("tvCode"));
		// The order itself is moved to d2 and its area.
		assertEquals("d2", Backend.store().get("orders", "o1").getString("addr"));
		assertEquals("天河区", Backend.store().get("orders", "o1").getString("area"));
	}

	@Test
	public void addressAddedWithTheAreaPicker() {
		Activity p32 = addresses();
		Activity p33 = form(p32, "李四", "科技园1号");
		Dialog picker = picker(p33);
		// A full area is chosen, then a new province; picking the province again leaves only the
		// province chosen.
		pick(picker, R.id.button_shen, "浙江省");
		pick(picker, R.id.button_city, "杭州市");
		pick(picker, R.id.button_area, "西湖区");
		pick(picker, R.id.button_shen, "广东省");
		// OK shows only 广东省: the city and district picked for the first province are dropped.
		picker.findViewById(R.id.area_ok_layout).performClick();
		assertEquals("广东省", text(p33, R.id.textView_select));
		// Reopening the picker goes on from the province kept, down to city and district.
		picker = picker(p33);
		pick(picker, R.id.button_city, "深圳市");
		pick(picker, R.id.button_area, "南山区");
		picker.findViewById(R.id.area_ok_layout).performClick();
		assertEquals("广东省深圳市南山区", text(p33, R.id.textView_select));
		click(p33, R.id.iv_right);
		await(finished(p33));
		assertEquals("地址增加成功！", ShadowToast.getTextOfLatestToast());
		back(p32);
		awaitText(p32, "科技园1号");
		JSONObject a = Backend.store().rows("addresses", "address", "科技园1号").get(0);
		// The stored record holds u1, the three region codes for the names picked, the typed
		// fields and defaultflag "0".
		assertEquals("u1 440000 440300 440305 李四 13700000000 518000 0", a.getString("userid") + " " + a.getString("proArea") + " "
				+ a.getString("cityArea") + " " + a.getString("area") + " " + a.getString("name") + " " + a.getString("phone") + " "
				+ a.getString("zipCode") + " " + a.getString("defaultflag"));
	}

	@Test
	public void addressEdited() {
		Activity p32 = addresses();
		row(p32, "体育西路6号").findViewById(R.id.imageView_editor).performClick();
		Activity p33 = next(p32, P33EditeAddressActivity.class);
		// The edit form opens filled with the row's area and name.
		assertEquals("广东省广州市天河区", text(p33, R.id.textView_select));
		assertEquals("张小哈", text(p33, R.id.editText_name));
		type(p33, R.id.editText_address, "体育东路1号");
		click(p33, R.id.iv_right);
		await(finished(p33));
		assertEquals("地址编辑成功！", ShadowToast.getTextOfLatestToast());
		back(p32);
		awaitText(p32, "体育东路1号");
		JSONObject a = Backend.store().get("addresses", "d2");
		// Only the street changed; area and post code keep d2's values.
		assertEquals("体育东路1号 440106 510620", a.getString("address") + " " + a.getString("area") + " " + a.getString("zipCode"));
	}

	@Test
	public void collectionsListPagesOnPullUp() {
		// Four more collections make more than one page; p1's row is not on the first page.
		for (String p : new String[] { "p2", "p3", "p4", "p5" }) {
			Backend.store().add("collections", "f", owned("goodsid", p, "goodstype", "1"));
		}
		Activity p26 = mine(R.id.relativeLayout_myfavorites, P26MyCollectActivity.class);
		awaitText(p26, "微单相机套机");
		assertFalse(texts(p26).contains("哈逛手机X 128G"));
		failedPullUps(p26);
		pullUp(p26);
		// After the failed pull-ups, the next pull must send a third list request.
		await(requests("/getCollections_if.do", 3));
		drag(list(p26), 0, -2000);
		awaitText(p26, "哈逛手机X 128G");
		// a row scrolled into a reused view removes its own item
		View row = row(p26, "哈逛手机X 128G");
		// A swipe 300 px to the left reveals the row's delete button.
		drag(row, -300, 0);
		row.findViewById(R.id.ll_delete).performClick();
		await(gone(p26, "哈逛手机X 128G"));
		// Only p1 leaves the store; p5 stays.
		assertNull(collected("p1"));
		assertNotNull(collected("p5"));
	}

	@Test
	public void collectionSwipedAway() {
		// The score set on p6 shows in its row as 4.5.
		Backend.store().get("products", "p6").put("score", 4.5);
		Backend.store().add("collections", "f", owned("goodsid", "p3", "goodstype", "1"));
		Activity p26 = mine(R.id.relativeLayout_myfavorites, P26MyCollectActivity.class);
		awaitText(p26, "蓝牙耳机");
		assertTrue(shows(row(p26, "蓝牙耳机"), "4.5"));
		// two deletes in flight: each reply removes its own row
		drag(row(p26, "轻薄笔记本14"), -300, 0);
		drag(row(p26, "蓝牙耳机"), -300, 0);
		// The first delete's reply is left queued while the second is sent.
		tapQueued(row(p26, "轻薄笔记本14").findViewById(R.id.ll_delete));
		row(p26, "蓝牙耳机").findViewById(R.id.ll_delete).performClick();
		await(gone(p26, "蓝牙耳机"));
		await(gone(p26, "轻薄笔记本14"));
		assertTrue(texts(p26).contains("哈逛手机X 128G"));
		// Of u1's three collections only p1 remains.
		assertEquals(1, Backend.store().rows("collections", "userId", "u1").size());
		assertEquals("p1", Backend.store().rows("collections", "userId", "u1").get(0).getString("goodsid"));
	}

	@Test
	public void collectionOpensDetail() {
		Activity p26 = mine(R.id.relativeLayout_myfavorites, P26MyCollectActivity.class);
		awaitText(p26, "哈逛手机X 128G");
		// A drag of zero distance is a tap on the row.
		drag(row(p26, "哈逛手机X 128G"), 0, 0);
		awaitText(next(p26, P10Detail.class), "1999.00");
	}

	@Test
	public void sharesListPageAndOpen() {
		// Four shares added to u1's, so the last rows need a second page.
		for (String p : new String[] { "p1", "p2", "p4", "p6" }) {
			Backend.store().add("shares", "h", owned("goodsid", p));
		}
		Backend.store().get("products", "p6").put("score", 4.5);
		Activity p27 = mine(R.id.relativeLayout_myshare, P27MyShareActivity.class);
		awaitText(p27, "蓝牙耳机");
		assertTrue(shows(row(p27, "蓝牙耳机"), "4.5"));
		assertFalse(texts(p27).contains("微单相机套机"));
		failedPullUps(p27);
		pullUp(p27);
		awaitText(p27, "微单相机套机");
		// Tapping a row's name opens that product's detail.
		row(p27, "微单相机套机").findViewById(R.id.textView_name).performClick();
		awaitText(next(p27, P10Detail.class), "5299.00");
		// The list stays usable behind the detail: a further drag shows the rows below.
		drag(list(p27), 0, -2000);
		awaitText(p27, "轻薄笔记本14");
	}

	@Test
	public void questionsWithTheirAnswersOrNoneYet() {
		Activity p34 = mine(R.id.relativeLayout_qa, P34AdvisoryMessageActivity.class);
		awaitText(p34, "支持全网通吗？");
		// An answered question shows its answer in its row.
		assertTrue(shows(row(p34, "支持全网通吗？"), "支持全网通5G。"));
		View open = row(p34, "内存可以升级吗？");
		assertTrue(shows(open, "轻薄笔记本14"));
		// An unanswered one shows its product but no reply line.
		assertFalse(shows(open, "回复"));
	}

	@Test
	public void questionDeletedWhileTheOtherStays() {
		loggedIn("u1", "1");
		for (String q : new String[] { "有白色吗？", "包邮吗？" }) {
			// Each question is asked through P17Ask with "proType" as a String and must finish
			// before the next.
			Activity ask = start(P17Ask.class, new Intent().putExtra("proId", "p2").putExtra("proType", "1"));
			type(ask, R.id.p17_edit, q);
			click(ask, R.id.p17_submit);
			await(finished(ask));
		}
		Activity p34 = mine(R.id.relativeLayout_qa, P34AdvisoryMessageActivity.class);
		awaitText(p34, "包邮吗？");
		row(p34, "有白色吗？").findViewById(R.id.button_delete).performClick();
		await(gone(p34, "有白色吗？"));
		assertTrue(texts(p34).contains("包邮吗？"));
		assertTrue(Backend.store().rows("questions", "question", "有白色吗？").isEmpty());
		assertEquals(1, Backend.store().rows("questions", "question", "包邮吗？").size());
	}

	// ---- rules and error paths

	@Test
	public void questionOfAnotherUserIsNotDeleted() {
		Activity p34 = mine(R.id.relativeLayout_qa, P34AdvisoryMessageActivity.class);
		awaitText(p34, "内存可以升级吗？");
		// The question changes owner after the list has loaded, so the delete is asked for but
		// refused.
		Backend.store().get("questions", "q2").put("askuserid", "u2");
		row(p34, "内存可以升级吗？").findViewById(R.id.button_delete).performClick();
		await(requests("/delete_question_if.do", 1));
		// The refusal shows its toast and both the row and the record stay.
		BuyTest.awaitToast("问题不存在");
		assertTrue(texts(p34).contains("内存可以升级吗？"));
		assertNotNull(Backend.store().get("questions", "q2"));
	}

	@Test
	public void addressFormRefusesAnEmptyFieldOrNoArea() {
		Activity p32 = addresses();
		Activity p33 = form(p32, "李四", "科技园1号");
		// No area chosen: saving fails with the incomplete-form toast and the form still closes.
		click(p33, R.id.iv_right);
		await(finished(p33));
		assertEquals("地址增加失败！请把地址填写完整！", ShadowToast.getTextOfLatestToast());

		// An empty name with an area chosen fails the same way.
		p33 = form(p32, "", "科技园1号");
		Dialog picker = picker(p33);
		// The city level is disabled until a province is chosen.
		assertFalse(picker.findViewById(R.id.button_city).isEnabled());
		pick(picker, R.id.button_shen, "浙江省");
		assertTrue(picker.findViewById(R.id.button_city).isEnabled());
		pick(picker, R.id.button_city, "杭州市");
		// This city lists a single district.
		assertEquals(1, ((ListView) picker.findViewById(R.id.list)).getCount());
		pick(picker, R.id.button_area, "西湖区");
		picker.findViewById(R.id.area_ok_layout).performClick();
		assertEquals("浙江省杭州市西湖区", text(p33, R.id.textView_select));
		click(p33, R.id.iv_right);
		await(finished(p33));
		assertEquals("地址增加失败！请把地址填写完整！", ShadowToast.getTextOfLatestToast());
		// Neither failed save added a row: the table still holds three.
		assertEquals(3, Backend.store().t("addresses").size());
	}

	@Test
	public void addressRowPicksOnlyForAnOrderThatExists() {
		Activity p32 = addresses();
		// Without the pick flag a row click sends no request.
		list(p32).performItemClick(row(p32, "体育西路6号"), 2, 0);
		p32 = pickFor("o99");
		// For the order o99, which the store does not hold, one request goes out, the screen stays
		// open and no second request follows.
		list(p32).performItemClick(row(p32, "体育西路6号"), 2, 0);
		await(requests("/orders_change_addr_if.do", 1));
		later(100);
		assertFalse(p32.isFinishing());
		assertEquals(1, Collections.frequency(Backend.requests, "/orders_change_addr_if.do"));
	}

	@Test
	public void addressListPullDownReloadsTheFirstPage() {
		Activity p32 = addresses();
		Backend.store().add("addresses", "d", address("和平路3号"));
		// A 2000 px downward drag pulls down and reloads the first page, taking in the address
		// added after opening.
		drag(list(p32), 0, 2000);
		awaitText(p32, "和平路3号");
		// Rows only: header and footer views are taken off the count, leaving the three addresses.
		assertEquals(3, list(p32).getCount() - list(p32).getHeaderViewsCount() - list(p32).getFooterViewsCount());
	}

	@Test
	public void listsPageUntilAShortPageAndPullDownReloads() {
		Activity p26 = mine(R.id.relativeLayout_myfavorites, P26MyCollectActivity.class);
		awaitText(p26, "蓝牙耳机");
		// u1's first page of collections is already short, so a pull-up sends no request: only the
		// opening load counts.
		pullUp(p26);
		later(100);
		assertEquals(1, Collections.frequency(Backend.requests, "/getCollections_if.do"));
		Backend.store().add("collections", "f", owned("goodsid", "p3", "goodstype", "1"));
		// A pull-down still reloads and shows the collection added since.
		drag(list(p26), 0, 2000);
		awaitText(p26, "轻薄笔记本14");
		assertEquals(3, list(p26).getCount() - list(p26).getHeaderViewsCount());
	}

	@Test
	public void questionsPageAndAnUnansweredOneShowsNoReply() {
		for (int i = 1; i <= 5; i++) {
			// Five answered questions of u1 make a second page.
			JSONObject q = owned("productid", "p2", "goodstype", "1", "question", "问题" + i, "answer", "回答" + i);
			q.put("askuserid", "u1");
			q.put("createtime", 1718000000000L + i);
			// GregorianCalendar months start at 0, so month 5 is June; the local time shows as in
			// the reply text below.
			q.put("answertime", new GregorianCalendar(2024, 5, 11, 14, 5).getTimeInMillis());
			Backend.store().add("questions", "q", q);
		}
		Activity p34 = mine(R.id.relativeLayout_qa, P34AdvisoryMessageActivity.class);
		awaitText(p34, "回复：(2024-06-11 14:05) 回答5");
		ConnectivityManager cm = (ConnectivityManager) p34.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// With no active network the pull-up must end without asking the backend.
		shadowOf(cm).setActiveNetworkInfo(null);
		pullUp(p34);
		await(gone(p34, "正在加载…"));
		shadowOf(cm).setActiveNetworkInfo(on);
		failedPullUps(p34);
		pullUp(p34);
		// The third list request is the pull-up after the network and the backend are back.
		await(requests("/get_questions_if.do", 3));
		// A long drag brings the second page's rows into view.
		drag(list(p34), 0, -3000);
		awaitText(p34, "内存可以升级吗？");
		assertFalse(shows(row(p34, "内存可以升级吗？"), "回复"));
	}

	// ---- helpers

	/** The address list as the personal centre opens it, with u1's two addresses shown. */
	private static Activity addresses() {
		Activity p32 = mine(R.id.relativeLayout_shipping_address, P32AddressManageActivity.class);
		awaitText(p32, "体育西路6号");
		return p32;
	}

	/** The address list as the order confirmation starts it for its orders. */
	private static Activity pickFor(String orderid) {
		loggedIn("u1", "1");
		// The "flag" and "orderid" extras make row clicks pick an address for that order.
		Activity p32 = start(P32AddressManageActivity.class, new Intent().putExtra("flag", true).putExtra("orderid", orderid));
		awaitText(p32, "体育西路6号");
		return p32;
	}

	/** The add screen from the list's add button, filled in but for the area. */
	private static Activity form(Activity p32, String name, String street) {
		// The list's add button opens an empty form.
		click(p32, R.id.iv_right_layout);
		Activity p33 = next(p32, P33EditeAddressActivity.class);
		type(p33, R.id.editText_name, name);
		type(p33, R.id.editText_phone, "13700000000");
		type(p33, R.id.editText_zipcode, "518000");
		type(p33, R.id.editText_address, street);
		return p33;
	}

	/** Taps the area field, which opens the picker. */
	private static Dialog picker(Activity p33) {
		// A drag of zero distance taps the area field, which opens the picker as the latest
		// dialog.
		drag(p33.findViewById(R.id.textView_select), 0, 0);
		return ShadowAlertDialog.getLatestDialog();
	}

	/** Returns to the activity (the one on top has finished). */
	private static void back(Activity activity) {
		// Resuming the list by hand runs its onResume, which reloads it.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		idle();
	}

	/**
	 * A pull-up while the backend is out of reach, then one it refuses (logged out): each ends its
	 * pull, so that the next pull-up asks again for the page they asked for.
	 */
	private static void failedPullUps(Activity a) {
		String base = Const.BASE_URL;
		Const.BASE_URL = base.replace("/api", "/gone");
		pullUp(a);
		Const.BASE_URL = base;
		await(gone(a, "正在加载…"));
		// With USER_ID cleared the backend refuses; it is set back to u1 right after the pull is
		// sent.
		AppSession.USER_ID = "";
		pullUp(a);
		AppSession.USER_ID = "u1";
		await(gone(a, "正在加载…"));
	}

	/** Taps the view and waits, without running it, until its reply is queued on the main looper. */
	private static void tapQueued(View v) {
		// Runs whatever is already queued first, so the wait below sees only what the click
		// causes.
		idle();
		int asked = Backend.requests.size();
		v.performClick();
		long end = System.currentTimeMillis() + 10000;
		try {
			// Waits up to 10 s until the backend has a new request and the main looper has
			// something queued.
			while ((Backend.requests.size() == asked || shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			Thread.sleep(200); // the reply, not some other message, is then on the queue
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Scrolls the list to its end and pulls on. */
	static void pullUp(Activity activity) {
		ListView l = list(activity);
		// Up to five long drags until the last row is laid out and its bottom lies inside the
		// list.
		for (int i = 0; i < 5 && (l.getLastVisiblePosition() < l.getCount() - 1 || l.getChildAt(l.getChildCount() - 1).getBottom() > l.getHeight()); i++) {
			drag(l, 0, -2000);
		}
		// The final 300 px drag pulls past the end, which starts the load-more.
		drag(l, 0, -300);
	}

	private static JSONObject address(String street) {
		// A full address record of u1's in one fixed area, differing only by street.
		return owned("proArea", "440000", "cityArea", "440300", "area", "440305", "address", street, "name", "王五", "zipCode", "518000",
				"phone", "13600000000", "defaultflag", "0");
	}

	/** A record of u1's for the backend's tables. */
	private static JSONObject owned(String... kv) {
		// JSONObject(true) keeps the keys in the order put.
		JSONObject o = new JSONObject(true);
		o.put("userId", "u1");
		// Both spellings are set because tables are looked up by either, as collections by userId
		// and addresses by userid.
		o.put("userid", "u1");
		// kv holds key and value pairs; an odd length makes the last key's value read past the
		// array.
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject collected(String goodsid) {
		for (JSONObject c : Backend.store().rows("collections", "userId", "u1")) {
			if (c.getString("goodsid").equals(goodsid)) {
				return c;
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens one level of the area picker and taps the entry with that name. */
	private static void pick(Dialog picker, int level, final String name) {
		// Each level button fills the picker's one shared list with that level's entries.
		picker.findViewById(level).performClick();
		final ListView list = (ListView) picker.findViewById(R.id.list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until an entry with the name is laid out, since the list is filled after
				// the tap.
				return row(list, name) != null;
			}
		});
		View row = row(list, name);
		list.performItemClick(row, list.getPositionForView(row), 0);
		idle();
	}

	/** The row of the activity's list that shows the text, or null. */
	private static View row(Activity activity, String text) {
		return row(list(activity), text);
	}

	static ListView list(Activity activity) {
		// The first ListView found from the decor view down, depth first.
		return find(activity.getWindow().getDecorView());
	}

	private static ListView find(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		// The loop runs only when v is a ViewGroup; a leaf that is no ListView returns null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** The list's row that shows the text, or null. */
	private static View row(ListView list, String text) {
		// Only rows laid out now are searched, so a row scrolled out of view is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean shows(View v, String text) {
		// A view that is not VISIBLE hides its whole subtree from the search.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A finger put down on the view's middle, moved by (dx, dy) and lifted after a rest; then a
	 * second passes. The events go in through the window's view root, as the input system sends them.
	 */
	private static void drag(View v, float dx, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The view's middle in window coordinates, where the view root expects touches.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(v, t, 0, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves 10 ms apart spread dx and dy in equal steps.
		for (int i = 1; i <= 10; i++) {
			touch(v, t, i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		}
		// A last move at 500 ms at the end point gives the rest, so lifting after it starts no
		// fling.
		touch(v, t, 500, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(v, t, 500, MotionEvent.ACTION_UP, x + dx, y + dy);
		later(1000);
	}

	private static void touch(View v, long down, long after, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, down + after, action, x, y, 0);
		// Marked as a touchscreen event so the view root treats it as pointer input.
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		v.getViewRootImpl().dispatchInputEvent(e);
		idle();
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static Callable<Boolean> shown(final View v, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shows(v, text);
			}
		};
	}

	private static Callable<Boolean> gone(final Activity a, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True as soon as the text is absent, which also holds before it first shows.
				return !texts(a).contains(text);
			}
		};
	}
}
