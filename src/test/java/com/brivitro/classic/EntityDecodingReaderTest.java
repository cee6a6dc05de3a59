/*
 * Checks that EntityDecodingReader decodes named and numeric references, and passes unknown names,
 * lone ampersands, unterminated references and empty or malformed numeric references through
 * unchanged.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

public class EntityDecodingReaderTest {
    /**
     * Reading through BufferedReader.readLine pulls the whole decoded single-line input through
     * the reader.
     */
    private static String decode(String text) throws Exception {
        return new BufferedReader(new EntityDecodingReader(new StringReader(text))).readLine();
    }

    @Test
    public void decodesEntitiesAndPassesOtherTextThrough() throws Exception {
        assertEquals("Tom & Jerry <1> \"A\" B", decode("Tom &amp; Jerry &lt;1&gt; &quot;&#65;&quot; &#x42;"));
        assertEquals("&bogus; & x &&", decode("&bogus; & x &&amp;"));
        assertEquals("a&b&", decode("a&b&amp"));
        assertEquals("&#;&#xZ;", decode("&#;&#xZ;"));
    }
}
