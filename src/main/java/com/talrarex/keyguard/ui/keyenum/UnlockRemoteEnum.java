/*
 * Names six remote keys, each tagged with a fixed integer that getValue returns.
 */
package com.talrarex.keyguard.ui.keyenum;

public enum UnlockRemoteEnum {
    VOL_DOWN(90),
    UP(48),
    DOWN(77),
    LEFT(78),
    RIGHT(49),
    VOL_UP(15);

    private int value;

    UnlockRemoteEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
