/*
 * Null-tolerant equality helpers: two nulls are equal, and null never equals a non-null object.
 */
package com.brivitro.classic;

public final class Equality {
    public static boolean equal(long a, long b) {
        return a == b;
    }

    public static boolean equal(Object obj, Object obj1) {
        if (obj == null) {
            return obj1 == null;
        } else {
            return obj.equals(obj1);
        }
    }
}
