/*
 * Empty marker class. Only package code can create one, through the byte constructor, which
 * ignores its value.
 */
package com.brivitro.classic;

public final class ConstructorToken {
    private ConstructorToken() {
    }

    ConstructorToken(byte marker) {
        this();
    }
}
