/*
 * Checks resolvePath: a relative name joins the playlist's folder, a file URL is kept unchanged,
 * and a playlist path with no folder yields an empty string.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileUtilsTest {
    @Test
    public void resolvePathPutsTheFileBesideThePlaylistAndKeepsFileUrls() {
        assertEquals("a/b/x.mp3", FileUtils.resolvePath("x.mp3", "a/b/list.pls"));
        assertEquals("file:///sdcard/x.mp3", FileUtils.resolvePath("file:///sdcard/x.mp3", "a/b/list.pls"));
        assertEquals("", FileUtils.resolvePath("x.mp3", "list.pls"));
    }
}
