package com.elrera.frame.afinal.db.table;

/**
 * 主键对象
 */
public class Id extends Property {
}
