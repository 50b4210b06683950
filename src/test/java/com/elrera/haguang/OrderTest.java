/*
 * Robolectric tests for the my-orders list (P28), its review screen (P29) and the order detail
 * (P30), run against the seeded orders o1 to o4 in Backend.store(). Helpers come from AppTest and
 * from BuyTest through the static import: buyNow, newest, pay, installWeChat, pickAddress. The tab
 * buttons p09_new, p09_price, p09_sale and p09_comment each load a different status list, and
 * awaitRows waits for a given count of rows holding a view id. Payments are checked through
 * PayDemoActivity.getLastRequest, which gives the first order's id, its product name, the
 * comma-joined ids and the total. Changes are checked through store fields such as cancelled,
 * prepay_id and addr.
 */
package com.elrera.haguang;

import static com.elrera.haguang.BuyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.elrera.backend.Backend;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.activity.P13Activity;
import com.elrera.haguang.activity.P28MyOrderActivity;
import com.elrera.haguang.activity.P29CommentActivity;
import com.elrera.haguang.activity.P30OrderDetailActivity;
import com.elrera.haguang.activity.P32AddressManageActivity;
import com.elrera.haguang.bean.Fapiao;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import demo.PayDemoActivity;

/** My orders (P28) with review (P29), and the order detail (P30). */
public class OrderTest extends AppTest {

	// ---- the jobs

	@Test
	public void myOrdersShowTheFourStatusTabsAndSearchByName() {
		// On the opening tab only the unpaid order o1 is listed, with its total and a pay button.
		loggedIn("u1", "1");
		P28MyOrderActivity my = start(P28MyOrderActivity.class, null);
		awaitRows(my, R.id.textView_name, 1);
		has(my, "哈逛手机Lite 64G", "总价：999.0", "付款");
		click(my, R.id.p09_price);
		// The p09_price list has three rows, one of them a bundle showing its own bundle price. A
		// search then narrows that tab to rows whose name matches.
		awaitRows(my, R.id.textView_name, 3);
		has(my, "轻薄笔记本14", "总价：4898.0", "套餐", "套餐价：2099.0", "哈逛手机X 128G", "蓝牙耳机");
		type(my, R.id.editText_search, "笔记本");
		click(my, R.id.iv_right);
		awaitRows(my, R.id.textView_name, 1);
		has(my, "轻薄笔记本14");
		click(my, R.id.p09_sale);
		// Rows on p09_sale carry the review button, so the count is taken from button_appraisal.
		awaitRows(my, R.id.button_appraisal, 1);
		has(my, "蓝牙耳机", "总价：398.0");
		click(my, R.id.p09_new);
		awaitRows(my, R.id.textView_name, 1);
		has(my, "移动电源10000mAh");
	}

	@Test
	public void payTheTickedOrdersOrOneRow() {
		loggedIn("u1", "1");
		// buyNow adds an unpaid order for p7, and newest("u1") gives its id. The list then holds
		// that order above o1.
		buyNow("p7");
		String o = newest("u1").getString("id");
		P28MyOrderActivity my = start(P28MyOrderActivity.class, null);
		awaitRows(my, R.id.checkbox_item, 2);
		// Ticking all adds both rows: 999.0 + 89.0 = 1088.0, where 89.0 is the new order's price
		// shown at the end of this test.
		click(my, R.id.check_count);
		has(my, "合计：1088.0");
		pay(my, R.id.button_clear, R.id.tv_zfb);
		assertEquals("[" + o + ", 移动电源10000mAh, " + o + ",o1, 1088.0]", Arrays.toString(PayDemoActivity.getLastRequest()));
		// Once WeChat is installed, the WeChat path saves a prepay_id on both ticked orders but
		// still ends with the failure toast.
		installWeChat(my);
		pay(my, R.id.button_clear, R.id.tv_wx);
		awaitToast("微信支付未能发起");
		assertTrue(Backend.store().get("orders", o).containsKey("prepay_id") && Backend.store().get("orders", "o1").containsKey("prepay_id"));

		// Row 0 is the newest order, so unticking it leaves only o1 and its 999.0.
		views(my, R.id.checkbox_item).get(0).performClick();
		has(my, "合计：999.0");
		pay(my, R.id.button_clear, R.id.tv_zfb);
		assertEquals("[o1, 哈逛手机Lite 64G, o1, 999.0]", Arrays.toString(PayDemoActivity.getLastRequest()));
		// A row's own pay button pays just that row, whatever is ticked, so the request holds only
		// the new order at 89.0.
		views(my, R.id.button_payment).get(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_zfb).performClick();
		assertEquals("[" + o + ", 移动电源10000mAh, " + o + ", 89.0]", Arrays.toString(PayDemoActivity.getLastRequest()));
	}

