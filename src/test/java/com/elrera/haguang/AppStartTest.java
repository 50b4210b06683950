package com.elrera.haguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.TabHost;

import com.elrera.backend.Backend;
import com.elrera.haguang.activity.P04Mainpage;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The start, as the host runs it: the backend replacement, BaseApplication from the manifest,
 * SplashActivity, MainActivity 2 s later, and each tab's activity from its TabSpec's intent.
 * Prints each screen's class and the text it shows (README's start command runs this class).
 */
public class AppStartTest extends AppTest {

	@Test
	public void startShowsFiveTabsWithTheBackendsData() throws Exception {
		// Prints the address the backend replacement listens on.
		System.out.println("backend replacement at " + Backend.start());
		TabActivity main = startApp();
		print(main);
		for (String tag : new String[] { "iHome1", "iHome2", "iHome3", "iHome4", "iHome5" }) {
			Activity tab = startTab(main, tag);
			// Only the home tab has a known text to wait for.
			if (tab instanceof P04Mainpage) {
				awaitText(tab, "轻薄笔记本14");
			}
			// The other tabs get half a second for replies before their texts are printed.
			await(idleFor(500));
			print(tab);
		}
		assertTrue(Backend.requests.contains("/js/version.xml"));

		TabHost host = main.getTabHost();
		// Tab indices start at 0: this button selects the third tab and imageButton5 the fifth.
		click(main, R.id.relativeLayout3);
		assertEquals(2, host.getCurrentTab());
		click(main, R.id.imageButton5);
		assertEquals(4, host.getCurrentTab());
	}

	/** Lets replies that are on their way arrive for a while. */
	private static Callable<Boolean> idleFor(final long millis) {
		// The deadline is fixed when this is called, not when the wait starts, so call it just
		// before await.
		final long end = System.currentTimeMillis() + millis;
		return new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		};
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		System.out.print(texts(activity));
	}
}
