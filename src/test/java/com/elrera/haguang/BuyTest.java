/*
 * Drives buy-now and add-to-cart, the cart tab, order confirmation with its address, invoice and
 * cancel steps, and the pay sheet under Robolectric against the in-process Backend. Each test logs
 * in, seeds store rows (carts through cart), starts screens with start or open, taps, then checks
 * the screen text, the store's rows and Backend.requests. The package-visible static helpers are
 * also used by other tests. views lays the whole window out at 480×4000 so every list row exists
 * before ids or text are read, and has calls it before reading texts.
 */
package com.elrera.haguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrera.backend.Backend;
import com.elrera.frame.activity.LoginActivity;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.activity.MainActivity;
import com.elrera.haguang.activity.P11_14BuyActivity;
import com.elrera.haguang.activity.P12_21Order;
import com.elrera.haguang.activity.P13Activity;
import com.elrera.haguang.activity.P20CartActivity;
import com.elrera.haguang.activity.P32AddressManageActivity;
import com.elrera.haguang.bean.Fapiao;
import com.elrera.haguang.bean.P10Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import demo.PayDemoActivity;

/** Buying: buy now / add to cart (P11), the cart tab (P20), the order confirmation (P12) with P32, P13 and the pay sheet. */
public class BuyTest extends AppTest {

	// ---- the jobs

	@Test
	public void buyNowWithAQuantityAndWarrantyOpensTheOrder() {
		loggedIn("u1", "1");
		// buyIntent copies p1's stored fields into the extras, and the true flag selects buy-now.
		P11_14BuyActivity buy = start(P11_14BuyActivity.class, buyIntent("p1", true));
		// One plus tap makes the quantity 2; with the one-year warranty chosen, the total is 4196,
		// which is 198 over 2 × 1999.
		click(buy, R.id.p11_add_btn);
		click(buy, R.id.p11_yanbao1_layout);
		assertEquals("4196", text(buy, R.id.p11_allprice));
		click(buy, R.id.p11_submit);
		// open waits for the started intent and builds P12 from it, so the order screen is real.
		P12_21Order order = open(buy, P12_21Order.class).get();
		has(order, "张小哈", "朝阳区建国路88号1单元101", "哈逛手机X 128G", "4196", "待付款");
		JSONObject o = newest("u1");
		// The newest order for u1 must hold goods p1, amount 2, a one-year extension, price 4196
		// and status 0, which matches the unpaid label checked above.
		assertEquals("[p1, 2, 1, 4196, 0]", Arrays.asList(o.getJSONArray("goods").get(0), o.get("amount"), o.get("extendYear"),
				o.getBigDecimal("price").intValue(), o.get("orderstatus")).toString());
	}

	@Test
	public void addToCartAddsTheProduct() {
		loggedIn("u1", "1");
		P11_14BuyActivity buy = start(P11_14BuyActivity.class, buyIntent("p2", false));
		// With isBuyNow false the submit button offers adding to the cart.
		has(buy, "加入购物车");
		click(buy, R.id.p11_add_btn);
		click(buy, R.id.p11_submit);
		// Adding to the cart closes the screen instead of opening an order.
		awaitFinish(buy);
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		JSONObject c = Backend.store().rows("carts", "userId", "u1").get(0);
		assertEquals("p2 2", c.getString("goodsid") + " " + c.get("amount"));
	}

