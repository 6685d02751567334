/*
 * Mutable holder pairing an int value with an optional extra object, which stays null under the
 * one-argument constructor.
 */
package com.sm.lib.vo;

public class TaggedValue {
    public int value;
    public Object extra;

    public TaggedValue(int value) {
        this.value = value;
    }

    public TaggedValue(int value, Object extra) {
        this.value = value;
        this.extra = extra;
    }
}
