/*
 * Binds a list of address records to address-list rows. Each row shows province, city, district,
 * street address, name, zip code and phone, plus either a default badge or a set-default button.
 * The edit icon opens P33EditeAddressActivity with the row's fields as extras. The delete icon and
 * set-default button post to server endpoints through FinalHttp. On a "yes" reply the callbacks
 * change the shared list and call notifyDataSetChanged, so the rows redraw from it.
 */
package com.elrera.haguang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrera.frame.AppSession;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.haguang.R;
import com.elrera.haguang.activity.P33EditeAddressActivity;
import com.elrera.haguang.bean.P32Bean;
import com.elrera.haguang.config.InterfaceConfig;
import com.elrera.haguang.utils.Common;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class P32Adapter extends BaseAdapter {

	/**
	 * Held by reference as given: the delete and default callbacks remove and edit items in this
	 * same list, so the caller's list changes with it.
	 */
	List<P32Bean> data;
	Context context;

	public P32Adapter(List<P32Bean> data, Context context) {
		this.data = data;
		this.context = context;
	}

	/**
	 * Replaces the list without notifying; the caller must call notifyDataSetChanged before the
	 * view shows the new rows.
	 */
	public void setData(List<P32Bean> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not asked for any row.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return data != null ? data.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the id; ids are not stable across deletions.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// Views are inflated and looked up only for a new row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.adapter_p32_address, null);
			mHolder = new ViewHolder();
			mHolder.textView_shen = (TextView) convertView
					.findViewById(R.id.textView_shen);
			mHolder.textView_shi = (TextView) convertView
					.findViewById(R.id.textView_shi);
			mHolder.textView_qu = (TextView) convertView
					.findViewById(R.id.textView_qu);
			mHolder.textView_address = (TextView) convertView
					.findViewById(R.id.textView_address);
			mHolder.imageView_editor = (ImageView) convertView
					.findViewById(R.id.imageView_editor);
			mHolder.imageView_delete = (ImageView) convertView
					.findViewById(R.id.imageView_delete);

			mHolder.textView_name = (TextView) convertView
					.findViewById(R.id.textView_name);
			mHolder.textView_zipCode = (TextView) convertView
					.findViewById(R.id.textView_zipCode);
			mHolder.textView_phone = (TextView) convertView
					.findViewById(R.id.textView_phone);

			mHolder.textView_default_address = (TextView) convertView
					.findViewById(R.id.textView_default_address);
			mHolder.button_setup_default_address = (Button) convertView
					.findViewById(R.id.button_setup_default_address);

			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final P32Bean bean = data.get(position);

		mHolder.textView_shen.setText(bean.getProName());
		mHolder.textView_shi.setText(bean.getCityName());
		mHolder.textView_qu.setText(bean.getAreaName());
		mHolder.textView_address.setText(bean.getAddress());
		mHolder.textView_name.setText(bean.getName());
		mHolder.textView_zipCode.setText(bean.getZipCode());
		mHolder.textView_phone.setText(bean.getPhone());
		// Only the exact text "0" means not default: the badge hides and the button shows. Any
		// other value, such as "1", shows the badge. A null flag would throw here.
		if (bean.getDefaultFlag().equals("0")) {
			mHolder.textView_default_address.setVisibility(View.GONE);
			mHolder.button_setup_default_address.setVisibility(View.VISIBLE);
		}else{
			mHolder.textView_default_address.setVisibility(View.VISIBLE);
			mHolder.button_setup_default_address.setVisibility(View.GONE);
		}
		
		// Listeners are set again on every bind, so a recycled row acts on the bean it now shows
		// rather than the one it first showed.
		mHolder.imageView_editor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				P32Bean bean = data.get(position);
				Intent intent = new Intent();
				// Besides "flag" = true, each display name travels with its code: "provice" with
				// "proviceId", "city" with "cityId", "area" with "areaCode".
				intent.putExtra("flag", true);
				// 将要修改的数据传递到修改页面
				intent.putExtra("id", bean.getID());
				intent.putExtra("name", bean.getName());
				intent.putExtra("provice", bean.getProName());
				intent.putExtra("proviceId", bean.getProArea());
				intent.putExtra("city", bean.getCityName());
				intent.putExtra("cityId", bean.getCityArea());
				intent.putExtra("area", bean.getAreaName());
				intent.putExtra("areaCode", bean.getArea());
				intent.putExtra("zipcode", bean.getZipCode());
				intent.putExtra("phone", bean.getPhone());
				intent.putExtra("address", bean.getAddress());
				intent.setClass(context, P33EditeAddressActivity.class);
				// Starting an activity from a Context that is not an Activity throws unless this
				// flag is set.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				Common.setTransition(context);
			}
		});

		mHolder.imageView_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The row's address where it sits now: -1 once it has left the list.
				deleteItem(data.indexOf(bean));
			}
		});

		mHolder.button_setup_default_address
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Uses the position captured when the row was bound.
						setAddressDefault(position);
					}
				});

		return convertView;
	}

	/**
	 * Posts the user id and the address id to the delete endpoint. If position is -1, data.get
	 * throws, the method returns, and no request is sent.
	 */
	private void deleteItem(int position) {
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID); // 用户ID
		
		// An address that has already left the list (index -1) is not sent.
		try {
			params.put("id", data.get(position).getID());
		} catch (IndexOutOfBoundsException e) {
			return;
		}

		// The item is captured when the request is sent, so the reply removes that address even
		// if the list changed in between.
		final P32Bean item = data.get(position);

		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.setDeleteAddress(), params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							// A reply that is not JSON or has no "success" field ends in the
							// catch. Only the stack trace is printed: no toast, and the list is
							// unchanged.
							JSONObject obj = new JSONObject(t.toString());
							String success = obj.getString("success");
							if (success.equals("yes")) {
								// 删除数据，更新列表数据
								data.remove(item);
								notifyDataSetChanged();
							} else {
								Toast.makeText(context, "地址删除失败！",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A transport failure only shows the toast; the list stays as it was.
						Toast.makeText(context, "地址删除失败！", Toast.LENGTH_LONG)
								.show();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					protected Result parseResult(String str) {
						// Delegates unchanged to the base parser.
						return super.parseResult(str);
					}
				});
	}

	/**
	 * Marks one address as default on the server. On success, every local "1" flag is cleared
	 * before this address is set, so at most one row shows as default.
	 */
	private void setAddressDefault(final int position) {
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID); // 用户ID
		// Reads the row at the bind-time position, both for the request id and for the item that
		// the reply will mark.
		params.put("id", data.get(position).getID());
		final P32Bean item = data.get(position);

		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getAddressDefault(), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject obj = new JSONObject(t.toString());
							String success = obj.getString("success");
							if (success.equals("yes")) {
								// 更新默认地址状态，并刷新列表数据
								for (int i = 0; i < data.size(); i++) {
									if (data.get(i).getDefaultFlag().equals("1")) {
										data.get(i).setDefaultFlag("0");
									}
								}
								item.setDefaultFlag("1");
								notifyDataSetChanged();
							} else {
								Toast.makeText(context, "默认地址设置失败！",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(context, "默认地址设置失败！", Toast.LENGTH_LONG)
								.show();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					protected Result parseResult(String str) {
						return super.parseResult(str);
					}
				});
	}

	/**
	 * Caches one row's looked-up views; it is stored as the row view's tag so rebinding needs no
	 * findViewById calls.
	 */
	class ViewHolder {
		TextView textView_shen;
		TextView textView_shi;
		TextView textView_qu;
		TextView textView_address;
		ImageView imageView_editor;
		ImageView imageView_delete;

		TextView textView_name;
		TextView textView_zipCode;
		TextView textView_phone;

		TextView textView_default_address;
		Button button_setup_default_address;
	}
}
