package com.elrera.frame.afinal.http;

import android.content.Context;

import com.elrera.frame.entity.Result;

/**
 * 请求回调，都在主线程执行。onSuccess 收到的是响应体字符串。
 * 子类的方法体里直接用外部类的名字（context、data、finish() 等），所以这里除回调外不设非 private 成员。
 */
public abstract class AjaxCallBack<T> {

	public AjaxCallBack() {
	}

	/** 不显示加载框，调用方自己处理 */
	public AjaxCallBack(Context c) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	/** 请求流程中不会调用；没有人读取其结果 */
	protected Result parseResult(String str) {
		return null;
	}
}
