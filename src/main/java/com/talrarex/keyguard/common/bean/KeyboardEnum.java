/*
 * Each key pairs an action with a value, and only digit keys carry something to enter, so a key
 * handler should switch on getType before it uses getValue.
 */
package com.talrarex.keyguard.common.bean;

/**
 * The keys of the PIN keypads: what a key does and the digit it enters.
 */
public enum KeyboardEnum {
    zero(ActionEnum.add, "0"),
    one(ActionEnum.add, "1"),
    two(ActionEnum.add, "2"),
    three(ActionEnum.add, "3"),
    four(ActionEnum.add, "4"),
    five(ActionEnum.add, "5"),
    six(ActionEnum.add, "6"),
    seven(ActionEnum.add, "7"),
    eight(ActionEnum.add, "8"),
    nine(ActionEnum.add, "9"),
    del(ActionEnum.delete, "del"),
    cancel(ActionEnum.cancel, "cancel");

    public enum ActionEnum {
        add, delete, longClick, cancel
    }

    private ActionEnum type;
    /**
     * For digits, the single character to enter; for del and cancel, a label equal to the
     * constant's name.
     */
    private String value;

    KeyboardEnum(ActionEnum type, String value) {
        this.type = type;
        this.value = value;
    }

    public ActionEnum getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
