/*
 * Wraps a ListView for pull-to-refresh. The pull header sits inside the list as its first row. The
 * list counts as ready to pull down or up only when it is scrolled fully to its top or bottom
 * edge, and the adapter and item-click setters pass straight through to the inner list.
 */
package com.elrera.frame.widget.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A PullToRefreshBase around a ListView. The pull-down label is the list's one header row, so
 * item positions start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(mHeaderLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Added with isSelectable false, so the header row takes no click, yet it still holds
		// position 0.
		listView.addHeaderView(frame, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = mRefreshableView;
		if (lv.getChildCount() == 0) {
			return true;
		}
		// Ready only when position 0, the header, is the first visible row and its top has not
		// scrolled above the top padding.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = mRefreshableView;
		int count = lv.getChildCount();
		if (count == 0) {
			return true;
		}
		// getCount includes the header, so this checks that the adapter's last item is visible
		// with its bottom inside the padding.
		return lv.getLastVisiblePosition() == lv.getCount() - 1
				&& lv.getChildAt(count - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
