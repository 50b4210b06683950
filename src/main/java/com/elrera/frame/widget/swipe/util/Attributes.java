/*
 * Holds only the Mode enum, with the values Single and Multiple.
 */
package com.elrera.frame.widget.swipe.util;

public class Attributes {

    public enum Mode {
        Single, Multiple
    }
}
