package com.elrera.frame.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载：先查内存缓存，再查磁盘缓存（cache 目录），都没有再下载；解码和下载在工作线程上进行。
 * 每个控件只显示它最后一次 display 的地址的图片；ImageView 用 setImageBitmap，其他控件设为背景。
 */
public class FinalBitmap {
	private static final int TIMEOUT = 15 * 1000;
	private static FinalBitmap instance;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final File diskDir;
	private final LruCache<String, Bitmap> memoryCache;
	private final Map<View, String> viewUrls = new WeakHashMap<View, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private FinalBitmap(Context context) {
		this.context = context;
		this.diskDir = new File(context.getCacheDir(), "afinal_bitmap");
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		this.memoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized FinalBitmap create(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new FinalBitmap(app);
		}
		return instance;
	}

	public void display(View view, String uri) {
		String old = viewUrls.put(view, uri);
		if (old != null && !old.equals(uri) && view instanceof ImageView) {
			// 复用的控件不再显示上一个地址的图片
			((ImageView) view).setImageDrawable(null);
		}
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		Bitmap bitmap = memoryCache.get(uri);
		if (bitmap != null) {
			show(view, bitmap);
			return;
		}
		EXECUTOR.execute(new LoadTask(view, uri));
	}

	public Bitmap getBitmapFromCache(String key) {
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null) {
			bitmap = decodeDisk(diskFile(key));
			if (bitmap != null) {
				memoryCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	/** 磁盘缓存中的图片；没有缓存文件时返回 null */
	private static Bitmap decodeDisk(File file) {
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	private File diskFile(String uri) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return new File(diskDir, sb.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private class LoadTask implements Runnable {
		private final View view;
		private final String uri;

		LoadTask(View view, String uri) {
			this.view = view;
			this.uri = uri;
		}

		@Override
		public void run() {
			File file = diskFile(uri);
			Bitmap bitmap = decodeDisk(file);
			if (bitmap == null) {
				try {
					byte[] data = download(uri);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null) {
						diskDir.mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						try {
							out.write(data);
						} finally {
							out.close();
						}
					}
				} catch (IOException e) {
					return;
				}
			}
			if (bitmap == null) {
				return;
			}
			// 先放入内存缓存再回到主线程，调用方可以随后从缓存中取到
			memoryCache.put(uri, bitmap);
			final Bitmap result = bitmap;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (uri.equals(viewUrls.get(view))) {
						show(view, result);
					}
				}
			});
		}
	}

	private static byte[] download(String uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			try {
				return FinalHttp.readAll(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
