package com.elrera.frame.afinal.bitmap.core;

import android.graphics.Bitmap;

/**
 * 内存缓存接口
 * 
 */
public abstract interface IMemoryCache {

	/**
	 * Bitmaps are stored and looked up by string key; evictAll clears every entry.
	 */
	public abstract Bitmap get(String key);

	public abstract void put(String key, Bitmap bitmap);

	public abstract void remove(String key);

	public abstract void evictAll();
}
