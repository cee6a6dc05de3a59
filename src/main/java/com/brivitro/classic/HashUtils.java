/*
 * Builds hash codes incrementally with the multiplier 37, adding 0 for null and otherwise the
 * object's own hashCode.
 */
package com.brivitro.classic;

import java.lang.reflect.Array;

public final class HashUtils {
    public static int appendHashCode(int previousHashCode, Object obj) {
        int hashCode;
        if (obj == null) {
            hashCode = previousHashCode * 37 + 0;
        } else if (!obj.getClass().isArray()) {
            hashCode = previousHashCode * 37 + obj.hashCode();
        } else {
            // Arrays, nested ones included, fold in each element in order instead of the array's
            // identity hash, and an empty array leaves previousHashCode unchanged. For example,
            // {1, 2} from 17 gives (17*37+1)*37+2 = 23312.
            int length = Array.getLength(obj);
            for (int i = 0; i < length; i++) {
                int elementHashCode = appendHashCode(previousHashCode, Array.get(obj, i));
                previousHashCode = elementHashCode;
            }

            hashCode = previousHashCode;
        }
        return hashCode;
    }
}