	@Test
	public void searchAndReturnAfterPagingStartFromTheFirstPage() {
		// Five copies of o4 with orderstatus 0 join o1 on the opening tab, making six rows. A page
		// holds five, so paging is needed to see the sixth.
		for (int i = 0; i < 5; i++) {
			JSONObject o = (JSONObject) Backend.store().get("orders", "o4").clone();
			o.put("orderstatus", 0);
			Backend.store().add("orders", "o", o);
		}
		loggedIn("u1", "1");
		ActivityController<P28MyOrderActivity> c = Robolectric.buildActivity(P28MyOrderActivity.class).setup();
		P28MyOrderActivity my = c.get();
		awaitRows(my, R.id.textView_name, 5);
		MineTest.pullUp(my);
		awaitRows(my, R.id.textView_name, 6);
		// Resuming reloads from page one, so the list drops back to five rows.
		c.pause().resume();
		awaitRows(my, R.id.textView_name, 5);
		has(my, "哈逛手机Lite 64G");
		MineTest.pullUp(my);
		awaitRows(my, R.id.textView_name, 6);
		// The copies of o4 share its earphone name, so after paging the search shows the five
		// copies from page one and no longer shows o1.
		type(my, R.id.editText_search, "蓝牙耳机");
		click(my, R.id.iv_right);
		awaitRows(my, R.id.textView_name, 5);
		assertFalse(texts(my).contains("哈逛手机Lite 64G"));
	}

	@Test
	public void unpaidRowsKeepTheirTickAndOrderWhenTabsSwitchOrRowsAreReusedAndPayToTheCent() {
		// Three copies of o1 are given createtimes 3, 2 and 1 above o1's, so newest-first lists
		// them as id[0], id[1], id[2]. Their prices 0.1, 0.2 and 0.1 are BigDecimals, to check
		// sums to the cent.
		String[] id = new String[3];
		for (int i = 0; i < 3; i++) {
			JSONObject o = (JSONObject) Backend.store().get("orders", "o1").clone();
			o.put("createtime", o.getLongValue("createtime") + 3 - i);
			o.put("price", new BigDecimal(i == 1 ? "0.2" : "0.1"));
			id[i] = Backend.store().add("orders", "o", o).getString("id");
		}
		loggedIn("u1", "1");
		P28MyOrderActivity my = start(P28MyOrderActivity.class, null);
		ListView list = MineTest.list(my);
		click(my, R.id.p09_price);
		await(() -> list.getCount() == 3);
		later(100);
		// Holding the store's lock stalls the reply while the list is scrolled by a full height.
		// Row views are therefore reused before the new tab's data arrives.
		synchronized (Backend.store()) { // the new tab's reply waits
			click(my, R.id.p09_sale);
			later(100);
			list.scrollListBy(list.getHeight());
		}
		await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the held reply has come
		click(my, R.id.p09_comment);
		await(() -> list.getCount() == 5);
		later(100);
		// getCount and child positions include header views, so the first data row is found after
		// them.
		View first = list.getChildAt(list.getHeaderViewsCount());
		first.findViewById(R.id.checkbox_item).performClick();
		// Once the ticked row scrolls off, the total must still read 0.1, so the tick belongs to
		// the order and not to the row view.
		BuyTest.scrollFirstRowOff(my);
		assertEquals("合计：0.1", text(my, R.id.textView_acount));
		// first still points to the same view, which scrolling has reused for another order. Its
		// delete cancels that order, so exactly one order is cancelled and it is not id[0].
		first.findViewById(R.id.ll_delete).performClick();
		await(() -> Backend.store().rows("orders", "cancelled", "true").size() == 1);
		assertFalse(Backend.store().get("orders", id[0]).getBooleanValue("cancelled"));

		// Three unpaid rows remain. Ticking row 1 adds 0.2 to id[0]'s 0.1, and the total must read
		// exactly 0.3.
		awaitRows(my, R.id.checkbox_item, 3);
		views(my, R.id.checkbox_item).get(1).performClick();
		assertEquals("合计：0.3", text(my, R.id.textView_acount));
		pay(my, R.id.button_clear, R.id.tv_zfb);
		assertEquals("[" + id[0] + ", 哈逛手机Lite 64G, " + id[0] + "," + id[1] + ", 0.3]", Arrays.toString(PayDemoActivity.getLastRequest()));
	}

	@Test
	public void swipeDeleteCancelsAnUnpaidOrderButNotOneOnItsWay() {
		loggedIn("u1", "1");
		P28MyOrderActivity my = start(P28MyOrderActivity.class, null);
		awaitRows(my, R.id.ll_delete, 1);
		// Deleting the unpaid o1 marks it cancelled and removes its row.
		views(my, R.id.ll_delete).get(0).performClick();
		awaitRows(my, R.id.ll_delete, 0);
		assertTrue(Backend.store().get("orders", "o1").getBooleanValue("cancelled"));
		click(my, R.id.p09_price);
		awaitRows(my, R.id.ll_delete, 2);
		// On p09_price the first row is o2. Its delete is refused with a toast and the order stays
		// uncancelled.
		views(my, R.id.ll_delete).get(0).performClick();
		assertEquals("未完成订单无法删除！", ShadowToast.getTextOfLatestToast());
		assertFalse(Backend.store().get("orders", "o2").getBooleanValue("cancelled"));
	}

