/*
 * Holds four strings and a list of entries for an ExtraBlockList owner. Construction sets every
 * string to empty rather than null and starts with an empty list. The byte argument is ignored.
 */
package com.brivitro.classic;

import java.util.ArrayList;
import java.util.List;

final class TrackMetadata {
    String stringOne;
    String stringTwo;
    String stringThree;
    String stringFour;
    List entries;
    final ExtraBlockList owner;

    TrackMetadata(ExtraBlockList owner, byte marker) {
        this(owner);
    }

    private TrackMetadata(ExtraBlockList owner) {
        this.owner = owner;
        this.stringOne = "";
        this.stringTwo = "";
        this.stringThree = "";
        this.stringFour = "";
        this.entries = new ArrayList();
    }
}
