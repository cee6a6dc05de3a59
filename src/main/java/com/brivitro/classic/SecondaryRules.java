package com.brivitro.classic;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Content types of playlist files (.pls, .m3u), which list streams instead of being one.
 */
final class SecondaryRules {
    static final List<Pattern> rules = Arrays.asList(Pattern.compile("audio/(x-)?scpls"),
            Pattern.compile("(audio|application)/(x-|vnd\\.apple\\.)?mpegurl"));

    private SecondaryRules() {
    }
}
