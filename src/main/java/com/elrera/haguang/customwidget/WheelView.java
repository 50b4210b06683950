package com.elrera.haguang.customwidget;

/**
 * Named only by the wheel listener interfaces, which nothing uses.
 */
public class WheelView {
}
