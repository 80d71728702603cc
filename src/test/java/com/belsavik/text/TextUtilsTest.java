/*
 * Checks that an empty pattern or delimiter leaves the text whole in TextUtils.replaceAll and
 * split; the timeout fails a call that never returns.
 */
package com.belsavik.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextUtilsTest {

    @Test(timeout = 5000)
    public void emptyPatternOrDelimiterLeavesTheTextWhole() {
        assertEquals("ticket", TextUtils.replaceAll("ticket", "", "-"));
        assertArrayEquals(new String[] {"ticket"}, TextUtils.split("ticket", ""));
    }
}
