/*
 * Shows the user's collected items as swipeable rows, each hiding a delete button, and removes an
 * item from the list once the server answers the delete request. generateView inflates a row and
 * wires its delete button; fillValues then fills that row from the item at a position and stores
 * the item as the button's tag. A click reads the tag back, looks up the item's current index in
 * the shared data list and passes it to deleteCollect, whose callback removes the item and
 * refreshes the list.
 */
package com.elrera.haguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrera.frame.AppSession;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.frame.widget.swipe.SimpleSwipeListener;
import com.elrera.frame.widget.swipe.SwipeLayout;
import com.elrera.frame.widget.swipe.adapters.BaseSwipeAdapter;
import com.elrera.haguang.R;
import com.elrera.haguang.bean.P27Bean;
import com.elrera.haguang.config.InterfaceConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class P26Adapter extends BaseSwipeAdapter {

	/**
	 * Shared by counting, binding, the delete click and the network callback; it may be null,
	 * which getCount reports as an empty list.
	 */
	List<P27Bean> data;
	private Context context;
	private FinalBitmap fBitmap;

	public P26Adapter(Context context, List<P27Bean> data) {
		this.data = data;
		this.context = context;
		fBitmap = FinalBitmap.create(context);
	}

	/**
	 * Only swaps the list reference; the caller must still call notifyDataSetChanged for the rows
	 * to show the new items.
	 */
	public void setData(List<P27Bean> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	/**
	 * On a non-null list, a position past the end throws rather than returning null.
	 */
	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every row uses the same id, which has to match the SwipeLayout inside adapter_p26_mycollect
	 * or the cast in generateView fails.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.adapter_p26_mycollect, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		LinearLayout ll_delete=(LinearLayout) v.findViewById(R.id.ll_delete);
		// The handler ignores the position this row was created for and goes by the tag, because
		// the same row may later be bound to other items.
		ll_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row's item where it sits now: -1 once it has left the list.
				deleteCollect(data.indexOf(v.getTag()));
				// Toggles the row, which is open when its button is clicked, back to closed; this
				// happens as soon as the request is sent, not when the reply comes.
				swipeLayout.toggle(false);
			}
		});
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		// A new holder and new view lookups are made on every bind; the holder is not kept on the
		// view.
		ViewHolder mHolder = new ViewHolder();
		mHolder.imageView_pic = (ImageView) convertView
				.findViewById(R.id.imageView_pic);
		mHolder.textView_name = (TextView) convertView
				.findViewById(R.id.textView_name);
		mHolder.textView_score = (TextView) convertView
				.findViewById(R.id.textView_score);
		mHolder.textView_price = (TextView) convertView
				.findViewById(R.id.textView_price);
		mHolder.textView_buyCount = (TextView) convertView
				.findViewById(R.id.textView_buyCount);
		mHolder.ratingBar_score = (RatingBar) convertView
				.findViewById(R.id.ratingBar_score);

		P27Bean bean = data.get(position);
		// The delete click reads this tag, so it has to be set on every bind for the button to
		// point at the item the row now shows.
		convertView.findViewById(R.id.ll_delete).setTag(bean);
		fBitmap.display(mHolder.imageView_pic, bean.getUrl());
		mHolder.textView_name.setText(bean.getName());
		mHolder.textView_price.setText("￥" + bean.getPrice());
		// A score is shown only if it is a positive number after trimming, for example " 3" gives
		// a rating of 3 and "4.5" one of 4.5. A null, blank or "0" score shows a default of 5 stars
		// and the text "5".
		if (bean.getScore() != null && !bean.getScore().trim().equals("")
				&& Float.parseFloat(bean.getScore().trim()) > 0) {
			mHolder.ratingBar_score.setRating(Float.valueOf(bean.getScore()));
			mHolder.textView_score.setText(bean.getScore());
		} else {
			mHolder.ratingBar_score.setRating(5f);
			mHolder.textView_score.setText("5");
		}
	}

	class ViewHolder {
		ImageView imageView_pic;
		TextView textView_name;
		TextView textView_score;
		TextView textView_price;
		TextView textView_buyCount;
		RatingBar ratingBar_score;
	}
	
	/**
	 * Sends the user id and the item's goods id and type as a POST to the delete endpoint; the
	 * list itself is only changed in the callback.
	 */
	private void deleteCollect(final int position) {
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
			try {
				params.put("goodsid", data.get(position).getGoodsid());
				params.put("goodsType", data.get(position).getGoodstype());
			} catch (IndexOutOfBoundsException e) {
				// the item has already left the list (position -1): nothing to send
				return;
			}
			// The item is captured when the request is sent, so the callback removes that item
			// even if the list changed before the reply arrives.
			final P27Bean item = data.get(position);
			FinalHttp fh = new FinalHttp();
			fh.post(InterfaceConfig.getDeleteCollection(), params,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							try {
								JSONObject object = new JSONObject(t
										.toString());
								// Only a result of -1 removes the item; any other value leaves the
								// list unchanged, and a body without a result field lands in the
								// catch.
								int result = object.getInt("result");
								if (result == -1) {
									data.remove(item);
									notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						protected Result parseResult(String content) {
							return super.parseResult(content);
						}

					});
	}
}
