package com.elrera.frame.activity;

import com.elrera.frame.afinal.FinalActivity;

/**
 * BaseActivity 的父类。没有调用方使用滑动返回的接口，所以这里不加任何行为。
 */
public class SwipeBackActivity extends FinalActivity {
}
