package com.elrera.haguang;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.elrera.backend.Backend;
import com.elrera.frame.AppSession;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Base of the app's tests: the backend replacement on 127.0.0.1, fresh session state, and the
 * host's steps (start an activity, start what it started, wait for replies on the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void resetApp() {
		// Start comes before reset, so each test gets a clean backend. The session fields are
		// static and are cleared so no test sees another's log-in.
		Backend.start();
		Backend.reset();
		AppSession.USER_ID = "";
		AppSession.USER_TYPE = "";
		AppSession.USER_IMAGEURL = "";
		// Tests that depend on the province start from this one.
		AppSession.CUR_PROVINCE = "北京市";
	}

	/** The session state a log-in leaves (for jobs that begin logged in). */
	protected static void loggedIn(String userId, String type) {
		AppSession.USER_ID = userId;
		AppSession.USER_TYPE = type;
	}

	/** The app's start up to MainActivity: SplashActivity, then MainActivity 2 s later. */
	protected static TabActivity startApp() {
		Activity splash = start(com.elrera.frame.activity.SplashActivity.class, null);
		// Runs the splash's 2 s delayed start of MainActivity.
		later(2000);
		return next(splash, com.elrera.haguang.activity.MainActivity.class);
	}

	/** Starts one of MainActivity's tabs from its TabSpec's intent ("iHome1".."iHome5"). */
	protected static Activity startTab(TabActivity main, String tag) {
		Intent intent = tabIntent(main, tag);
		try {
			// The tab is started with its own intent, so the intent's extras reach it.
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts an activity through its whole start-up, as Android would. */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		// setup runs the whole start-up through resume and makes the window visible.
		T activity = controller.setup().get();
		idle();
		return activity;
	}

	/** Starts the activity that {@code from} asked for last, checking its class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the intent off the started queue, so each started activity can be taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started from " + from.getClass().getSimpleName(), intent);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(cls.getName()));
		return start(cls, intent);
	}

	/** The intent of one of MainActivity's tabs, as its TabSpec holds it. */
	protected static Intent tabIntent(TabActivity main, String tag) {
		ShadowTabHost shadow = shadowOf(main.getTabHost());
		return shadowOf(shadow.getSpecByTag(tag)).getContentAsIntent();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	protected static void later(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper until the condition holds: replies arrive from worker threads. */
	protected static void await(Callable<Boolean> condition) {
		// A 10 s wall-clock limit. Replies come from worker threads, so each loop runs the main
		// looper and then sleeps 20 ms.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The backend has been asked for the path at least n times. */
	protected static Callable<Boolean> requests(final String path, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Collections.frequency(Backend.requests, path) >= n;
			}
		};
	}

	/** Waits until the activity shows the text somewhere. */
	protected static void awaitText(final Activity activity, final String text) {
		try {
			await(new Callable<Boolean>() {
				public Boolean call() {
					return texts(activity).contains(text);
				}
			});
		} catch (AssertionError e) {
			// On timeout the error lists what the screen does show.
			throw new AssertionError("no \"" + text + "\" in:\n" + texts(activity));
		}
	}

	/** Every text the activity's views show, one per line. */
	protected static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view's whole subtree is skipped, and empty texts are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		// performClick returns false when no listener is set, so a click that does nothing fails
		// here.
		assertTrue(view.performClick());
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
