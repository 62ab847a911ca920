/*
 * Rejects typed or pasted text unless every character is printable ASCII, and also rejects a lone
 * space. filter runs three checks in order: a single space, then any character in the listed CJK,
 * punctuation or full-width blocks, then any character outside the printable range. A rejection
 * returns an empty string, which drops the insertion, while null keeps the input unchanged.
 */
package com.jaltatia.ipc.ui.account;

import android.text.InputFilter;
import android.text.Spanned;

public class AsciiInputFilter implements InputFilter {

    /**
     * Returns false at the first character outside the printable range; an empty string has no
     * such character and yields true.
     */
    public boolean isPrintableAscii(String s) {
        boolean ret = false;
        for (int i = 0; i < s.length(); i++) {
            if (!isPrintableAsciiChar(s.charAt(i))) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }



    public boolean isPrintableAsciiChar(char c) {
        // Accepts space (32) through '~' (126); control characters, DEL (127) and every non-ASCII
        // char fail.
        return c >= ' ' && c < '\177';
    }

    public boolean containsCjk(String s) {
        boolean ret = false;
        char[] chars = s.toCharArray();
        for (int i =0; i < s.length(); i++) {
            if (isCjk(chars[i])) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Goes by the char's Unicode block, so general punctuation such as curly quotes and full-width
     * forms count here too, not just ideographs.
     */
    public boolean isCjk(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                block == Character.UnicodeBlock.GENERAL_PUNCTUATION ||
                block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The checks read the whole source string. Only a source that is exactly one space is
        // caught here, because space passes the printable test below. Deletions arrive with an
        // empty source and fall through to null.
        if (source.equals(" "))
            return "";                     //不允许输入空格

        if (containsCjk(source.toString())) return "";

        if (!isPrintableAscii(source.toString())) return "";

        return null;
    }
}