	@Test
	public void cartSelectsChangesDeletesAndChecksOut() {
		loggedIn("u2", "2");
		// u2's cart gets a package (k1, ordertype 3) and a phone; the rebate preference makes the
		// rebate total show.
		String pack = cart("u2", "k1", 3, 1), phone = cart("u2", "p2", 1, 1);
		PreferencesUtil.setPreferences(RuntimeEnvironment.getApplication(), "rebate", true);
		P20CartActivity cart = start(P20CartActivity.class, null);
		awaitRows(cart, R.id.checkbox, 2);
		has(cart, "套餐", "哈逛手机X 128G", "蓝牙耳机", "哈逛手机Lite 64G");
		click(cart, R.id.checkBox_all);
		// Both rows selected: 3098 total and 75 rebate, so the package row accounts for 2099 and
		// 55.
		has(cart, "总价:￥3098.0", "返利:￥75.0");
		// Unchecking row 1, the package, leaves the phone alone: 3098 − 2099 = 999, rebate 75 − 55
		// = 20, and select-all clears.
		views(cart, R.id.checkbox).get(1).performClick();
		has(cart, "总价:￥999.0", "返利:￥20.0");
		CheckBox all = cart.findViewById(R.id.checkBox_all);
		assertFalse(all.isChecked());
		views(cart, R.id.checkbox).get(1).performClick();
		has(cart, "总价:￥3098.0", "返利:￥75.0");
		// Checking the package again makes every row selected, so select-all turns back on.
		assertTrue(all.isChecked());
		views(cart, R.id.checkbox).get(1).performClick();
		has(cart, "总价:￥999.0", "返利:￥20.0");
		// Plus on row 0 raises the phone to 2: 2 × 999 = 1998 and 2 × 20 = 40 rebate, and the
		// store amount follows.
		views(cart, R.id.imageView_add).get(0).performClick();
		awaitText(cart, "总价:￥1998.0");
		has(cart, "返利:￥40.0");
		assertEquals(2, Backend.store().get("carts", phone).getIntValue("amount"));
		views(cart, R.id.imageView_miuns).get(0).performClick();
		awaitText(cart, "总价:￥999.0");
		assertEquals(1, Backend.store().get("carts", phone).getIntValue("amount"));
		// Deleting the unchecked package row removes its cart record.
		views(cart, R.id.ll_delete).get(1).performClick();
		awaitRows(cart, R.id.checkbox, 1);
		assertNull(Backend.store().get("carts", pack));
		// Checking out the remaining phone empties u2's cart and creates an order priced 999.
		click(cart, R.id.button_buy);
		P12_21Order order = open(cart, P12_21Order.class).get();
		has(order, "刘代理", "哈逛手机Lite 64G", "999.0", "20.0");
		assertTrue(Backend.store().rows("carts", "userId", "u2").isEmpty());
		assertEquals(999, newest("u2").getBigDecimal("price").intValue());
	}

