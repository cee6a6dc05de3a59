/*
 * Holds two package-visible static int counters, both starting at 0.
 */
package com.brivitro.classic;

public final class IdCounters {

    static int lastId = 0;
    
    static int nextId = 0;
}
