/*
 * Robolectric tests that drive the product detail screen and the screens it opens against the
 * Backend replacement. They check both what each screen shows and what the backend's store holds
 * afterwards. Each test starts a screen with the shared helpers (start, next, click, awaitText,
 * await), then waits on conditions built here: pages shown, a collect count, a toast, a finished
 * activity. The flash-sale tests move the default time zone so the device clock reads a chosen
 * time of day. restoreZone puts the zone captured at class load back after every test, so the
 * shift never carries into the next one.
 */
package com.elrera.haguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.elrera.backend.Backend;
import com.elrera.frame.activity.LoginActivity;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshListView;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.activity.P10Detail;
import com.elrera.haguang.activity.P10ImageDetail;
import com.elrera.haguang.activity.P15Map;
import com.elrera.haguang.activity.P16ShopDetailActivity;
import com.elrera.haguang.activity.P17Ask;
import com.elrera.haguang.activity.P18SunsingleImageDetailActivity;
import com.elrera.haguang.activity.P19SpecialPackagesActivity;
import com.elrera.haguang.activity.P27MyShareActivity;
import com.elrera.haguang.activity.P40Limit;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.ShareContent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Product detail (P10) and what it opens: description, comments, P17, P18, P19, P15 and P16; flash sale P40. */
public class DetailTest extends AppTest {

	/**
	 * Read once when the class loads, before any test has called limitAt, so it holds the zone the
	 * run started with.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	/**
	 * Runs after every test, including one that failed part way, so a shifted clock never leaks
	 * into later tests.
	 */
	@After
	public void restoreZone() {
		TimeZone.setDefault(ZONE);
	}

	// ---- one test per job

	@Test
	public void detailShowsImagesNamePricesAndGuessYouLike() {
		// detail returns only once the price shows, so the name and both counts below are already
		// on screen.
		P10Detail d = detail("p1", null, "1999.00");
		assertTrue(texts(d).contains("哈逛手机X 128G\n5\n1\n"));
		// p1 has two images; the wait ends only when both pager pages exist and each shows its
		// picture.
		awaitPages(d, R.id.p10_view_pager, 2);
		awaitShown(d.findViewById(R.id.p10_love_img1));
		assertTrue(texts(d).contains("猜你喜欢\n哈逛手机Lite 64G"));
		// The first guess-you-like entry reloads this same P10Detail with the other product, so
		// the wait is on d itself.
		click(d, R.id.p10_love_layout1);
		awaitText(d, "哈逛手机Lite 64G\n4\n0\n");
		assertTrue(texts(d).contains("\n999.00\n"));
		// The second product shows no promotion block.
		assertEquals(View.GONE, d.findViewById(R.id.promotionMainLayout).getVisibility());
		// That product has a single image, so its pager holds one page.
		awaitPages(d, R.id.p10_view_pager, 1);
	}

