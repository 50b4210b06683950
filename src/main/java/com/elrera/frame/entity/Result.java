package com.elrera.frame.entity;

/**
 * AjaxCallBack.parseResult 的返回类型；调用方不读取其内容。
 */
public class Result {
}
