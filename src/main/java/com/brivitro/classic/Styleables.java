package com.brivitro.classic;

/**
 * Attribute sets that custom views read from their layout XML (res/values/attrs.xml).
 */
final class Styleables {
    /** Index 0 is animationDuration, SlidingPanel's fade duration in ms. */
    static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
