/*
 * Builds a dialog with a date picker above a 24-hour time picker, both seeded from the given epoch
 * millis, inside a scroll view. On confirm, onDateTimeSet reads both pickers back into one
 * Calendar. It hands the millis to the optional listener, then posts the user, store, goods id and
 * goods type with the formatted time. The reply or a failure toasts on the constructor's context.
 * Cancel closes the dialog without sending anything.
 */
package com.elrera.haguang.timeData;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elrera.frame.AppSession;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.haguang.config.InterfaceConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 门店取货时间选择框：确定后把所选时间（yyyy-MM-dd HH:mm）提交到 InterfaceConfig.setReserveTime()，
 * 并提示服务器返回的 message。
 */
public class DateTimePickerDialog extends AlertDialog {

	/**
	 * Receives the chosen time as epoch millis with seconds and milliseconds zeroed, before the
	 * request is sent and whatever its outcome.
	 */
	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	private final Context mContext;
	private final String storeId, goodId, goodType;
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private OnDateTimeSetListener mListener;

	@SuppressWarnings("deprecation")
	public DateTimePickerDialog(Context context, long date, String storeId, String goodId, String goodType) {
		super(context);
		this.mContext = context;
		this.storeId = storeId;
		this.goodId = goodId;
		this.goodType = goodType;

		Calendar c = Calendar.getInstance();
		// Calendar splits the millis into fields in the device's default time zone, so the pickers
		// show local time.
		c.setTimeInMillis(date);
		datePicker = new DatePicker(getContext());
		// MONTH is zero-based both here and in DatePicker, so it passes through unchanged; with a
		// null listener, changes are read only when the dialog is confirmed.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		timePicker = new TimePicker(getContext());
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		ScrollView scroll = new ScrollView(getContext());
		scroll.addView(layout);
		setView(scroll);

		setTitle("选择取货时间");
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onDateTimeSet();
			}
		});
		// With a null listener the button just closes the dialog.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		mListener = listener;
	}

	@SuppressWarnings("deprecation")
	private void onDateTimeSet() {
		Calendar c = Calendar.getInstance();
		// Seconds are set to 0 and milliseconds on the next line, so the same picked minute always
		// gives the same millis, whatever the clock showed when the dialog opened.
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		c.set(Calendar.MILLISECOND, 0);
		if (mListener != null) {
			// Fires before the request starts, so the listener cannot tell whether the server
			// accepted the time.
			mListener.OnDateTimeSet(this, c.getTimeInMillis());
		}
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		params.put("id", storeId);
		params.put("goodsid", goodId);
		params.put("goodstype", goodType);
		// HH and mm pad to two digits, so hour 9 and minute 5 are sent as 09:05 after the date.
		params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(c.getTime()));
		new FinalHttp().post(InterfaceConfig.setReserveTime(), params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// The reply must be JSON with a message key; a body that is not JSON makes
				// parseObject throw inside this callback.
				Toast.makeText(mContext, JSON.parseObject(t).getString("message"), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "预约失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
