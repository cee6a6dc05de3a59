package com.brivitro.classic;

/** Interface for ready conditions */
public interface ReadyCheck {
    /**
     * Reports whether the implementing condition is currently met.
     */
    boolean isReady();
}
