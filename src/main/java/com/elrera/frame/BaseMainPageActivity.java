/*
 * Main-page base screen built on FinalActivity with the same helpers as BaseActivity: each
 * instance registers with ActivityUtil on create and is removed on finish and destroy, which lets
 * exitApp close all registered screens. Subclasses call initTitle or initWithRight after their
 * layout is set to bind the shared header views, and use the startActivity overloads to attach
 * Serializable extras and apply Common.setTransition. requestLogin and showFanli read shared
 * AppSession state, and the class adds a public GestureDetector field.
 */
package com.elrera.frame;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrera.frame.activity.LoginActivity;
import com.elrera.frame.afinal.FinalActivity;
import com.elrera.frame.util.ActivityUtil;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.haguang.R;
import com.elrera.haguang.utils.Common;

import java.io.Serializable;

public class BaseMainPageActivity extends FinalActivity
{

	protected int mLayoutId = 0;
	/**
	 * When false, the header methods skip all view binding, leaving the header fields null.
	 */
	protected boolean mHasTitle = true;
	protected LinearLayout iv_left;
	protected ImageView iv_left_img;
	protected TextView tv_right, tv_title;
	protected Toast mToast;
	public GestureDetector mGesturedetector;

	public BaseMainPageActivity()
	{
		mHasTitle = true;
	}

	public BaseMainPageActivity(int resId)
	{
		mLayoutId = resId;
		mHasTitle = true;
	}

	public BaseMainPageActivity(int resId, boolean hasTitle)
	{
		mLayoutId = resId;
		mHasTitle = hasTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityUtil.addActivity(this);
	}

	// If not logged in, opens the login screen and returns true
	protected boolean requestLogin()
	{
		boolean needLogin = true;
		// Whitespace-only USER_ID is treated as logged out and opens LoginActivity with "from" set
		// to true.
		if (AppSession.USER_ID.trim().equals(""))
		{
			Intent intent = new Intent(BaseMainPageActivity.this, LoginActivity.class);
			intent.putExtra("from", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else
		{
			needLogin = false;
		}
		return needLogin;
	}

	protected void showFanli(TextView tv_cal, TextView txt_cal)
	{
		// Only ever hides: the views become GONE unless USER_TYPE is exactly "2" (not trimmed,
		// unlike BaseActivity) and the "rebate" preference is true; otherwise their visibility is
		// left as it was.
		if (!AppSession.USER_TYPE.equals("2") || !PreferencesUtil.getBooleanPreferences(this, "rebate", false))
		{
			tv_cal.setVisibility(View.GONE);
			txt_cal.setVisibility(View.GONE);
		}
	}

	protected String getResString(int id)
	{
		return getResources().getString(id);
	}

	public void showToast(String msg)
	{
		// Null or empty text is ignored; one toast instance is reused for later messages.
		if (!TextUtils.isEmpty(msg))
		{
			if (mToast == null)
			{
				mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
			}
			mToast.setText(msg);
			mToast.show();
		}
	}

	// Jump to the next page, do not pass parameters
	protected void startActivity(Class<?> clazz)
	{
		// Resolves to the (Class, Object) overload, so no "data" extra is attached.
		startActivity(clazz, null);
	}

	/**
	 * Jump to next page, passing parameters;
	 * keys and values must correspond one to one.
	 * 
	 */
	protected void startActivity(Class<?> clazz, String[] key, Object[] value)
	{
		Intent intent = new Intent(this, clazz);
		// When either array is null or the lengths differ, no extras are added, a toast is shown
		// and the launch still happens. A non-Serializable value fails the cast.
		if (null != key && null != value && key.length == value.length)
		{
			for (int i = 0; i < key.length; i++)
			{
				intent.putExtra(key[i], (Serializable) value[i]);
			}
		} else
		{
			DialogUtil.showToast(this, "Intent key 和 value 对应不起来！ ");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The transition is applied right after launching.
		Common.setTransition(this);
	}

	/**
	 * Jump to next page
	 * 
	 */
	public void startActivity(Class<?> clazz, Object object)
	{
		Intent intent = new Intent(this, clazz);
		if (object != null)
		{
			intent.putExtra("data", (Serializable) object);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		Common.setTransition(this);
	}

	/**
	 * Jump to next page
	 * 
	 */
	public void startActivityForResult(Class<?> clazz, Object object, int requestCode)
	{
		Intent intent = new Intent(this, clazz);
		if (object != null)
		{
			intent.putExtra("data", (Serializable) object);
		}
		// No NEW_TASK flag and no transition here, unlike the startActivity helpers.
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void finish()
	{
		super.finish();
		ActivityUtil.removeActivity(this);
	}

	/**
	 * Display title
	 * 
	 */
	protected void initTitle(String contentRes)
	{
		if (mHasTitle)
		{
			// This variant binds iv_left_layout; tv_title is used without a null check, so the
			// layout must have it.
			iv_left = (LinearLayout) findViewById(R.id.iv_left_layout);
			if (iv_left != null)
			{
				iv_left.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
			}
			tv_right = (TextView) findViewById(R.id.iv_right);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(contentRes);
		}
	}

	protected void initTitle(String contentRes, int res, View.OnClickListener leftListener)
	{
		if (mHasTitle)
		{
			iv_left = (LinearLayout) findViewById(R.id.iv_left);
			iv_left_img = (ImageView) findViewById(R.id.iv_left_img);
			// iv_left_img is used before any null check, so the layout must include it.
			iv_left_img.setImageResource(res);
			if (iv_left != null)
			{
				iv_left.setOnClickListener(leftListener);
			}
			tv_right = (TextView) findViewById(R.id.iv_right);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(contentRes);
		}
	}

	protected void closeLeft()
	{
		// No-op until a header method has found a left view.
		if (iv_left != null)
		{
			iv_left.setVisibility(View.GONE);
			iv_left.setOnClickListener(null);
		}
	}

	protected void setLeft(int imgRes, View.OnClickListener l)
	{
		if (iv_left != null)
		{
			iv_left.setVisibility(View.VISIBLE);
			iv_left_img = (ImageView) findViewById(R.id.iv_left_img);
			iv_left_img.setImageResource(imgRes);
			iv_left.setOnClickListener(l);
		}
	}

	// Header with a clickable text on the right
	protected void initWithRight(String contentRes, String textRes, View.OnClickListener rightListener)
	{
		if (mHasTitle)
		{
			iv_left = (LinearLayout) findViewById(R.id.iv_left_layout);
			if (iv_left != null)
			{
				iv_left.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
			}
			tv_right = (TextView) findViewById(R.id.iv_right);
			// tv_right must exist in the layout, since it is used without a check.
			tv_right.setText(textRes);
			tv_right.setOnClickListener(rightListener);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(contentRes);
		}
	}

	protected void exitApp()
	{
		// Closes every screen registered through ActivityUtil.
		ActivityUtil.finishAll();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		// Unregistered before super so the registry drops destroyed screens.
		ActivityUtil.removeActivity(this);
		super.onDestroy();
	}
}
