/*
 * Checks StringUtil's validators with inputs they should accept and, for most, inputs they should
 * reject, then its half-width and full-width conversions and its MD5 hashing.
 */
package com.dalvirio.surya.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StringUtil rules and conversions. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void rulesAcceptAndReject() {
        assertTrue(StringUtil.isAscii("Goku!~"));
        // The space is rejected, and the empty string on the next line fails too, so isAscii needs
        // at least one character and excludes space.
        assertFalse(StringUtil.isAscii("Go ku"));
        assertFalse(StringUtil.isAscii(""));
        assertTrue(StringUtil.isAlphaNumber("Vegeta9000"));
        assertFalse(StringUtil.isAlphaNumber("9000!"));
        assertTrue(StringUtil.isPostCode("150-0001"));
        assertFalse(StringUtil.isPostCode("150 0001"));
        assertTrue(StringUtil.isTelNumber("090-1234-5678"));
        // Hiragana, katakana, Latin letters, a digit and the long-vowel mark all pass, yet the
        // single katakana on the next line fails.
        assertTrue(StringUtil.isAlphakana("ごくウGoku1ー"));
        assertFalse(StringUtil.isAlphakana("ヴ"));
        assertTrue(StringUtil.isMailAddress("feedback@mail.example"));
        assertFalse(StringUtil.isMailAddress("feedback"));
        // null gives false instead of throwing.
        assertFalse(StringUtil.isMailAddress(null));
        assertTrue(StringUtil.isURLString("http://127.0.0.1:18080/ads/ad1.png"));
        assertFalse(StringUtil.isURLString("not a url"));
    }

    @Test
    public void widthConversionAndMd5() {
        // Letters and digits are widened while the space and "!" stay half-width; the next line
        // reverses the conversion exactly.
        assertEquals("Ｇｏｋｕ ９０００!", StringUtil.hankakuToZenkaku("Goku 9000!"));
        assertEquals("Goku 9000!", StringUtil.zenkakuToHankaku("Ｇｏｋｕ ９０００!"));
        // The hash is 32 lowercase hex digits, the MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.createMd5Hash("abc"));
    }
}
