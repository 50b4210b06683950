package com.elrera.frame.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.elrera.frame.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * setContentView 之后，给每个 @ViewInject 字段注入控件，并把 click 指定的方法设为点击事件。
 * 布局中没有的控件、类型不符的字段跳过。
 */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		injectViews(this);
	}

	private static void injectViews(Activity activity) {
		for (Class<?> c = activity.getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = activity.findViewById(inject.id());
				// 布局中没有的控件，或类型与字段不符的（同一 id 注入到两种字段时），跳过。
				if (view == null || !field.getType().isInstance(view)) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (inject.click().length() > 0) {
					view.setOnClickListener(new MethodClick(activity, inject.click()));
				}
			}
		}
	}

	private static class MethodClick implements View.OnClickListener {
		private final Object target;
		private final Method method;

		MethodClick(Object target, String name) {
			this.target = target;
			try {
				this.method = target.getClass().getMethod(name, View.class);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(target, v);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
