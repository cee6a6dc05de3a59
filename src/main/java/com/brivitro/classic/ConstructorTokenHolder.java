/*
 * Holds one shared ConstructorToken, created when this class is initialized.
 */
package com.brivitro.classic;

final class ConstructorTokenHolder {
    public static final ConstructorToken token = new ConstructorToken((byte) 0);
}
