/*
 * Runtime-retained field annotation that names the images a button shows when selected and when
 * not selected; only the selected image is required.
 */
package com.elrera.frame.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按钮选中与未选中时使用的图片
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Select {
	String selected(); // 选中图片

	String noSelected() default ""; // 未选择图片
}
