/*
 * Runtime-retained field annotation that maps a field to a table column, with an optional column
 * name and default value text.
 */
package com.elrera.frame.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表字段标志
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
	public String column() default "";

	public String defaultValue() default "";
}
