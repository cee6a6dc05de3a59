package com.brivitro.classic;

import android.graphics.Color;

/**
 * Parses colours written as "#rrggbb", "#aarrggbb" or a colour name such as "red".
 */
public final class ColorParser {
    /**
     * Throws IllegalArgumentException for anything else, which callers catch to keep the colour
     * they had.
     */
    public static int parse(String color) {
        return Color.parseColor(color);
    }
}
