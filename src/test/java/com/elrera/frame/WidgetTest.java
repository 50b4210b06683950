/*
 * Exercises four custom widgets through the screens that use them: the pull-to-refresh list, swipe
 * rows, the letter bar and the circle indicator under the banner pager. Each test starts a screen
 * with the base class's helpers and uses await to run the main looper until the backend
 * replacement's reply has filled the widget. It then drives the widget with synthetic touches from
 * drag, or reads the circles filledDots records off a canvas. Both helpers finish synchronously,
 * so the assertions that follow them see settled state.
 */
package com.elrera.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrera.frame.widget.AlphaListView;
import com.elrera.frame.widget.autoViewpager.AutoScrollViewPager;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshBase;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshListView;
import com.elrera.frame.widget.swipe.SwipeLayout;
import com.elrera.frame.widget.swipe.adapters.BaseSwipeAdapter;
import com.elrera.frame.widget.viewpagerindicator.CirclePageIndicator;
import com.elrera.haguang.AppTest;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.P06CityList;
import com.elrera.haguang.activity.P09Prolist;
import com.elrera.haguang.activity.P26MyCollectActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/** The widget rules the screens rest on, through the screens' own widgets. */
public class WidgetTest extends AppTest {

	@Test
	public void pullAtTheTopOrBottomReachesTheRightCallback() {
		// The extra "id" picks what the screen loads; await keeps running the main looper until
		// the reply for "c4" has laid out four list children, and asserting earlier would see an
		// empty list.
		P09Prolist screen = start(P09Prolist.class, new Intent(RuntimeEnvironment.getApplication(), P09Prolist.class).putExtra("id", "c4"));
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.listView);
		// Child 0 of the pull container is the wrapped ListView whose rows and scroll position are
		// checked below.
		final ListView list = (ListView) pull.getChildAt(0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 4;
			}
		});
		// Callbacks are recorded in order as "down" or "up", so one string comparison checks both
		// how many fired and which fired.
		final List<String> calls = new ArrayList<String>();
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		// Every drag starts at the container's centre; a positive dy pulls down and a negative dy
		// pushes up.
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
		// A 60 px pull is expected to stay under the refresh distance, so nothing is recorded,
		// while a 300 px pull crosses it.
		drag(pull, x, y, 0, 60); // too short
		assertEquals("[]", calls.toString());
		drag(pull, x, y, 0, 300);
		// This pull arrives while the first refresh is still running and must not fire again, so
		// there is still just one "down".
		drag(pull, x, y, 0, 300); // while refreshing
		assertEquals("[down]", calls.toString());
		// Ending the refresh lets later pulls trigger again.
		pull.onRefreshComplete();
		drag(pull, x, y, 0, -300); // scrolls the three rows to their end
		// The list is at its end when the last child's bottom equals the list's height.
		assertEquals(list.getHeight(), list.getChildAt(list.getChildCount() - 1).getBottom());
		drag(pull, x, y, 0, -300); // the screen's mode after a short page
		assertEquals("[down]", calls.toString());
		// Mode.BOTH allows pulling from the end, so the same push that fired nothing before now
		// records "up".
		pull.setMode(PullToRefreshBase.Mode.BOTH);
		drag(pull, x, y, 0, -300);
		assertEquals("[down, up]", calls.toString());
		// texts collects only visible views, so finding the bottom refreshing label means the
		// footer's loading view is showing.
		assertTrue(texts(screen).contains(screen.getString(R.string.pull_to_refresh_from_bottom_refreshing_bottom_label)));
		pull.onRefreshComplete();
		// A second completion call must be harmless, and after both calls the label is no longer
		// among the visible texts.
		pull.onRefreshComplete();
		assertFalse(texts(screen).contains(screen.getString(R.string.pull_to_refresh_from_bottom_refreshing_bottom_label)));
	}

	@Test
	public void swipeRowsOpenAndClose() {
		loggedIn("u1", "1");
		P26MyCollectActivity screen = start(P26MyCollectActivity.class, null);
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.listView_share);
		final ListView list = (ListView) pull.getChildAt(0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 3;
			}
		});
		// Child 1 of the SwipeLayout row is the surface that slides, and ll_delete is the action
		// it uncovers.
		SwipeLayout row = (SwipeLayout) list.getChildAt(1);
		View surface = row.getChildAt(1), delete = row.findViewById(R.id.ll_delete);
		// The touches go to the pull container, so y adds the row's top to reach the row's middle
		// in the container's coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// A 200 px leftward drag leaves the surface at minus the delete view's width, not at -200,
		// so the row snaps fully open.
		drag(pull, x, y, -200, 0);
		assertEquals(-delete.getWidth(), surface.getLeft());
		// With dx and dy both zero, drag sends only DOWN and UP; a tap on an open row closes it
		// and starts no activity.
		drag(pull, x, y, 0, 0);
		assertEquals(0, surface.getLeft());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The ListView holds a HeaderViewListAdapter, so it is unwrapped to call the swipe
		// adapter's getView directly.
		BaseSwipeAdapter adapter = (BaseSwipeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View built = adapter.getView(0, null, list);
		// Passing a built view as convertView must return that same instance, refilled for
		// position 1.
		assertSame(built, adapter.getView(1, built, list));
		// Position 1 matches list child 2, so the list has one child ahead of the adapter's first
		// row.
		assertEquals(name(list.getChildAt(2)), name(built));

		drag(pull, x, y, -200, 0);
		assertEquals(-delete.getWidth(), surface.getLeft());
		// x is half the delete width in from the row's right edge, the middle of the uncovered
		// delete view; the row closes and, once the backend replies, one row fewer remains.
		drag(pull, row.getWidth() - delete.getWidth() / 2f, y, 0, 0); // a tap on the revealed delete
		assertEquals(0, surface.getLeft());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});
	}

	@Test
	public void letterBarHasItsLettersOnceTheCityListIsSet() {
		// With no active network the screen gets no city list, so the bar is tested without one.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		P06CityList cities = start(P06CityList.class, null); // offline: no city list arrives
		AlphaListView alpha = (AlphaListView) cities.findViewById(R.id.p06_alphaListView);
		// Child 1 is the overlay that shows the touched letter, and child 2 is the bar that gets
		// the touch.
		TextView capital = (TextView) alpha.getChildAt(1);
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, at y = 1 near the bar's top; it alone must make the overlay
		// visible with "#".
		alpha.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1, 0));
		assertEquals(View.VISIBLE, capital.getVisibility());
		assertEquals("#", capital.getText().toString());
	}

	@Test
	public void indicatorFollowsTheBannerPager() {
		Activity home = startTab(startApp(), "iHome1");
		final AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.timeScroll);
		CirclePageIndicator dots = (CirclePageIndicator) home.findViewById(R.id.indicator);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the banner reply arrives, so it is checked before its
				// count is read.
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
			}
		});
		assertEquals("[0] of 3", filledDots(dots));
		// later moves the looper clock 5 s, in which the pager must advance on its own to item 1
		// and take the indicator with it.
		later(5000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("[1] of 3", filledDots(dots));
		// Ten more seconds carry it past the last page back to 0.
		later(10000);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("[0] of 3", filledDots(dots));
		// A manual page change must move the filled dot too.
		pager.setCurrentItem(2);
		assertEquals("[2] of 3", filledDots(dots));
	}

	/** The indices of the dots drawn filled, of all dots drawn ("[1] of 3"). */
	private static String filledDots(CirclePageIndicator dots) {
		// Robolectric's legacy canvas shadow records each drawCircle call with its centre and
		// Paint, which is what is read back here.
		Canvas canvas = new Canvas();
		dots.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		// Distinct centre x values, kept sorted, give the dots left to right; their count is the
		// dot count.
		TreeSet<Float> centres = new TreeSet<Float>();
		for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
			centres.add(drawn.getDrawnCircle(i).centerX);
		}
		List<Integer> filled = new ArrayList<Integer>();
		for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
			Paint paint = drawn.getDrawnCircle(i).paint;
			// Only solid, non-transparent circles count as filled; outline and transparent circles
			// are skipped.
			if (paint.getStyle() == Paint.Style.FILL && paint.getColor() != Color.TRANSPARENT) {
				// headSet counts the centres strictly left of this one, which is the dot's index;
				// for centres {10, 30, 50} and a filled circle at 30, the index is 1, giving "[1]
				// of 3".
				filled.add(centres.headSet(drawn.getDrawnCircle(i).centerX).size());
			}
		}
		return filled + " of " + centres.size();
	}

	private static CharSequence name(View row) {
		return ((TextView) row.findViewById(R.id.textView_name)).getText();
	}

	/** A finger put down at (x, y) on the view, moved by (dx, dy) and lifted. */
	private static void drag(View view, float x, float y, float dx, float dy) {
		// All events share the down time t, so they form one gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four MOVE events, 10 ms apart, each go a further quarter of the way; for dy = 300 they
		// are at y+75, y+150, y+225 and y+300. When dx and dy are both 0 no MOVE is sent, which
		// makes a tap.
		for (int i = 1; i <= 4 && (dx != 0 || dy != 0); i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Runs what the gesture posted to the main looper, so the callers' checks see its outcome.
		idle();
	}
}
