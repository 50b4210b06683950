package com.elrera.haguang.timeData;

/**
 * 生日选择（P16ShopDetailActivity 中未使用的字段的类型）
 */
public class SelectBirthday {
}
