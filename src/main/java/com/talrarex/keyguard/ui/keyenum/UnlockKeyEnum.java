/*
 * Names three keys, each tagged with a fixed integer that getValue returns.
 */
package com.talrarex.keyguard.ui.keyenum;

public enum UnlockKeyEnum {
    CH_DOWN(82),
    CH_UP(4),
    MENU(25);
    private int value;

    UnlockKeyEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