	@Test
	public void orderConfirmationTakesAnAddressAnInvoiceAndCancels() {
		loggedIn("u1", "1");
		// TEMPFQ is static, so it is reset to a fresh Fapiao to keep invoice data from leaking in
		// from other tests.
		Const.TEMPFQ = new Fapiao();
		ActivityController<P12_21Order> c = buyNow("p2");
		P12_21Order order = c.get();
		String id = newest("u1").getString("id");
		click(order, R.id.p12_address_layout);
		ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
		// The picker must not be started with FLAG_ACTIVITY_NEW_TASK, since a result request
		// started in a new task gets no result back.
		assertEquals(0, pick.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		// P32 is started by hand from the captured intent; its result is then fed to the order
		// through receiveResult, as the system would.
		P32AddressManageActivity addr = start(P32AddressManageActivity.class, pick.intent);
		pickAddress(addr, 2);
		shadowOf(order).receiveResult(pick.intent, shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
		has(order, "广东省广州市", "天河区体育西路6号");
		// The picked address reaches the order record as d2.
		assertEquals("d2", Backend.store().get("orders", id).getString("addr"));

		views(order, R.id.p12_layout_fapiao).get(0).performClick();
		P13Activity invoice = next(order, P13Activity.class);
		click(invoice, R.id.p09_price);
		type(invoice, R.id.p13_fqTaitou, "哈逛科技");
		invoice.findViewById(R.id.p13_check2).performClick();
		// Submitting closes P13 and writes title type 2, the typed title and the chosen detail to
		// the order.
		click(invoice, R.id.p13_submit);
		awaitFinish(invoice);
		JSONObject o = Backend.store().get("orders", id);
		assertEquals("2 哈逛科技 办公用品", o.get("titleType") + " " + o.get("title") + " " + o.get("detail"));
		// The pause/resume cycle makes the order screen show the saved invoice.
		c.pause().resume();
		has(order, "哈逛科技", "办公用品");

		// The title-bar cancel asks for confirmation; after it the order is flagged cancelled and
		// MainActivity is started.
		click(order, R.id.iv_right_layout);
		confirm("确定");
		awaitFinish(order);
		assertTrue(o.getBooleanValue("cancelled"));
		assertEquals(MainActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paySheetAlipayAnswersUnpaidAndWeChatGoesToTheSdk() {
		loggedIn("u1", "1");
		P12_21Order order = buyNow("p2").get();
		String id = newest("u1").getString("id");
		// pay taps the pay button, then the Alipay entry in the sheet.
		pay(order, R.id.p12_pay_button, R.id.tv_zfb);
		assertEquals("支付未完成：未支付", ShadowToast.getTextOfLatestToast());
		// PayDemoActivity keeps the last request: the order id, the product name, the id again and
		// the 999.0 total.
		assertEquals("[" + id + ", 哈逛手机Lite 64G, " + id + ", 999.0]", Arrays.toString(PayDemoActivity.getLastRequest()));
		// The status stays 0 because the payment was never completed.
		assertEquals(0, Backend.store().get("orders", id).getIntValue("orderstatus"));

		pay(order, R.id.p12_pay_button, R.id.tv_wx);
		// Without the WeChat package the app shows an error in its alert and sends no prepay
		// request.
		assertEquals("您尚未安装微信，不能使用微信支付！", ((TextView) DialogUtil.alert_pro.findViewById(R.id.err_msg)).getText().toString());
		assertFalse(Backend.requests.contains("/weChatPrepay.do"));

		// Once the package is present the prepay request runs and stores a prepay_id starting with
		// wx; the SDK launch then fails with a toast.
		installWeChat(order);
		pay(order, R.id.p12_pay_button, R.id.tv_wx);
		awaitToast("微信支付未能发起");
		assertTrue(Backend.store().get("orders", id).getString("prepay_id").startsWith("wx"));
	}

	// ---- the rules

	@Test
	public void cartRowsActOnTheirOwnItemWhenReloadedReusedOrDeletedTogether() throws Exception {
		loggedIn("u1", "1");
		cart("u1", "p8", 1, 1);
		cart("u1", "p2", 1, 1);
		// Four cart rows; d and b keep the ids of p6 and p7 for the checks below.
		String d = cart("u1", "p6", 1, 1), b = cart("u1", "p7", 1, 1);
		ActivityController<P20CartActivity> ctl = Robolectric.buildActivity(P20CartActivity.class).setup();
		P20CartActivity cart = ctl.get();
		ListView list = MineTest.list(cart);
		// getCount includes the list's header, so four items give 5.
		await(() -> list.getCount() == 5);
		later(100);
		// While the reply is held back, resume starts a reload and the list is scrolled over the
		// rows it still shows.
		synchronized (Backend.store()) { // the reload's reply waits
			ctl.pause().resume();
			later(100);
			list.scrollListBy(list.getHeight());
		}
		await(() -> list.getCount() == 5);
		later(100);
		// The first row's view is checked and then scrolled off so it is reused for another item;
		// the 89.0 total shows the check stayed with its item.
		View first = list.getChildAt(list.getHeaderViewsCount());
		first.findViewById(R.id.checkbox).performClick();
		scrollFirstRowOff(cart);
		assertEquals("总价:￥89.0", text(cart, R.id.textView_all));
		// Deleting through the reused view must leave three rows and keep p7.
		first.findViewById(R.id.ll_delete).performClick();
		await(() -> Backend.store().rows("carts", "userId", "u1").size() == 3);
		assertTrue(Backend.store().get("carts", b) != null);

		awaitRows(cart, R.id.checkbox, 3);
		List<View> delete = views(cart, R.id.ll_delete);
		String third = ((TextView) views(cart, R.id.textView_name).get(2)).getText().toString();
		// The loop spins until the main looper has work queued, so the second delete is tapped
		// while the first is still in flight.
		delete.get(0).performClick();
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		delete.get(1).performClick();
		awaitRows(cart, R.id.checkbox, 1);
		// Both deletes act on their own items, p7 and p6, leaving the row that was third.
		assertTrue(Backend.store().get("carts", b) == null && Backend.store().get("carts", d) == null);
		has(cart, third);
	}

	@Test
	public void quantityStaysWithin1To99AndTotalsFollowItAndTheWarranty() {
		loggedIn("u1", "1");
		P11_14BuyActivity buy = start(P11_14BuyActivity.class, buyIntent("p1", true));
		// Minus at 1 keeps the quantity at 1.
		click(buy, R.id.p11_sub_btn);
		assertEquals("1 1999.00", text(buy, R.id.p11_count) + " " + text(buy, R.id.p11_allprice));
		// A hundred plus taps stop at 99: 99 × 1999 = 197901.
		for (int i = 0; i < 100; i++) {
			click(buy, R.id.p11_add_btn);
		}
		assertEquals("99 197901", text(buy, R.id.p11_count) + " " + text(buy, R.id.p11_allprice));
		// The two-year warranty adds 214632 − 197901 = 16731, that is 99 × 169; tapping it again
		// removes it.
		click(buy, R.id.p11_yanbao2_layout);
		assertEquals("214632", text(buy, R.id.p11_allprice));
		click(buy, R.id.p11_yanbao2_layout);
		assertEquals("197901", text(buy, R.id.p11_allprice));
		// Without warranty prices on p7, neither warranty tap changes its total of 89.
		Backend.store().get("products", "p7").remove("extend1year");
		Backend.store().get("products", "p7").remove("extend2year");
		buy = start(P11_14BuyActivity.class, buyIntent("p7", true));
		click(buy, R.id.p11_yanbao1_layout);
		click(buy, R.id.p11_yanbao2_layout);
		assertEquals("89", text(buy, R.id.p11_allprice));

		String id = cart("u1", "p2", 1, 99), one = cart("u1", "p7", 1, 1);
		P20CartActivity cart = start(P20CartActivity.class, null);
		awaitRows(cart, R.id.checkbox, 2);
		// Row 0 is p7 at 1, so its minus sends nothing; plus on row 1 (p2 at 99) sends the one
		// change request, whose failure shows the toast and leaves both amounts as they were.
		views(cart, R.id.imageView_miuns).get(0).performClick();
		views(cart, R.id.imageView_add).get(1).performClick();
		awaitToast("购物车数量更改失败！");
		assertEquals("1 99", Backend.store().get("carts", one).get("amount") + " " + Backend.store().get("carts", id).get("amount"));
		assertEquals(Arrays.asList("/get_cartslist_if.do", "/change_carts_amount_if.do"), Backend.requests);
		((TextView) views(cart, R.id.editText_num).get(0)).setText("");
		views(cart, R.id.imageView_add).get(0).performClick();
		await(() -> Backend.store().get("carts", one).getIntValue("amount") == 2);
	}

	@Test
	public void aCartCheckoutsPayAndCancelCoverAllItsOrdersAndThePayIsTheTotal() {
		loggedIn("u1", "1");
		// p7 ×2 and p8 ×1 give 2 × 89 + 29 = 207.0.
		cart("u1", "p7", 1, 2);
		cart("u1", "p8", 1, 1);
		P20CartActivity cart = start(P20CartActivity.class, null);
		awaitRows(cart, R.id.checkbox, 2);
		click(cart, R.id.checkBox_all);
		click(cart, R.id.button_buy);
		P12_21Order order = open(cart, P12_21Order.class).get();
		has(order, "207.0");
		List<JSONObject> mine = Backend.store().rows("orders", "userId", "u1");
		// Checkout makes one order per cart item, and the last two orders are this checkout's.
		String a = mine.get(mine.size() - 2).getString("id"), b = mine.get(mine.size() - 1).getString("id");
		pay(order, R.id.p12_pay_button, R.id.tv_zfb);
		// Alipay gets a's id, both product names joined, both ids joined by a comma, and the 207.0
		// total.
		assertEquals("[" + a + ", 手机保护壳移动电源10000mAh, " + a + "," + b + ", 207.0]", Arrays.toString(PayDemoActivity.getLastRequest()));
		installWeChat(order);
		pay(order, R.id.p12_pay_button, R.id.tv_wx);
		awaitToast("微信支付未能发起");
		// WeChat prepay, like the cancel below, covers both orders.
		assertTrue(Backend.store().get("orders", a).containsKey("prepay_id") && Backend.store().get("orders", b).containsKey("prepay_id"));
		click(order, R.id.iv_right_layout);
		confirm("确定");
		awaitFinish(order);
		assertTrue(Backend.store().get("orders", a).getBooleanValue("cancelled") && Backend.store().get("orders", b).getBooleanValue("cancelled"));
	}

	@Test
	public void loggedOutTheCartAndBuyAskForLoginAndPayWantsAnAddress() {
		P20CartActivity cart = start(P20CartActivity.class, null);
		// Logged out, the cart and the buy submit each start LoginActivity, and no request reaches
		// the Backend.
		assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		P11_14BuyActivity buy = start(P11_14BuyActivity.class, buyIntent("p1", true));
		click(buy, R.id.p11_submit);
		assertEquals(LoginActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Backend.requests.isEmpty());

		loggedIn("u1", "1");
		// With no address left, the order hides its address row, and both pay choices stop with
		// the select-address toast before any prepay request.
		Backend.store().t("addresses").clear();
		P12_21Order order = buyNow("p2").get();
		has(order, "哈逛手机Lite 64G");
		assertEquals(View.GONE, order.findViewById(R.id.p12_address_layout).getVisibility());
		pay(order, R.id.p12_pay_button, R.id.tv_zfb);
		assertEquals("请先选择地址", ShadowToast.getTextOfLatestToast());
		installWeChat(order);
		// Resetting toasts ensures the second check cannot pass on the first toast.
		ShadowToast.reset();
		pay(order, R.id.p12_pay_button, R.id.tv_wx);
		assertEquals("请先选择地址", ShadowToast.getTextOfLatestToast());
		assertFalse(Backend.requests.contains("/weChatPrepay.do"));

		((JSONObject) order.getIntent().getSerializableExtra("obj")).getJSONArray("fOrders").getJSONObject(0).put("goodsinfo", new ArrayList<Object>());
		P12_21Order empty = start(P12_21Order.class, order.getIntent());
		views(empty, R.id.p12_adapter_price).get(0).performClick();
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	// ---- helpers (OrderTest uses them too)

	/** The intent P10Detail builds for P11 from the product it loaded. */
	static Intent buyIntent(String id, boolean isBuyNow) {
		// Missing keys give null from getString, so those product fields stay null.
		JSONObject p = Backend.store().get("products", id);
		P10Product product = new P10Product();
		product.setId(id);
		product.setName(p.getString("name"));
		product.setPrice(p.getString("price"));
		product.setRebatePrice(p.getString("rebatePrice"));
		product.setBuyNum(p.getString("buyNum"));
		product.setExtend1year(p.getString("extend1year"));
		product.setExtend2year(p.getString("extend2year"));
		return new Intent().putExtra("isBuyNow", isBuyNow).putExtra("product", product);
	}

	static ActivityController<P12_21Order> buyNow(String id) {
		P11_14BuyActivity buy = start(P11_14BuyActivity.class, buyIntent(id, true));
		click(buy, R.id.p11_submit);
		return open(buy, P12_21Order.class);
	}

	/** Puts an item into the user's cart at the replacement; returns its id. */
	static String cart(String user, String goodsid, int ordertype, int amount) {
		// Map.of is copied into a HashMap so the store can add keys; add returns the stored row,
		// whose id is returned.
		return Backend.store().add("carts", "t", new JSONObject(new HashMap<String, Object>(
				Map.of("userId", user, "goodsid", goodsid, "ordertype", ordertype, "amount", amount, "extendYear", 0)))).getString("id");
	}

	static JSONObject newest(String user) {
		List<JSONObject> l = Backend.store().rows("orders", "userId", user);
		// The last row for the user is taken as the newest; a user with no orders makes get(-1)
		// throw.
		return l.get(l.size() - 1);
	}

	/** Waits for the screen to start the next one, then starts it (its controller). */
	static <T extends Activity> ActivityController<T> open(final Activity from, Class<T> cls) {
		// peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
		// still gets it.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c;
	}

	/** Taps the address at a list position (1 = first) in P32 and waits for it to close. */
	static void pickAddress(P32AddressManageActivity addr, int position) {
		final android.widget.ListView list = (android.widget.ListView) addr.findViewById(R.id.list);
		await(() -> list.getCount() > position);
		// With a null view, performItemClick relies on the position and id alone.
		list.performItemClick(null, position, position);
		awaitFinish(addr);
	}

	static void pay(Activity a, int button, int choice) {
		click(a, button);
		// The latest dialog is the pay sheet that the button just opened.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		idle();
	}

	static void installWeChat(Activity a) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.signatures = new Signature[] { new Signature("0102") };
		shadowOf(a.getPackageManager()).installPackage(info);
	}

	/** Scrolls the list's first row off the top, as a finger would: its view is reused for a row further down. */
	static void scrollFirstRowOff(Activity a) {
		ListView list = MineTest.list(a);
		// Measures and lays out at the list's current size so its children exist; scrolling by the
		// first row's bottom plus one pixel takes that row fully off screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		list.scrollListBy(list.getChildAt(list.getHeaderViewsCount()).getBottom() + 1);
		idle();
	}

	/** Taps the button of the app's alert (DialogUtil.AlertMsg) that says text. */
	static void confirm(String text) {
		// Searches the whole alert window for a shown Button with that text and fails if there is
		// none.
		for (View v : all(DialogUtil.alert_pro.getWindow().getDecorView())) {
			if (v instanceof Button && v.isShown() && text.equals(((Button) v).getText().toString())) {
				v.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static void awaitFinish(final Activity a) {
		await(() -> a.isFinishing());
	}

	static void awaitToast(final String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until n views with the id show (a list whose data changed before its reply lays out only then). */
	static void awaitRows(final Activity a, final int id, final int n) {
		await(() -> {
			try {
				// ListView throws IllegalStateException when its adapter's data changed without a
				// notification, which is counted here as not ready yet.
				return views(a, id).size() == n;
			} catch (IllegalStateException e) {
				return false;
			}
		});
	}

	static void has(Activity a, String... shown) {
		// The result is discarded: the call lays the window out in full so texts sees every row.
		views(a, View.NO_ID);
		String t = texts(a);
		for (String s : shown) {
			assertTrue("no \"" + s + "\" in:\n" + t, t.contains(s));
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The views with an id on the screen, its lists laid out in full. */
	static List<View> views(Activity a, int id) {
		View d = a.getWindow().getDecorView();
		// 480 wide and 4000 tall lets lists lay out every row, not only those a phone screen would
		// fit.
		d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 480, 4000);
		List<View> out = new ArrayList<View>();
		for (View v : all(d)) {
			// isShown drops views that are hidden themselves or under a hidden ancestor.
			if (v.getId() == id && v.isShown()) {
				out.add(v);
			}
		}
		return out;
	}

	static List<View> all(View v) {
		List<View> out = new ArrayList<View>();
		// Depth-first, with each parent placed before its children.
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
