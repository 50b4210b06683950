/*
 * Fetches the version file with FinalHttp and parses it with a pull parser into version, name and
 * url. The version is compared as an integer with the installed versionCode. A newer version opens
 * a dialog whose download button hands the url to whatever app views it. A parse or network
 * failure, or no newer version, shows a toast only for a manual check.
 */
package com.elrera.haguang.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Xml;
import android.widget.Toast;

import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.activity.MainActivity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * 版本检查：读取 Const.NEWVERSIN_URL 上的
 * &lt;update&gt;&lt;version&gt;versionCode&lt;/version&gt;&lt;name&gt;&lt;/name&gt;&lt;url&gt;&lt;/url&gt;&lt;/update&gt;，
 * 比已安装的 versionCode 新时提示用户。从主页启动时没有新版本不提示；用户手动检查时提示结果。
 */
public class UpdateManager {
	private final Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		// The caller's type decides: a MainActivity context means the start-up check, which stays
		// silent unless there is something new.
		final boolean manual = !(mContext instanceof MainActivity);
		new FinalHttp().get(Const.NEWVERSIN_URL, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String body) {
				String[] info = parse(body);
				if (info == null) {
					if (manual) {
						Toast.makeText(mContext, "版本信息获取失败！", Toast.LENGTH_SHORT).show();
					}
				} else if (isNewer(info[0])) {
					showNewVersion(info[1], info[2]);
				} else if (manual) {
					Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (manual) {
					Toast.makeText(mContext, "版本信息获取失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 服务器上的版本号是否大于已安装的 versionCode */
	@SuppressWarnings("deprecation")
	private boolean isNewer(String serverVersion) {
		try {
			int installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// trim allows whitespace around the number; with 12 installed, " 13 " gives true,
			// while "12" or a value that is not a number gives false.
			return Integer.parseInt(serverVersion.trim()) > installed;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 返回 {version, name, url}；不是版本文件时返回 null */
	private static String[] parse(String body) {
		String[] info = new String[3];
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(body));
			// Tags match anywhere in the document, not only under update; if a tag repeats, its
			// last text wins.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("version")) {
						// nextText reads a text-only element; an element with child tags makes it
						// throw, and parse then returns null.
						info[0] = parser.nextText();
					} else if (tag.equals("name")) {
						info[1] = parser.nextText();
					} else if (tag.equals("url")) {
						info[2] = parser.nextText();
					}
				}
			}
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		// Only version is required; a missing name shows as blank in the dialog's message.
		return info[0] == null ? null : info;
	}

	private void showNewVersion(String name, final String url) {
		Context context = mContext;
		// In a tab page the dialog is built on the parent activity rather than on the child.
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("新版本 " + (name == null ? "" : name) + " 已发布，请更新。")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// With no app able to open the url, a toast is shown instead of a
							// crash.
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(mContext, "无法打开下载地址", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
