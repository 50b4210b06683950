package com.elrera.frame.afinal.bitmap.core;

/**
 * 图片显示配置（Displayer 只把它当作类型使用）
 * 
 */
public class BitmapDisplayConfig {
}
