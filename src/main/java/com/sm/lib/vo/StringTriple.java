/*
 * Mutable holder for three strings; the no-argument constructor leaves all three null, and the
 * other sets them in order.
 */
package com.sm.lib.vo;

public class StringTriple {
    public String first;
    public String second;
    public String third;

    public StringTriple() {
    }

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
