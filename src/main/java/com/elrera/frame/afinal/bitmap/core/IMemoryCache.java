/*
 * Contract for an in-memory bitmap cache keyed by string, with lookup, insert, single removal and
 * full clearing.
 */
package com.elrera.frame.afinal.bitmap.core;

import android.graphics.Bitmap;

/**
 * 内存缓存接口
 * 
 */
public interface IMemoryCache {

	public Bitmap get(String key);

	public void put(String key, Bitmap bitmap);

	public void remove(String key);

	public void evictAll();
}
