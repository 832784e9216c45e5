/*
 * The two arrow directions passed to ArrowClickListener by PageWithArrowDelegate.
 */
package com.evvolor.app.lib;

public enum Direction {
    Left, Right;
}
