/*
 * Runtime-retained field annotation for a one-to-many link; manyColumn has no default, so every
 * use must supply it.
 */
package com.elrera.frame.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表一对多关联
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OneToMany {
	String manyColumn(); //关联表外键
}
