/*
 * Robolectric tests for the More tab and its screens, MainActivity's bottom bar, the Back key and
 * the version check, all run against the Backend. Each test builds the app through AppTest helpers
 * such as startApp, startTab, click and next, then checks toasts, saved preferences,
 * Backend.requests and rows in Backend.store(). Backend.setVersion sets the version the server
 * reports. Backend.requests records each requested path, so several tests clear it just before the
 * action they check, to keep apart the request made when the app starts. Replies come back later,
 * so dialogs and toasts are polled with await rather than read at once.
 */
package com.elrera.haguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrera.backend.Backend;
import com.elrera.frame.activity.LoginActivity;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.activity.P36FeedbackActivity;
import com.elrera.haguang.activity.P37helpActivity;
import com.elrera.haguang.activity.P38AboutActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.ShareContent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/** The More tab (P35 to P38), MainActivity's bottom bar and Back, and the update check. */
public class MoreTest extends AppTest {

	// --- jobs ---

	@Test
	public void clearDataEmptiesTheCachesAndKeepsTheSavedLogin() throws Exception {
		// more() starts the whole app again and opens tab "iHome5", so each call gives a newly
		// created More screen.
		Activity more = more();
		// The remembered login is saved first, so the test can show that clearing caches leaves
		// these two preferences alone.
		PreferencesUtil.setPreferences(more, "remember", true);
		PreferencesUtil.setPreferences(more, "username", "13800000000");
		// An empty file under the cache's afinal_bitmap folder gives the clear action something to
		// delete. mkdirs is needed because a fresh cache dir lacks that folder.
		File image = new File(new File(more.getCacheDir(), "afinal_bitmap"), "a.png");
		image.getParentFile().mkdirs();
		new FileOutputStream(image).close();
		click(more, R.id.linearLayout_delete);
		assertFalse(image.exists());
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		assertTrue(PreferencesUtil.getBooleanPreferences(more, "remember", false));
		assertEquals("13800000000", PreferencesUtil.getStringPreferences(more, "username"));
	}

