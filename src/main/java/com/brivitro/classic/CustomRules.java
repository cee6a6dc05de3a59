package com.brivitro.classic;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rules added while the app runs; empty at start.
 */
final class CustomRules {
    static final List<Pattern> rules = new ArrayList<Pattern>();

    private CustomRules() {
    }
}
