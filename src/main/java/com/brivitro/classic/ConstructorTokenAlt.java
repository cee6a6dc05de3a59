/*
 * Empty marker class that only this package can create, through the byte constructor; the byte is
 * ignored.
 */
package com.brivitro.classic;

public final class ConstructorTokenAlt {
    private ConstructorTokenAlt() {
    }

    ConstructorTokenAlt(byte marker) {
        this();
    }
}
