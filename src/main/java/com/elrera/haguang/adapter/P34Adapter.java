/*
 * Binds a user's product questions to rows showing the product image, name, price, the question
 * with its creation time, and any reply with its formatted time. One FinalBitmap, created with the
 * adapter, loads every row's image. The delete button posts the row's question id to the
 * delete-question endpoint. A "yes" reply removes that bean from the shared list and redraws.
 */
package com.elrera.haguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrera.frame.AppSession;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.haguang.R;
import com.elrera.haguang.bean.P34Bean;
import com.elrera.haguang.config.InterfaceConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class P34Adapter extends BaseAdapter {

	List<P34Bean> data;
	Context context;
	/**
	 * Created once in the constructor and reused for every row's image.
	 */
	private FinalBitmap finalBitmap;

	public P34Adapter(List<P34Bean> data, Context context) {
		this.data = data;
		this.context = context;
		this.finalBitmap = FinalBitmap.create(context);
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged; the caller must do that.
	 */
	public void setData(List<P34Bean> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return data != null ? data.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// Views are inflated and looked up only for new rows; recycled rows take the holder from
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.adapter_p34_advisory_message, null);
			mHolder = new ViewHolder();
			mHolder.imageView_url = (ImageView) convertView
					.findViewById(R.id.imageView_url); // 图片URL
			mHolder.textView_name = (TextView) convertView
					.findViewById(R.id.textView_name); // 名称
			mHolder.textView_price = (TextView) convertView
					.findViewById(R.id.textView_price); // 单价
			mHolder.button_delete = (Button) convertView
					.findViewById(R.id.button_delete);// 删除
			mHolder.layout_replay = (LinearLayout) convertView
					.findViewById(R.id.layout_replay);
			mHolder.new_question = (TextView) convertView
					.findViewById(R.id.textView2);
			mHolder.new_answer = (TextView) convertView
					.findViewById(R.id.textView4);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView
					.getTag();
		}

		P34Bean bean = data.get(position);

		finalBitmap.display(mHolder.imageView_url, bean.getUrl()); // 图片URL
		
		// A name that is the literal text "null" is shown blank, like an empty name. A null name
		// would throw on equals.
		if (bean.getName().equals("null") || bean.getName().equals(""))
		{
			mHolder.textView_name.setText(""); // 名称
		}
		else
		{
			mHolder.textView_name.setText(bean.getName()); // 名称
		}
		
		// String.valueOf prints the price's default text, so 12.5 shows as "12.5".
		mHolder.textView_price.setText(String.valueOf(bean.getPrice())); // 单价
		// Produces "问题：(" + createTime + ") " + question. createTime is shown as given,
		// unformatted.
		mHolder.new_question.setText("问题：" + "(" + bean.getCreateTime() + ")" + " "
				+ bean.getQuestion());
		// A reply line is set only when the answer is non-empty; otherwise it is cleared, so a
		// recycled row does not keep the previous row's reply text.
		if (bean.getAnswer().length() > 0) {
			String answerTime = bean.getAnswerTime();
			try {
				// answerTime is JSON text whose "time" field must hold epoch milliseconds as a
				// long. It is formatted "yyyy-MM-dd HH:mm" in the device's default time zone. On
				// JSONException the reply line is left as it was.
				JSONObject obj = new JSONObject(answerTime);
				Long time = (Long) obj.get("time");
				Date da = new Date(time);
				String date = new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(da);
				mHolder.new_answer.setText("回复：" + "(" + date + ") "
						+ bean.getAnswer());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mHolder.new_answer.setText("");
		}

		// The listener captures the bean itself, not the position, so deletion targets this record
		// even after the list shifts.
		final P34Bean item = bean;
		mHolder.button_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteItem(item);
			}
		});

		return convertView;
	}

	/**
	 * Sends a delete request for the row's question. The row leaves the list only after the server
	 * answers "success" = "yes"; otherwise the server's message is shown.
	 */
	private void deleteItem(final P34Bean bean) {
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID); // 用户ID
		params.put("id", bean.getId());

		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.deleteQuestion(), params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject obj = new JSONObject(t.toString());
					if (obj.getString("success").equals("yes")) {
						// 删除数据，更新列表数据
						data.remove(bean);
						notifyDataSetChanged();
					} else {
						// Shows the server's own "message" text; a reply lacking it ends in the
						// catch with only a printed trace.
						Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Per-row view cache kept in the row view's tag; new_question and new_answer are the views
	 * with ids textView2 and textView4.
	 */
	class ViewHolder {
		ImageView imageView_url; // 图片URL
		TextView textView_name; // 名称
		TextView textView_price; // 单价
		Button button_delete;
		TextView new_question;
		TextView new_answer;
		LinearLayout layout_replay;
	}

}