	@Test
	public void descriptionPageShowsTheProduct() throws Exception {
		P10Detail d = detail("p3", null, "4599.00");
		// The price row opens the description, which loads a web page into the WebView.
		click(d, R.id.p09_layout_price);
		String url = shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(View.GONE, d.findViewById(R.id.bottomLayout).getVisibility());
		// The page last loaded into the WebView is fetched again directly, to read the text it
		// contains.
		InputStream in = new URL(url).openStream();
		// The \A delimiter matches only at the start of input, so next() returns the whole page as
		// one token.
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("14英寸，1.2公斤，16G内存。"));
	}

	@Test
	public void commentsFilteredGoodMediumBad() {
		P10Detail d = detail("p1", null, "1999.00");
		// The sale row switches to the comments tab, whose first load lists the good comment.
		click(d, R.id.p09_layout_sale);
		awaitText(d, "手机很流畅，拍照清楚。");
		assertTrue(texts(d).contains("好评(1)\n中评(1)\n差评(1)"));
		// Each rating filter replaces the list rather than adding to it, so the good comment must
		// disappear.
		click(d, R.id.midComment);
		awaitText(d, "还行，电池一般。");
		assertFalse(texts(d).contains("手机很流畅"));
		click(d, R.id.badComment);
		awaitText(d, "物流太慢。");
	}

	@Test
	public void commentPhotoOpensTheViewer() {
		P10Detail d = detail("p1", null, "1999.00");
		click(d, R.id.p09_layout_sale);
		awaitText(d, "手机很流畅，拍照清楚。");
		AdapterView<?> grid = (AdapterView<?>) d.findViewById(R.id.p10_adapter_image);
		// A click on position 0 of the comment's photo grid; a null view is accepted by
		// performItemClick.
		grid.performItemClick(null, 0, 0);
		P18SunsingleImageDetailActivity viewer = next(d, P18SunsingleImageDetailActivity.class);
		// The viewer's page indicator for the one photo of that comment.
		assertTrue(texts(viewer).contains("1/1"));
		awaitShown(viewer.findViewById(R.id.item_img));
	}

	/** Both image pagers show the images given and keep the pages beside the shown one. */
	@Test
	public void imagePagersKeepThePagesAroundTheShownOne() {
		// Backend.start() gives the base address the image names are appended to.
		String img = Backend.start() + "/img/";
		// The same intent, with its String array extra "imageList", serves both viewers.
		Intent i = new Intent().putExtra("imageList", new String[] { img + "p1a.png", img + "p1b.png", img + "p2a.png" });
		P10ImageDetail images = start(P10ImageDetail.class, i);
		// On the first of three pages, the pager keeps the shown page and its one neighbour: two
		// pages.
		awaitPages(images, R.id.p10_view_pager, 2);
		((ViewPager) images.findViewById(R.id.p10_view_pager)).setCurrentItem(2, false);
		awaitPages(images, R.id.p10_view_pager, 2);
		P18SunsingleImageDetailActivity viewer = start(P18SunsingleImageDetailActivity.class, i);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewFlipper_image);
		pager.setCurrentItem(2, false);
		// The full-screen viewer keeps the same window of two pages around index 2.
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void favouriteOnAndOff() {
		loggedIn("u2", "2");
		P10Detail d = detail("p1", null, "1999.00");
		// p1 already has one collection, so u2's collect raises the count from 1 to 2.
		click(d, R.id.p10_love_img);
		awaitCount(d, "2");
		assertEquals(1, Backend.store().rows("collections", "userId", "u2").size());
		// Tapping the count itself also toggles, taking u2's collection away again.
		click(d, R.id.p10_collect_count);
		awaitCount(d, "1");
		assertEquals(0, Backend.store().rows("collections", "userId", "u2").size());
	}

	@Test
	public void shareGoesToWeChatMomentsAndMyShares() {
		loggedIn("u1", "1");
		P10Detail d = detail("p4", null, "7999.00");
		click(d, R.id.p10_share_btn);
		// The content handed to the WeChat Moments platform carries the product's title and first
		// image.
		ShareContent c = UMServiceFactory.getUMSocialService("com.umeng.share").getShared().get(SHARE_MEDIA.WEIXIN_CIRCLE);
		assertEquals("游戏本16", c.getTitle());
		assertTrue(c.getShareImage().getUrl().endsWith("/img/p4a.png"));
		// The share record reaches the store after the share itself, so it is awaited.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Backend.store().rows("shares", "goodsid", "p4").size() == 1;
			}
		});
		P27MyShareActivity mine = start(P27MyShareActivity.class, null);
		awaitText(mine, "游戏本16");
		// The newest share is listed above the share u1 already had.
		assertTrue(texts(mine).indexOf("游戏本16") < texts(mine).indexOf("微单相机套机"));
	}

	@Test
	public void askAQuestion() {
		loggedIn("u1", "1");
		P10Detail d = detail("p5", null, "5299.00");
		// The right-hand title button opens the question screen for this product.
		click(d, R.id.iv_right);
		P17Ask ask = next(d, P17Ask.class);
		type(ask, R.id.p17_edit, "有现货吗？");
		click(ask, R.id.p17_submit);
		// The ask screen closes itself once the backend has taken the question.
		await(finished(ask));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The stored question links the product p5 to the asking user u1.
		List<JSONObject> q = Backend.store().rows("questions", "question", "有现货吗？");
		assertEquals("p5", q.get(0).getString("productid"));
		assertEquals("u1", q.get(0).getString("askuserid"));
	}

	@Test
	public void packagesAndAddOneToCart() {
		loggedIn("u1", "1");
		P10Detail d = detail("p1", null, "1999.00");
		// p1 has two packages, which the detail counts on its package row.
		assertTrue(texts(d).contains("共2款>"));
		click(d, R.id.textView_taozhuang);
		P19SpecialPackagesActivity p = next(d, P19SpecialPackagesActivity.class);
		awaitText(p, "移动电源10000mAh");
		assertTrue(texts(p).contains("2099.0"));
		assertTrue(texts(p).contains("2059.0"));
		click(p, R.id.button_addtocart);
		await(toast("添加购物车成功！"));
		// The cart entry holds the package id k1, not the product id, with order type 3.
		JSONObject cart = Backend.store().rows("carts", "userId", "u1").get(0);
		assertEquals("k1", cart.getString("goodsid"));
		assertEquals(3, cart.getIntValue("ordertype"));
		// With the package gone from the store, the same button must fail with the not-found
		// toast.
		Backend.store().t("packages").remove("k1");
		click(p, R.id.button_addtocart);
		await(toast("商品不存在"));
	}

	@Test
	public void cartStartersTypeReachesTheDetail() {
		// P20CartActivity, P20Adapter and P12Adapter put the order type as the int "proType"
		Intent i = new Intent(RuntimeEnvironment.getApplication(), P10Detail.class).putExtra("proId", "p6").putExtra("proType", 2);
		P10Detail d = start(P10Detail.class, i);
		awaitText(d, "149.00");
		// With type 2 both the cart button and the nearby-stores button show.
		assertEquals(View.VISIBLE, d.findViewById(R.id.p10_cart_btn_layout).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.p10_map_btn_layout).getVisibility());
	}

	@Test
	public void nearbyStoresOnTheMapOpenTheStore() {
		// The map button opens P15Map for this product of type 2.
		P10Detail d = detail("p6", "2", "149.00");
		click(d, R.id.p10_map_btn);
		P15Map map = next(d, P15Map.class);
		final BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// One marker per nearby store: two overlays.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return baidu.getOverlays().size() == 2;
			}
		});
		// Clicking the first marker opens its info window with that store's name, address, contact
		// and phone.
		assertTrue(baidu.clickMarker((Marker) baidu.getOverlays().get(0)));
		assertTrue(texts(map).contains("哈逛北京朝阳店\n朝阳区建国路1号\n联系人：王经理\nTel：010-60000001"));
		// A click on the info window starts the store detail.
		assertTrue(baidu.getInfoWindow().getView().performClick());
		P16ShopDetailActivity shop = next(map, P16ShopDetailActivity.class);
		awaitText(shop, "剩余库存：20");
		// The opening-hours strip holds two pages, each showing its picture.
		awaitPages(shop, R.id.timeScroll, 2);
		assertTrue(texts(shop).contains("09:00-21:00"));
		assertTrue(texts(shop).contains("朝阳区建国路1号"));
	}

	@Test
	public void storePickupReservation() {
		loggedIn("u1", "1");
		// as P15Map's info window starts it
		Intent i = new Intent(RuntimeEnvironment.getApplication(), P16ShopDetailActivity.class)
				.putExtra("id", "s2").putExtra("goodId", "p1").putExtra("goodType", "2");
		P16ShopDetailActivity shop = start(P16ShopDetailActivity.class, i);
		awaitText(shop, "剩余库存：3");
		click(shop, R.id.button_reserve);
		// The reserve button asks first; only the positive button sends the reservation.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		await(toast("预约成功"));
		// u1's pickup names the store and the product from the intent.
		JSONObject pickup = Backend.store().rows("pickups", "userId", "u1").get(0);
		assertEquals("s2", pickup.getString("storeid"));
		assertEquals("p1", pickup.getString("goodsid"));
	}

	@Test
	public void flashSaleItemOfTheOpenSlotOpensDetail() {
		// At 17:00 the slot shown first is the one running.
		P40Limit limit = limitAt(17);
		awaitText(limit, "微单相机套机");
		assertTrue(texts(limit).contains("抢购中\n距离本场结束"));
		assertTrue(texts(limit).contains("￥4999.00"));
		// The list item at position 1 of the running slot.
		itemClick(limit, R.id.listView, 1);
		P10Detail d = next(limit, P10Detail.class);
		// The detail receives the type as the String extra "protype", here "2".
		assertEquals("2", d.getIntent().getStringExtra("protype"));
		awaitText(d, "4999.00");
	}

	// ---- rules

	@Test
	public void collectToggleAnswersAndErrors() {
		P10Detail d = detail("p1", null, "1999.00");
		// Logged out, collecting sends the user to login without asking the backend.
		click(d, R.id.p10_love_img);
		next(d, LoginActivity.class);
		assertFalse(Backend.requests.contains("/goods_collect_if.do"));

		loggedIn("u1", "1");
		d = detail("p1", null, "1999.00");
		ImageView love = (ImageView) d.findViewById(R.id.p10_love_img);
		// u1 already has p1 collected, so the heart starts in its hover state.
		assertEquals(R.drawable.love_hover, drawable(love));
		click(d, R.id.p10_love_img);
		// Each tap flips both the count and the heart's drawable: 1 to 0 and back to 1.
		awaitCount(d, "0");
		assertEquals(R.drawable.love, drawable(love));
		click(d, R.id.p10_love_img);
		awaitCount(d, "1");
		assertEquals(R.drawable.love_hover, drawable(love));

		// With the product gone, the toggle fails with the not-found toast; the count stays at 1
		// and the screen stays open.
		Backend.store().t("products").remove("p1");
		click(d, R.id.p10_love_img);
		await(toast("商品不存在"));
		assertEquals("1", ((TextView) d.findViewById(R.id.p10_collect_count)).getText().toString());
		assertFalse(d.isFinishing());
	}

	@Test
	public void flashSaleSlotRule() {
		P40Limit limit = limitAt(17);
		awaitText(limit, "微单相机套机");
		// At 17:00 this tab's slot is over: the timer reads zero and its items refuse with a
		// toast.
		click(limit, R.id.p09_layout_comment);
		awaitText(limit, "蓝牙耳机");
		assertTrue(texts(limit).contains("已结束\n本时段抢购已结束"));
		assertTrue(texts(limit).contains("00:00:00"));
		itemClick(limit, R.id.listView, 1);
		assertEquals("现在不是本时段抢购时间哦", ShadowToast.getTextOfLatestToast());
		// No activity starts from an ended slot.
		assertNull(shadowOf(limit).getNextStartedActivity());

		// A later slot has not started; tapping its item starts nothing either.
		click(limit, R.id.p09_layout_new);
		awaitText(limit, "游戏本16");
		assertTrue(texts(limit).contains("未开始\n距离本场开始"));
		itemClick(limit, R.id.listView, 1);
		assertNull(shadowOf(limit).getNextStartedActivity());

		click(limit, R.id.p09_layout_last);
		awaitText(limit, "手机保护壳");
		assertTrue(texts(limit).contains("未开始"));

		// before 8 the midnight session is the one running since 0:00
		limit = limitAt(2);
		awaitText(limit, "手机保护壳");
		assertTrue(texts(limit).contains("抢购中\n距离本场结束"));
	}

	/** At 00:00:00 the countdown turns to the slot's next state; the clock stops with the screen. */
	@Test
	public void flashSaleCountdownOpensTheSlotAtItsStart() throws Exception {
		// 16 hours less 3 seconds puts the device clock at 15:59:57, three seconds before this
		// tab's slot opens.
		ActivityController<P40Limit> c = limitAt(16 * 3600000L - 3000);
		P40Limit limit = c.get();
		click(limit, R.id.p09_layout_sale);
		// The tab first counts down to its start, then the same countdown flips it to running.
		awaitText(limit, "未开始\n距离本场开始");
		awaitText(limit, "抢购中\n距离本场结束");
		itemClick(limit, R.id.listView, 1);
		// Once running, its item opens the detail.
		assertEquals(P10Detail.class.getName(), shadowOf(limit).getNextStartedActivity().getComponent().getClassName());
		// After destroy, the countdown text must stay the same through 1.5 seconds of waiting and
		// a drained queue.
		c.pause().stop().destroy();
		TextView time = (TextView) limit.findViewById(R.id.remainTime);
		String shown = time.getText().toString();
		Thread.sleep(1500);
		idle();
		assertEquals(shown, time.getText().toString());
	}

	@Test
	public void flashSaleSlotChangeStartsFromTheFirstPage() throws InterruptedException {
		// Ten more items for the 16:00 slot, priced 4000 to 4009, so the slot has more than one
		// page.
		for (int n = 0; n < 10; n++) {
			JSONObject m = new JSONObject();
			m.put("time", "16:00");
			m.put("goodsid", "p3");
			m.put("price", 4000 + n);
			m.put("originalPrice", 4599);
			Backend.store().add("promotions", "m", m);
		}
		P40Limit limit = limitAt(17);
		awaitText(limit, "微单相机套机");
		// onCreate loads this slot twice: the pull comes after the second reply too.
		await(requests("/getGoodsPromotionList_if.do", 2));
		// The sleep lets the second reply arrive; idle then applies it before the pull, so it
		// cannot replace the pulled page.
		Thread.sleep(200); // its reply is then on the queue
		idle();
		pullUp(limit, (ListView) ((PullToRefreshListView) limit.findViewById(R.id.listView)).getChildAt(0));
		// ￥4009 is the tenth item added, which shows only once the next page is loaded.
		awaitText(limit, "￥4009\n");
		// Switching slot must load the other slot's first page, not carry on the page count
		// reached here.
		click(limit, R.id.p09_layout_comment);
		awaitText(limit, "蓝牙耳机");
	}

	@Test
	public void packageRebatesShowOnlyToAnAgentWithRebatesOn() {
		loggedIn("u2", "2");
		P19SpecialPackagesActivity p = packages();
		// u2 with the rebate preference off sees no rebate.
		assertEquals(View.GONE, p.findViewById(R.id.textView_fanli).getVisibility());
		// The preference is read when the screen starts, so a fresh P19 is opened to see it.
		PreferencesUtil.setPreferences(p, "rebate", true);
		p = packages();
		assertEquals(View.VISIBLE, p.findViewById(R.id.textView_fanli).getVisibility());
		// u1 never sees rebates, even with the preference still on.
		loggedIn("u1", "1");
		assertEquals(View.GONE, packages().findViewById(R.id.textView_fanli).getVisibility());
	}

	@Test
	public void packagesPullAgainAfterAFailedLoad() {
		P19SpecialPackagesActivity p = packages();
		// Child 0 of the pull-to-refresh wrapper is the inner ListView.
		ListView rows = (ListView) ((PullToRefreshListView) p.findViewById(R.id.list)).getChildAt(0);
		String base = Const.BASE_URL;
		// Replacing "/api" with "/gone" sends requests to a path the backend does not serve, so
		// the load fails.
		Const.BASE_URL = base.replace("/api", "/gone");
		try {
			pullUp(p, rows);
			await(toast("初始化数据失败！"));
		} finally {
			Const.BASE_URL = base;
		}
		int asked = Backend.requests.size();
		pullUp(p, rows);
		// The failed load must have ended its pull: the next pull-up sends exactly one new
		// request.
		assertEquals(asked + 1, Backend.requests.size());
	}

	@Test
	public void commentFilterAndPaging() {
		// Twelve more good comments on p1, with createtime falling by 1 ms each, so their order is
		// fixed.
		for (int n = 0; n < 12; n++) {
			JSONObject c = new JSONObject();
			c.put("goodsid", "p1");
			c.put("userId", "u1");
			c.put("score", 4);
			c.put("comment", "好评" + n);
			c.put("imgs", new JSONArray());
			c.put("createtime", 1716000000000L - n);
			Backend.store().add("comments", "r", c);
		}
		P10Detail d = detail("p1", null, "1999.00");
		click(d, R.id.p09_layout_sale);
		// 12 added plus the one p1 already had gives 13 good comments.
		awaitText(d, "好评(13)");
		final ListView rows = (ListView) ((PullToRefreshListView) d.findViewById(R.id.listView)).getChildAt(0);
		// One entry of the adapter's count is not a comment; a first page holds 10.
		assertEquals(10, rows.getAdapter().getCount() - 1);
		pullUp(d, rows);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The second page brings the last 3: 10 + 3 = 13.
				return rows.getAdapter().getCount() - 1 == 13;
			}
		});
		// a short page ends paging: pulling up again asks nothing
		int asked = Backend.requests.size();
		pullUp(d, rows);
		assertEquals(asked, Backend.requests.size());
		// another rating starts again at its first page
		click(d, R.id.midComment);
		awaitText(d, "还行，电池一般。");
		// The mid filter starts at its own first page, holding its one comment.
		assertEquals(1, rows.getAdapter().getCount() - 1);
	}

	// ---- helpers

	/** P10Detail as its starters build it: "proId", and "protype" where they send one. */
	private static P10Detail detail(String id, String type, String price) {
		// Built on the application context with "proId", as the detail's starters build it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), P10Detail.class).putExtra("proId", id);
		if (type != null) {
			i.putExtra("protype", type);
		}
		P10Detail d = start(P10Detail.class, i);
		// Waits for the price so the returned screen has its product data.
		awaitText(d, price);
		return d;
	}

	/** P19 as P10Detail starts it for p1, both packages shown. */
	private static P19SpecialPackagesActivity packages() {
		P19SpecialPackagesActivity p = start(P19SpecialPackagesActivity.class, new Intent().putExtra("productId", "p1"));
		// 2059.0 is the second package's price, so the wait ends with both rows shown.
		awaitText(p, "2059.0");
		return p;
	}

	/** P40Limit as P04Mainpage starts it, the device clock showing the hour given. */
	private static P40Limit limitAt(int hour) {
		// Hours to milliseconds of the day: 17 gives 61,200,000.
		return limitAt(hour * 3600000L).get();
	}

	/** The same, the clock showing the time of day given in milliseconds; its controller. */
	private static ActivityController<P40Limit> limitAt(long time) {
		// The offset that makes the local time of day equal time, kept in [0, day): with UTC at
		// 10:00 (36,000,000) and time 17:00 it is 25,200,000, seven hours.
		long day = 24 * 3600000L, offset = (time - System.currentTimeMillis() % day + day) % day;
		// Offsets over half a day become negative, keeping the zone within ±12 hours: 2:00 with
		// UTC at 10:00 gives 16 h, so -8 h. The clock keeps running from there.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "UTC+x"));
		// setup() takes the activity through create, start and resume, so it reads the shifted
		// zone as it loads.
		ActivityController<P40Limit> c = Robolectric.buildActivity(P40Limit.class).setup();
		idle();
		return c;
	}

	private static void itemClick(Activity a, int listId, int position) {
		// Child 0 of the wrapper is the inner ListView; the click passes no view and uses the
		// position as the id.
		ListView lv = (ListView) ((PullToRefreshListView) a.findViewById(listId)).getChildAt(0);
		lv.performItemClick(null, position, position);
		idle();
	}

	/** A finger dragging the list up from its end. */
	private static void pullUp(Activity a, ListView rows) {
		// Selecting the last row puts the list at its end, where an upward drag becomes a pull-up.
		rows.setSelection(rows.getCount() - 1);
		later(100);
		// The events go to the wrapper, the ListView's parent, which handles the pull.
		View list = (View) rows.getParent();
		long t = SystemClock.uptimeMillis();
		// Pairs of action and y: the finger goes down at 400 and moves up to 100, 300 px upward at
		// x 100.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_UP, 100 } }) {
			// Down and event time are the same t for all four events.
			MotionEvent ev = MotionEvent.obtain(t, t, e[0], 100, e[1], 0);
			list.dispatchTouchEvent(ev);
			// The event goes back to the MotionEvent pool once dispatched.
			ev.recycle();
		}
		idle();
	}

	private static int drawable(ImageView iv) {
		// The shadow gives the resource id the drawable was made from, to compare with R.drawable
		// values.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	/** The pager holds n pages, each showing its picture. */
	private static void awaitPages(Activity a, int pagerId, final int n) {
		final ViewGroup pager = (ViewGroup) a.findViewById(pagerId);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The count must equal n and every child must show a picture; &= keeps all false
				// once one child fails.
				boolean all = pager.getChildCount() == n;
				for (int i = 0; i < pager.getChildCount(); i++) {
					all &= shown(pager.getChildAt(i));
				}
				return all;
			}
		});
	}

	private static void awaitCount(final Activity a, final String count) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.p10_collect_count)).getText().toString().equals(count);
			}
		});
	}

	private static void awaitShown(final View image) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(image);
			}
		});
	}

	/** An image view showing a picture (fetched from the backend's /img/). */
	private static boolean shown(View v) {
		// v must be an ImageView: anything else fails the cast. A null drawable means the picture
		// has not arrived.
		return v != null && ((ImageView) v).getDrawable() != null;
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				// startsWith lets a toast with more text after the given words still match; before
				// any toast the latest text is null.
				return t != null && t.startsWith(text);
			}
		};
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}
}
