package com.brivitro.classic;

/**
 * States of EntityDecodingReader's entity decoder. While inside an entity, the raw text read so far
 * ("&amp" ...) is held in the output queue and the part after '&' in the entity queue. A complete
 * entity replaces the held text with its character; text that turns out not to be an entity is
 * flushed unchanged. Decodes &name; for amp, lt, gt, quot, apos and nbsp, &#NN; and &#xHH;.
 */
public enum ParseState {
    NORMAL, IN_AMP, IN_NAME, IN_NUMBER, IN_DECIMAL, IN_HEX, FLUSHING, FLUSHING_WITHIN_AMP;

    /** Longest entity text after the '&' that is still decoded. */
    private static final int MAX_ENTITY = 10;

    /** True while characters are being held back for an entity. */
    public boolean isInEntity() {
        return this == IN_AMP || this == IN_NAME || this == IN_NUMBER || this == IN_DECIMAL || this == IN_HEX;
    }

    /** Runs one input character c through this state and returns the next state. */
    public ParseState next(char c, CharQueue entity, CharQueue out) {
        if (this == NORMAL || this == FLUSHING || this == FLUSHING_WITHIN_AMP) {
            if (c != '&') {
                return NORMAL;
            }
            entity.clear();
            out.append(c);
            return IN_AMP;
        }
        ParseState following = follow(c);
        if (following != null && entity.size < MAX_ENTITY) {
            entity.append(c);
            out.append(c);
            return following;
        }
        if (c == ';') {
            Character decoded = decode(entity.toString());
            if (decoded != null) {
                out.clear();
                out.append(decoded);
                entity.clear();
                return FLUSHING;
            }
        }
        entity.clear();
        out.append(c);
        return c == '&' ? FLUSHING_WITHIN_AMP : FLUSHING;
    }

    /** The state c leads to inside an entity, or null when c does not continue it. */
    private ParseState follow(char c) {
        boolean digit = c >= '0' && c <= '9';
        boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
        switch (this) {
            case IN_AMP:
                return c == '#' ? IN_NUMBER : letter ? IN_NAME : null;
            case IN_NAME:
                return letter || digit ? IN_NAME : null;
            case IN_NUMBER:
                return c == 'x' || c == 'X' ? IN_HEX : digit ? IN_DECIMAL : null;
            case IN_DECIMAL:
                return digit ? IN_DECIMAL : null;
            default:
                return digit || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') ? IN_HEX : null;
        }
    }

    /**
     * At end of input: a held "&amp" without its ';' is still decoded, anything else held stays as
     * it was read.
     */
    public static void flushEntity(CharQueue out) {
        String held = out.toString();
        Character decoded = held.startsWith("&") ? decode(held.substring(1)) : null;
        if (decoded != null) {
            out.clear();
            out.append(decoded);
        }
    }

    /** The character for the entity text after '&' ("amp", "#38", "#x26"), or null. */
    private static Character decode(String name) {
        try {
            if (name.startsWith("#x") || name.startsWith("#X")) {
                return (char) Integer.parseInt(name.substring(2), 16);
            } else if (name.startsWith("#")) {
                return (char) Integer.parseInt(name.substring(1));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        switch (name) {
            case "amp": return '&';
            case "lt": return '<';
            case "gt": return '>';
            case "quot": return '"';
            case "apos": return '\'';
            case "nbsp": return '\u00a0';
            default: return null;
        }
    }
}
