package com.elrera.frame.afinal.db.table;

/**
 * 属性对象（Id 的父类）
 */
public class Property {
}
