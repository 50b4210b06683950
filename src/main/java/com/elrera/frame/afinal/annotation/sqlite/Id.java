/*
 * Runtime-retained field annotation that marks an entity's primary-key field, with an optional
 * column name.
 */
package com.elrera.frame.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库ID标志
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	public String column() default "";
}
