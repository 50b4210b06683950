package com.elrera.frame.widget.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrera.frame.widget.swipe.interfaces.SwipeAdapterInterface;

/**
 * An adapter of SwipeLayout rows: a row is built once by generateView and filled by fillValues on
 * every getView.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row may still show an earlier position, so fillValues must set every field.
		// generateView runs only for new rows.
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		}
		fillValues(position, v);
		return v;
	}
}