	@Test
	public void checkUpdateOffersANewerVersionToDownload() {
		// With version 2 reported, the check made at app start already shows a dialog. That dialog
		// is awaited and passed to awaitDialog, so only the dialog from the click is accepted.
		Backend.setVersion(2);
		TabActivity main = startApp();
		AlertDialog atStart = awaitDialog(null);
		Activity more = startTab(main, "iHome5");
		// Clearing here means the contains check below can pass only through the request made by
		// the click.
		Backend.requests.clear();
		click(more, R.id.linearLayout_new);
		AlertDialog dialog = awaitDialog(atStart);
		assertTrue(Backend.requests.contains("/js/version.xml"));
		assertEquals("发现新版本", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
		// The positive button starts an activity whose data is the apk path under Backend.start().
		// idle() runs the main looper so that the start is recorded.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Backend.start() + "/haguang.apk", shadowOf(more).getNextStartedActivity().getDataString());
	}

	@Test
	public void feedbackReachesTheBackend() {
		// Feedback needs a login, so user u1 is logged in before the screen opens (see
		// feedbackNeedsALoginAndAText).
		loggedIn("u1", "1");
		Activity more = more();
		click(more, R.id.linearLayout_feedback);
		final Activity feedback = next(more, P36FeedbackActivity.class);
		type(feedback, R.id.textView_content, "希望多些相机");
		click(feedback, R.id.button_commit);
		// The feedback screen finishes only after its submit has been handled, so this wait orders
		// the toast and store checks after the reply.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		assertEquals("意见反馈成功！", ShadowToast.getTextOfLatestToast());
		// The first feedback row is taken as the one written by this submit. The other feedback
		// test shows that no row appears without a submit.
		JSONObject row = Backend.store().t("feedback").values().iterator().next();
		assertEquals("u1", row.getString("askuserid"));
		assertEquals("希望多些相机", row.getString("reply"));
	}

	@Test
	public void helpShowsTheHelpText() {
		Activity more = more();
		click(more, R.id.linearLayout_help);
		Activity help = next(more, P37helpActivity.class);
		assertEquals("帮助", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(texts(help).contains(help.getString(R.string.help)));
	}

	@Test
	public void aboutShowsVersionAgreementAndHotline() {
		Activity more = more();
		click(more, R.id.linearLayout_about);
		Activity about = next(more, P38AboutActivity.class);
		// The app name followed by " V1.0" must appear among the screen's texts.
		assertTrue(texts(about).contains(about.getString(R.string.app_name) + " V1.0"));
		click(about, R.id.layout_protocol);
		Activity protocol = next(about, P37helpActivity.class);
		// The protocol page loads its text from the store key user_protocol_webview, so the test
		// waits until that text appears.
		awaitText(protocol, Backend.store().texts.get("user_protocol_webview"));
		assertTrue(texts(protocol).contains("用户协议"));
		// The hotline row starts an ACTION_CALL intent with a tel: URI built from the p38_hotline
		// string.
		click(about, R.id.about_kefu_call);
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + about.getString(R.string.p38_hotline), call.getData().toString());
	}

	@Test
	public void pushSwitchShowsAndSavesReceive() {
		Activity more = more();
		// The switch is driven by touch events, so tap sends a down and an up event instead of a
		// click. Starting from the default, one tap saves receive as false.
		tap(more.findViewById(R.id.wiperSwitch1));
		assertFalse(PreferencesUtil.getBooleanPreferences(more, "receive", true));
		// A fresh More screen must show the closed drawable, which proves the saved value is read
		// when the screen loads.
		more = more();
		assertEquals(R.drawable.huakuai_close, shadowOf(((ImageView) more.findViewById(R.id.imageView_open_msg)).getDrawable()).getCreatedFromResId());
		tap(more.findViewById(R.id.wiperSwitch1));
		assertTrue(PreferencesUtil.getBooleanPreferences(more, "receive", false));
		// The message image is a second control for the same setting: clicking it turns receive
		// back off.
		click(more, R.id.imageView_open_msg);
		assertFalse(PreferencesUtil.getBooleanPreferences(more, "receive", true));
	}

	@Test
	public void shareOffersTheAppToWeChatMomentsAndWeibo() {
		click(more(), R.id.linearLayout_share);
		// getShared gives the content set for each platform. Its key set is compared as a string,
		// which checks both which platforms appear and in what order.
		Map<SHARE_MEDIA, ShareContent> shared = UMServiceFactory.getUMSocialService("com.umeng.share").getShared();
		assertEquals("[WEIXIN, WEIXIN_CIRCLE, SINA]", shared.keySet().toString());
		assertEquals(Const.SHARE_MSG, shared.get(SHARE_MEDIA.WEIXIN).getShareContent());
		assertEquals(Const.SHARE_MSG, shared.get(SHARE_MEDIA.WEIXIN_CIRCLE).getTitle());
		// Weibo's text is the share message followed straight away by a link, so it starts with
		// SHARE_MSG + "http".
		assertTrue(shared.get(SHARE_MEDIA.SINA).getShareContent().startsWith(Const.SHARE_MSG + "http"));
	}

	@Test
	public void rateOpensTheMarketOrSaysThereIsNone() {
		Activity more = more();
		// With checkActivities(true), startActivity fails when no activity resolves the intent.
		// That gives the no-market case: a toast and nothing started.
		shadowOf(more.getApplication()).checkActivities(true);
		click(more, R.id.linerLayout_pf);
		assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(more).getNextStartedActivity());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + more.getPackageName()));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.market";
		info.activityInfo.name = "Market";
		shadowOf(more.getPackageManager()).addResolveInfoForIntent(market, info);
		click(more, R.id.linerLayout_pf);
		assertEquals(market.getData(), shadowOf(more).getNextStartedActivity().getData());
	}

	@Test
	public void bottomBarSwitchesTabsAndHighlightsOnlyTheChosenOne() {
		TabActivity main = startApp();
		// These are parallel arrays indexed by tab: the view to click, its label, its icon and the
		// icon's hover drawable. The click target is a layout, a button or a text, depending on
		// the tab.
		int[] items = { R.id.relativeLayout1, R.id.imageButton2, R.id.textView3, R.id.relativeLayout4, R.id.imageButton5 };
		int[] labels = { R.id.tv_ss, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };
		int[] icons = { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4, R.id.imageButton5 };
		int[] hover = { R.drawable.bottom_icon01_hover, R.drawable.bottom_icon02_hover, R.drawable.bottom_icon3_hover,
				R.drawable.bottom_icon04_hover, R.drawable.bottom_icon05_hover };
		int orange = main.getResources().getColor(R.color.holo_orange_light);
		// The order 3, 1, 4, 0, 2 visits all five tabs and never repeats one, so each round must
		// switch away from the previous highlight.
		for (int chosen : new int[] { 3, 1, 4, 0, 2 }) {
			click(main, items[chosen]);
			assertEquals(chosen, main.getTabHost().getCurrentTab());
			for (int i = 0; i < 5; i++) {
				// Only the chosen tab's label is orange. Every other label must have lost the
				// colour.
				assertEquals(i == chosen, ((TextView) main.findViewById(labels[i])).getCurrentTextColor() == orange);
				int drawable = shadowOf(((ImageButton) main.findViewById(icons[i])).getDrawable()).getCreatedFromResId();
				assertEquals(i == chosen, drawable == hover[i]);
			}
		}
	}

	@Test
	public void backOnceWarnsAndTwiceExits() {
		// The first press only shows a warning toast. The second press, made at once, asks for
		// System.exit(0), which backExits traps and reports.
		TabActivity main = startApp();
		main.onBackPressed();
		assertEquals("再按一次返回键退出程序！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertEquals(Integer.valueOf(0), backExits(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateCheckRunsAtEveryStart() {
		// Each of the two app starts asks for version.xml, so the path is counted 2 times. The
		// second dialog is awaited as one different from the first.
		Backend.setVersion(2);
		startApp();
		AlertDialog first = awaitDialog(null);
		startApp();
		assertEquals("发现新版本", shadowOf(awaitDialog(first)).getTitle());
		assertEquals(2, Collections.frequency(Backend.requests, "/js/version.xml"));
	}

	// --- rules ---

	@Test
	public void updateIsOfferedOnlyForAHigherVersionAndSaidOnlyWhenAsked() {
		// more() starts the app, which checks the version. The 500 ms idle lets that reply arrive
		// before the test looks for a toast.
		Activity more = more();
		await(idleFor(500));
		assertTrue(Backend.requests.contains("/js/version.xml"));
		assertNull("the start says nothing when there is no newer version", ShadowToast.getTextOfLatestToast());
		// Version 1 (equal) and version 0 (lower) must both give the up-to-date toast, never a
		// dialog.
		for (int version : new int[] { 1, 0 }) {
			Backend.setVersion(version);
			// The toast is reset, so the await below ends only on the toast caused by this click.
			ShadowToast.reset();
			click(more, R.id.linearLayout_new);
			await(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getTextOfLatestToast() != null;
				}
			});
			assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void feedbackNeedsALoginAndAText() {
		// While logged out, the feedback row opens LoginActivity with the boolean extra "from" set
		// to true.
		Activity more = more();
		click(more, R.id.linearLayout_feedback);
		Intent login = shadowOf(more).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("from", false));

		loggedIn("u1", "1");
		// imageView_feedBack_to is a second way into feedback, checked here once a user is logged
		// in.
		click(more, R.id.imageView_feedBack_to);
		Activity feedback = next(more, P36FeedbackActivity.class);
		// Submitting with no text must send no addReply_if.do request, keep the screen open and
		// write no row.
		Backend.requests.clear();
		click(feedback, R.id.button_commit);
		await(idleFor(300));
		assertFalse(Backend.requests.contains("/addReply_if.do"));
		assertFalse(feedback.isFinishing());
		assertTrue(Backend.store().t("feedback").isEmpty());
	}

	@Test
	public void backExitsOnlyWithinFiveSecondsOfTheFirstPress() throws Exception {
		TabActivity main = startApp();
		main.onBackPressed();
		// 5100 ms is past the 5 s window, so the next press counts as a first press again and exit
		// is not called. A quick press after that then exits with status 0.
		Thread.sleep(5100);
		ShadowToast.reset();
		assertNull("a stale first press only warns again", backExits(main));
		assertEquals("再按一次返回键退出程序！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertEquals(Integer.valueOf(0), backExits(main));
	}

	// --- helpers ---

	/** Presses Back with System.exit trapped: the status it asked for, or null when it did not exit. */
	private static Integer backExits(Activity activity) {
		// A one-element array lets the anonymous SecurityManager write back the exit status.
		final Integer[] status = new Integer[1];
		// checkPermission allows everything, and checkExit records the code and throws. So
		// System.exit returns to this method as a SecurityException instead of stopping the JVM.
		SecurityManager trap = new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
			}

			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		};
		System.setSecurityManager(trap);
		try {
			activity.onBackPressed();
		} catch (SecurityException e) {
			// System.exit, trapped
		} finally {
			// The manager is removed in finally, so later code can call System.exit normally
			// whether or not Back tried to exit.
			System.setSecurityManager(null);
		}
		// status stays null unless checkExit ran, which gives the "did not exit" result.
		return status[0];
	}

	private static Activity more() {
		return startTab(startApp(), "iHome5");
	}

	/** Waits for a dialog other than {@code previous}. */
	private static AlertDialog awaitDialog(final AlertDialog previous) {
		// Dialogs are compared by identity. Passing null accepts any dialog, and passing one
		// already seen waits for a newer one.
		await(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != null && latest != previous;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Lets replies that are on their way arrive for a while. */
	private static Callable<Boolean> idleFor(final long millis) {
		// The end time is fixed when idleFor is called, not when await first polls. Passing it
		// straight into await makes the two nearly the same.
		final long end = System.currentTimeMillis() + millis;
		return new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		};
	}

	private static void tap(View view) {
		// The down and up events share one timestamp and hit the point (5, 5) inside the view with
		// no meta state. Together they make a single tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
	}
}
