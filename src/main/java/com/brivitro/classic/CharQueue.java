package com.brivitro.classic;

/**
 * A first-in first-out queue of chars with a fixed capacity. When full, append drops the oldest
 * char, so the queue always holds the newest ones.
 */
public final class CharQueue {
    private final char[] chars;
    private int head;
    public int size;

    public CharQueue(int capacity) {
        chars = new char[capacity];
    }

    public void append(char c) {
        if (size == chars.length) {
            poll();
        }
        chars[(head + size) % chars.length] = c;
        size++;
    }

    /** The oldest char, or -1 when empty. */
    public int peek() {
        return size > 0 ? chars[head] : -1;
    }

    /** Removes and returns the oldest char, or -1 when empty. */
    public int poll() {
        int c = peek();
        if (size > 0) {
            head = (head + 1) % chars.length;
            size--;
        }
        return c;
    }

    public void clear() {
        head = 0;
        size = 0;
    }

    /** Compares in place: the ICY header scan asks after every byte it appends. */
    public boolean endsWith(String suffix) {
        int start = size - suffix.length();
        if (start < 0) {
            return false;
        }
        for (int i = 0; i < suffix.length(); i++) {
            if (chars[(head + start + i) % chars.length] != suffix.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            sb.append(chars[(head + i) % chars.length]);
        }
        return sb.toString();
    }
}