	@Test
	public void reviewWithAScoreTextAndPhotoMovesTheOrderToReviewed() throws Exception {
		loggedIn("u1", "1");
		// A controller is used so that pause and resume can reload the list after the review.
		ActivityController<P28MyOrderActivity> c = Robolectric.buildActivity(P28MyOrderActivity.class).setup();
		P28MyOrderActivity my = c.get();
		click(my, R.id.p09_sale);
		awaitRows(my, R.id.button_appraisal, 1);
		views(my, R.id.button_appraisal).get(0).performClick();
		P29CommentActivity review = next(my, P29CommentActivity.class);
		// Submitting with no comment is refused with a toast, before any image or score is set.
		click(review, R.id.iv_right);
		assertEquals("请给出您的评论（限制50个字内）！", ShadowToast.getTextOfLatestToast());
		// The first album answer carries a Bitmap in the "data" extra and adds one image.
		click(review, R.id.imageView_add);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_albums).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(review).getNextStartedActivityForResult();
		shadowOf(review).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertEquals(1, ((GridView) review.findViewById(R.id.gridView_image)).getAdapter().getCount());
		// an album that answers with only the picture's URI
		click(review, R.id.imageView_add);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_albums).performClick();
		pick = shadowOf(review).getNextStartedActivityForResult();
		// The second answer holds only a file URI to a PNG. The screen reads the file itself, so
		// the grid grows to two images.
		File png = new File(review.getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(review).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertEquals(2, ((GridView) review.findViewById(R.id.gridView_image)).getAdapter().getCount());
		((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
		type(review, R.id.editText_comment, "降噪很好");
		click(review, R.id.iv_right);
		awaitFinish(review);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		JSONObject r = Backend.store().rows("comments", "ordersid", "o4").get(0);
		// One joined string checks the product id, the score, the text and that both images were
		// uploaded.
		assertEquals("p6 4 降噪很好 2", r.get("goodsid") + " " + r.get("score") + " " + r.get("comment") + " " + r.getJSONArray("imgs").size());
		// The first stored upload begins with byte 0xff, as a JPEG file does.
		assertEquals(0xff, Backend.store().uploads.get(r.getJSONArray("imgs").getString(0))[0] & 0xff);
		// After resuming, the reviewed order is gone from p09_sale and shows up in the two-row
		// p09_new list.
		c.pause().resume();
		awaitRows(my, R.id.button_appraisal, 0);
		click(my, R.id.p09_new);
		awaitRows(my, R.id.textView_name, 2);
		has(my, "蓝牙耳机", "移动电源10000mAh");
	}

	@Test
	public void orderDetailShowsTheOrderChangesAddressAndInvoicePaysAndCancels() {
		loggedIn("u1", "1");
		// TEMPFQ is a static shared across tests. A fresh Fapiao keeps any earlier invoice choice
		// out of this test.
		Const.TEMPFQ = new Fapiao();
		P28MyOrderActivity my = start(P28MyOrderActivity.class, null);
		awaitRows(my, R.id.textView_name, 1);
		views(my, R.id.textView_name).get(0).performClick();
		ActivityController<P30OrderDetailActivity> c = open(my, P30OrderDetailActivity.class);
		P30OrderDetailActivity detail = c.get();
		awaitText(detail, "北京市北京市朝阳区建国路88号1单元101");
		has(detail, "o1", "待付款", "哈逛手机Lite 64G", "总价：999.0", "个人");

		click(detail, R.id.imageView_address);
		// Picking the address at position 2 sets the order's addr to d2. Resuming the detail then
		// shows the new address.
		pickAddress(next(detail, P32AddressManageActivity.class), 2);
		c.pause().resume();
		awaitText(detail, "广东省广州市天河区体育西路6号");
		assertEquals("d2", Backend.store().get("orders", "o1").getString("addr"));

		click(detail, R.id.imageView_invoice);
		P13Activity invoice = next(detail, P13Activity.class);
		// The second invoice option saves titleType 1 and detail 办公用品 on the order, and the
		// resumed detail shows it.
		invoice.findViewById(R.id.p13_check2).performClick();
		click(invoice, R.id.p13_submit);
		awaitFinish(invoice);
		assertEquals("1 办公用品", Backend.store().get("orders", "o1").get("titleType") + " " + Backend.store().get("orders", "o1").get("detail"));
		c.pause().resume();
		awaitText(detail, "办公用品");

		pay(detail, R.id.button_pay, R.id.tv_zfb);
		assertEquals("[o1, 哈逛手机Lite 64G, o1, 999.0]", Arrays.toString(PayDemoActivity.getLastRequest()));
		// The title-bar action asks for confirmation. Confirming cancels o1 and closes the detail.
		click(detail, R.id.iv_right);
		confirm("确定");
		awaitFinish(detail);
		assertTrue(Backend.store().get("orders", "o1").getBooleanValue("cancelled"));
	}
}
