/*
 * Holds one shared ConstructorTokenAlt, created when this class is initialized.
 */
package com.brivitro.classic;

final class ConstructorTokenAltHolder {
    public static final ConstructorTokenAlt token = new ConstructorTokenAlt((byte) 0);
}
