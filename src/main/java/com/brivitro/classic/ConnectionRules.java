package com.brivitro.classic;

import java.net.URLConnection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Tests a stream connection against rule lists. A rule is a Pattern for the whole Content-Type
 * (parameters after ';' left out); a connection without a content type matches no rule.
 */
final class ConnectionRules {
    private ConnectionRules() {
    }

    static boolean matchesAny(URLConnection connection, List rules) {
        String type = connection.getContentType();
        if (type == null) {
            return false;
        }
        type = type.split(";")[0].trim().toLowerCase();
        for (Object rule : rules) {
            if (((Pattern) rule).matcher(type).matches()) {
                return true;
            }
        }
        return false;
    }
}
