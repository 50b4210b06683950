/*
 * Runs the framework through real screens under Robolectric. It checks HTTP callbacks against a
 * local server and a closed port, field and click injection on the about screen, and event
 * delivery to the cart screen. It also covers dialog button text size on a dense screen and
 * first-letter matching. Each HTTP callback is recorded as one "tag thread result" string, so
 * three outcomes can be sorted and compared together.
 */
package com.elrera.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.StringMatcher;
import com.elrera.haguang.AppTest;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.P20CartActivity;
import com.elrera.haguang.activity.P23UpdataNameActivity;
import com.elrera.haguang.activity.P37helpActivity;
import com.elrera.haguang.activity.P38AboutActivity;
import com.elrera.haguang.config.InterfaceConfig;
import com.elrera.haguang.event.EventBus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The app's framework layer as the screens use it: FinalHttp, ViewInject, EventBus (the update check is in MoreTest). */
public class FrameworkTest extends AppTest {

	@Test
	public void finalHttpAnswersOnTheMainThreadAndFailsOnErrors() throws Exception {
		final List<String> got = new ArrayList<String>();
		final String[] sent = new String[1];
		// Port 0 lets the system pick a free port; the handler records the Content-Type and raw
		// body, then answers 500 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				sent[0] = ex.getRequestHeaders().getFirst("Content-Type") + " " + read(ex.getRequestBody());
				ex.sendResponseHeaders(500, -1);
				ex.close();
			}
		});
		server.start();
		// Binding and then closing a socket yields a port with nothing listening, so the GET sent
		// there cannot connect.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		try {
			AjaxParams params = new AjaxParams();
			params.put("userId", "u1");
			params.put("page", "1");
			params.put("rows", "5");
			new FinalHttp().post(InterfaceConfig.getCollectionsList(), params, recorder("backend", got));
			AjaxParams name = new AjaxParams();
			name.put("nickname", "小明 & 朋友");
			new FinalHttp().post("http://127.0.0.1:" + server.getAddress().getPort() + "/x", name, recorder("error", got));
			new FinalHttp().get("http://127.0.0.1:" + closed.getLocalPort() + "/x", recorder("closed", got));
			// Waits until all three callbacks are recorded; they arrive in no fixed order, hence
			// the sort below.
			await(new Callable<Boolean>() {
				public Boolean call() {
					return got.size() == 3;
				}
			});
		} finally {
			server.stop(0);
		}
		Collections.sort(got);
		assertTrue(got.get(0), got.get(0).startsWith("backend main ok {") && got.get(0).contains("\"success\":\"yes\""));
		// After sorting, "backend" is first, then "closed" and "error"; a refused connection
		// reports errorNo 0, and the server's status 500 comes through as errorNo.
		assertEquals("[closed main fail 0, error main fail 500]", got.subList(1, 3).toString());
		// The body is form-encoded in UTF-8, so decoding it restores the spaces, the ampersand and
		// the Chinese characters of the nickname.
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8 nickname=小明 & 朋友", URLDecoder.decode(sent[0], "UTF-8"));
	}

	@Test
	public void viewInjectFillsFieldsAndWiresEachClickByName() {
		P38AboutActivity about = start(P38AboutActivity.class, null);
		assertTrue(texts(about).contains("关于软件\n"));
		// The protocol row must start the help screen without finishing the about screen; the back
		// area then finishes it.
		click(about, R.id.layout_protocol);
		Intent help = shadowOf(about).getNextStartedActivity();
		assertEquals(P37helpActivity.class.getName(), help.getComponent().getClassName());
		assertFalse(about.isFinishing());
		click(about, R.id.iv_left_layout);
		assertTrue(about.isFinishing());
	}

	@Test
	public void eventBusReachesARegisteredScreenUntilItUnregisters() {
		ActivityController<P20CartActivity> cart = Robolectric.buildActivity(P20CartActivity.class).setup();
		idle();
		TextView total = (TextView) cart.get().findViewById(R.id.textView_all);
		// The event string carries total and rebate separated by '&', which the cart screen writes
		// into its two labels.
		EventBus.getDefault().post("30.0&1.5");
		assertEquals("总价:￥30.0", total.getText().toString());
		assertEquals("返利:￥1.5", ((TextView) cart.get().findViewById(R.id.textView_rebate)).getText().toString());
		cart.pause().stop().destroy();
		// Posted after destroy, this event must not reach the cart, so the total keeps its value;
		// this shows the screen unregistered itself.
		EventBus.getDefault().post("99.0&0.0");
		assertEquals("总价:￥30.0", total.getText().toString());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void alertButtonsKeepTheirTextSizeOnADenseScreen() {
		loggedIn("u1", "1");
		P23UpdataNameActivity name = start(P23UpdataNameActivity.class, null);
		click(name, R.id.button_updata); // no name: the app's alert
		ArrayList<View> ok = new ArrayList<View>();
		// On xhdpi the OK button's size is compared with txt15 as resolved on this screen, within
		// 0.01, so density scaling must not be applied twice.
		DialogUtil.alert_pro.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(name.getResources().getDimension(R.dimen.txt15), ((Button) ok.get(0)).getTextSize(), 0.01f);
	}

	@Test
	public void firstLetterMatchTakesAnEmptyKeywordAsAMatch() {
		assertTrue(StringMatcher.match("北京", "北"));
		assertFalse(StringMatcher.match("上海", "北"));
		assertTrue(StringMatcher.match("北京", ""));
		// Case is ignored here, so "A" matches "abc".
		assertTrue(StringMatcher.matchWithOutCase("abc", "A"));
		assertTrue(StringMatcher.matchWithOutCase("", ""));
	}

	private static AjaxCallBack<Object> recorder(final String tag, final List<String> got) {
		return new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				got.add(tag + thread() + " ok " + t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				got.add(tag + thread() + " fail " + errorNo);
			}
		};
	}

	private static String thread() {
		// Tells whether a callback ran on the main looper, the thread on which screens update
		// their views.
		return Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker";
	}

	private static String read(InputStream in) {
		// The \A delimiter makes the whole stream one token; an empty body has no token, so an
		// empty string is returned.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
}
