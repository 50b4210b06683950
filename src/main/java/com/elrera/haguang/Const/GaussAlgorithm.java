/*
 * Blurs a bitmap by shrinking it fourfold, then running three rounds of horizontal and vertical
 * box blur on its packed ARGB pixels. The small result is returned as a drawable.
 */
package com.elrera.haguang.Const;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 模糊处理：先缩小，再做几次水平、竖直方向的盒式模糊
 */
public class GaussAlgorithm {
	private static final int SCALE = 4;
	private static final int RADIUS = 4;
	private static final int ITERATIONS = 3;

	public static Drawable BoxBlurFilter(Bitmap bmp) {
		// A 400 x 300 bitmap becomes 100 x 75, with at least one pixel each way.
		int width = Math.max(bmp.getWidth() / SCALE, 1);
		int height = Math.max(bmp.getHeight() / SCALE, 1);
		Bitmap small = Bitmap.createScaledBitmap(bmp, width, height, true);
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		small.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < ITERATIONS; i++) {
			blur(in, out, width, height);
			// Each pass writes its output transposed. The second pass therefore blurs the original
			// columns and leaves the pixels back in row order in in.
			blur(out, in, height, width);
		}
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(in, 0, width, 0, 0, width, height);
		return new BitmapDrawable(Resources.getSystem(), blurred);
	}

	/**
	 * 对每一行做盒式模糊，结果转置写入 out（第二次调用时即处理列）
	 */
	private static void blur(int[] in, int[] out, int width, int height) {
		int div = RADIUS * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			for (int x = 0; x < width; x++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -RADIUS; k <= RADIUS; k++) {
					// Samples past an edge are clamped to the edge pixel, so at x = 0 that pixel
					// counts five times among the nine.
					int p = in[row + Math.min(Math.max(x + k, 0), width - 1)];
					a += (p >>> 24) & 0xff;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				out[x * height + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
			}
		}
	}
}
