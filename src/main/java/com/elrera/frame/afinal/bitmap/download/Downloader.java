/*
 * Contract that fetches the raw bytes found at a URL string.
 */
package com.elrera.frame.afinal.bitmap.download;

/**
 * 图片下载类
 * 
 */
public interface Downloader {
	public byte[] download(String url);
}
