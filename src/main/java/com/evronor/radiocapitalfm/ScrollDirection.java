/*
 * Three scroll states: no movement, moving down, or moving up.
 */
package com.evronor.radiocapitalfm;

public enum ScrollDirection {
    NONE,
    DOWN,
    UP
}
