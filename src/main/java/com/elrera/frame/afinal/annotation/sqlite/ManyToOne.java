/*
 * Runtime-retained field annotation that marks a field holding another entity in a many-to-one
 * link and names the linking column.
 */
package com.elrera.frame.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表多对一关联设置
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ManyToOne {
	String column() default "";// 关联列名
}
