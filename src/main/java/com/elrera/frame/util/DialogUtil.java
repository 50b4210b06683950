/*
 * Static helpers that show the app's dialogs and messages: one tracked loading spinner, one reused
 * toast, a plain alert, an error dialog with one OK button, and an error-style dialog whose
 * buttons are built from parallel arrays of titles and listeners. The spinner, toast and builder
 * live in static fields, so all callers share them and each new call replaces what an earlier one
 * left there. Both error dialogs use the show_er_msg_dialog layout, set its title (falling back to
 * a default) and message, and hide its left icon area.
 */
package com.elrera.frame.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrera.haguang.R;
import com.elrera.haguang.utils.CustomProgressDialog;

@SuppressLint("InflateParams")
public class DialogUtil {

	/**
	 * Holds the one loading dialog the class tracks; dismissLoading acts only on this instance.
	 */
	private static ProgressDialog dialog;
	/**
	 * Created once and then reused, so a quick second call changes the text of the same toast
	 * instead of queueing another.
	 */
	private static Toast toast;

	private static AlertDialog.Builder alert;
	public static AlertDialog alert_pro;

	public static void showLoading(Context context)
	{
		// Dismissing a still-showing spinner before the field is overwritten keeps it from staying
		// on screen with no reference left to close it.
		if (dialog != null && dialog.isShowing()) {
			dismissLoading();
		}
		dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setIndeterminate(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void showLoading(Context context, String title, String message){
		if (dialog != null && dialog.isShowing()) {
			dismissLoading();
		}
		dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setIndeterminate(false);
		//设置是点击window之外时，是否进行销毁
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	public static void dismissLoading(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void showToast(Context context, String mes) {
		if (toast == null) {
			toast = Toast.makeText(context, mes, Toast.LENGTH_SHORT);
		} else {
			toast.setText(mes);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();// 最后肯定要show()
	}

	public static void alertShow(Context context, String title, String mes, DialogInterface.OnClickListener listener){
		alert = new AlertDialog.Builder(context);

		alert.setIcon(R.drawable.app_icon);
		if (title!=null)
			alert.setTitle(title);
		if (mes!=null)
			alert.setMessage(mes);
		// Without a listener no button is added, so the alert shows no button.
		if (listener!=null)
			alert.setPositiveButton("确定", listener);
		alert.show();
	}

	public static void showErrMsg(Context context, String title,String mes){
		alert = new AlertDialog.Builder(context);

		View view = LayoutInflater.from(context).inflate(R.layout.show_er_msg_dialog, null);
		alert.setView(view);
		TextView tit = (TextView) view.findViewById(R.id.tv_title);
		if (title!=null)
		{
			tit.setText(title);		
		}else
		{
			tit.setText("异常提示");
		}
		view.findViewById(R.id.iv_left_layout).setVisibility(View.INVISIBLE);
		if (mes!=null)
		{
			TextView text = (TextView) view.findViewById(R.id.err_msg);
			text.setText(mes);		
		}
		// show() returns the dialog it built; the OK listener needs that instance to dismiss it,
		// and this local hides the static loading-dialog field of the same name.
		final Dialog dialog = alert.show();
		Button ok = (Button) view.findViewById(R.id.err_ok);
		ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt15));
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

	}

	public static Dialog AlertMsg(Context context,String title,String mes,String[] btns_title,View.OnClickListener[] clicks)
	{
		// The dialog is shown before its window gets a content view, so the layout replaces the
		// default alert content; it is also kept in alert_pro so callers' button listeners can
		// dismiss it.
		alert_pro = new AlertDialog.Builder(context).create();
		alert_pro.show();
		Window  window=  alert_pro.getWindow();
		window.setContentView(R.layout.show_er_msg_dialog);
		LinearLayout buttonLayout = (LinearLayout) window.findViewById(R.id.button_layout);
		LinearLayout show_err_layout = (LinearLayout) window.findViewById(R.id.show_err_layout);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();//屏幕宽度
		int screenheight = wm.getDefaultDisplay().getHeight();
		System.err.println(" alert 宽度 ： "+(screenWidth-Float.valueOf(context.getResources().getDimension(R.dimen.dim100)).intValue()));
		// Minimum width is the screen width in pixels less the dim300 dimension, e.g. a 1080 px
		// screen and a 300 px dimension give 780 px.
		show_err_layout.setMinimumWidth(screenWidth-Float.valueOf(context.getResources().getDimension(R.dimen.dim300)).intValue());
		TextView tit = (TextView) window.findViewById(R.id.tv_title);
		if (title!=null)
		{
			tit.setText(title);		
		}else
		{
			tit.setText("异常提示");
		}
		window.findViewById(R.id.iv_left_layout).setVisibility(View.INVISIBLE);
		if (mes!=null)
		{
			TextView text = (TextView) window.findViewById(R.id.err_msg);
			text.setText(mes);		
		}
		// Buttons are added only when a title array is given and its length equals the listener
		// array's, so title i pairs with listener i; otherwise the dialog has no buttons.
		if (btns_title!=null&&btns_title.length==clicks.length)
		{
			for (int i = 0; i < btns_title.length; i++) {
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				// Each button sits in its own wrapper of zero width and equal weight, so the
				// wrappers split the row evenly, e.g. three buttons get a third each, and each
				// fixed-size button is centred in its share.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				params1.weight=100;
				layout.setLayoutParams(params1);
				Button button = new Button(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Float.valueOf(context.getResources().getDimension(R.dimen.dim122)).intValue(),Float.valueOf(context.getResources().getDimension(R.dimen.dim71)).intValue());
				layout.setGravity(Gravity.CENTER);
				button.setLayoutParams(params);
				button.setBackgroundResource(R.drawable.shape);
				button.setText(btns_title[i]);
				button.setGravity(Gravity.CENTER);
				button.setTextColor(Color.WHITE);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt15));
				button.setOnClickListener(clicks[i]);
				layout.addView(button);
				buttonLayout.addView(layout);
			}		
		}

		return alert_pro;

	}
}
