/*
 * Calls AsciiInputFilter.filter directly with an empty destination. By the InputFilter contract,
 * null keeps the insert and an empty string drops all of it. A lone space, a CJK character or an
 * accented letter after ASCII letters is dropped whole, while the mixed text with punctuation is
 * kept.
 */
package com.jaltatia.ipc.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;

import org.junit.Test;

public class AsciiInputFilterTest {

    @Test
    public void aSpaceCjkOrNonAsciiDropsTheWholeInsertWhilePrintableAsciiStays() {
        AsciiInputFilter filter = new AsciiInputFilter();
        SpannableString dest = new SpannableString("");

        assertNull(filter.filter("Pass word1!", 0, 11, dest, 0, 0));
        assertEquals("", filter.filter(" ", 0, 1, dest, 0, 0));
        assertEquals("", filter.filter("ab\u5bc6", 0, 3, dest, 0, 0));
        assertEquals("", filter.filter("ab\u00e9", 0, 3, dest, 0, 0));
    }
}
