package com.brivitro.classic;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Content types of images and video, which carry no stream metadata.
 */
final class ExtraRules {
    static final List<Pattern> rules = Arrays.asList(Pattern.compile("(image|video)/.*"));

    private ExtraRules() {
    }
}
