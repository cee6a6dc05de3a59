package com.brivitro.classic;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Content types of text pages, such as a server's status or error page: no ICY header block follows.
 */
final class PrimaryRules {
    static final List<Pattern> rules = Arrays.asList(Pattern.compile("text/.*"));

    private PrimaryRules() {
    }
}
