/*
 * Empties the internal and external cache directories, keeping the directories themselves, then
 * shows a toast.
 */
package com.elrera.haguang.Const;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

/**
 * 清理应用数据：内部与外部缓存目录（含图片缓存）。设置（记住的用户名等）保留。
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
		Toast.makeText(context, "清理完成", Toast.LENGTH_SHORT).show();
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				// The contents go first because File.delete fails on a directory that is not
				// empty.
				deleteContents(f);
			}
			f.delete();
		}
	}
}
