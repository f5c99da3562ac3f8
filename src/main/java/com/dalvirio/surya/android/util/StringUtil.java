/*
 * Checks strings against regular expressions or Android's Patterns, hashes them to lowercase
 * hexadecimal MD5, and converts digits and Latin letters between half-width and full-width forms.
 * Every check matches the whole string. The character-class checks fail on an empty string because
 * their patterns need at least one character. Only isMailAddress accepts null, returning false.
 */
package com.dalvirio.surya.android.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @see android.util.Patterns
 */
public class StringUtil {

	
    /**
     * Printable ASCII from '!' to '~'; space and control characters fail the check.
     */
    private static final String ASCII_PATTERN = "[!-~]+";
    /**
     * Letters, digits and hyphens in any order, so a value such as "123-4567" passes, as does "-"
     * alone.
     */
    private static final String POSTCODE_PATTERN = "[0-9a-zA-Z-]+";
	
	
	/**
	 * Uriの文字列の場合に、アドレスかどうか判断する
	 *
	 * @param str 判断させる文字列
	 * @return true:アドレスらしい
	 */
	public static boolean isURLString(String str) {

		return Patterns.WEB_URL.matcher(str).matches();
	}


	/**
	 * ASCIIコード判定
	 * @param str
	 * @return true :ASCIIコード
	 */
	public static boolean isAscii(final String str) {

		return str.matches(ASCII_PATTERN);
	}


	/**
	 * 英数判定
	 * @param str
	 * @return true :英数字
	 */
	public static boolean isAlphaNumber(final String str) {

		return str.matches("[0-9a-zA-Z]+");
	}

	
    /**
     * 郵便番号用の英数判定<br>
     * 現在の郵便番号にはハイフンがあるため
     * @param str
     * @return true :郵便番号用英数字
     */
	public static boolean isPostCode(final String str) {

	    return str.matches(POSTCODE_PATTERN);
	}

	public static boolean isTelNumber(String str) {
		return Patterns.PHONE.matcher(str).matches();
	}

	// 英数字・ひらがな・カタカナ・長音記号のみか判定
	public static boolean isAlphakana(String str) {
		return str.matches("[0-9a-zA-Z\u3041-\u3093\u30a1-\u30f3\u30fc]+");
	}

	/**
	 * @param str
	 * @return メールアドレスならtrue
	 */
	public static boolean isMailAddress(String str) {
		if (!TextUtils.isEmpty(str)) {
			return Patterns.EMAIL_ADDRESS.matcher(str).matches();
		}
		return false;
	}

	/**
	 * 現在時刻取得
	 * @return 時刻
	 */
	public static synchronized String getCurrentTimeString(){
		return Long.toString(System.currentTimeMillis());
	}

	public static String createMd5Hash(String value) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (final NoSuchAlgorithmException e) {
            Logger.e(e.getMessage());
		}
		md.reset();
		// getBytes uses the platform default charset, so non-ASCII input hashes according to that
		// encoding.
		byte[] bytes = value.getBytes();
		md.update(bytes, 0, bytes.length);
		return asHex(md.digest());
	}

	public static String hankakuToZenkaku(String str){
		StringBuilder sb = new StringBuilder(str);
		int c = 0;

		for(int i = 0; i < sb.length(); i++){
			c = (int) sb.charAt(i);
			if ((c >= 0x30 && c <= 0x39) || 	// 数字
					(c >= 0x41 && c <= 0x5a) ||	// 半角アルファベット大文字
					(c >= 0x61 && c <= 0x7a) 	// 半角アルファベット小文字
				) {
				// Full-width forms sit 0xFEE0 above their ASCII counterparts: '0' at 0x30 becomes
				// 0xFF10, and 'A' at 0x41 becomes 0xFF21.
				c = c + 0xFEE0;
				sb.setCharAt(i, (char)c);
			}
		}

		return sb.toString();
	}

	public static String zenkakuToHankaku(String str){
		StringBuilder sb = new StringBuilder(str);
		int c = 0;

		for(int i = 0; i < sb.length(); i++){
			c = (int) sb.charAt(i);
			if ((c >= 0xff10 && c <= 0xff19) || // 全角数字
					(c >= 0xff21 && c <= 0xff3a) || // 全角アルファベット大文字
					(c >= 0xff41 && c <= 0xff5a)  	// 全角アルファベット小文字
				) {
				c = c - 0xFEE0;
				sb.setCharAt(i, (char)c);
			}
		}

		return sb.toString();
	}

	private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
	private static String asHex(byte[] buf) {
	    final char[] chars = new char[buf.length * 2];
	    for( int i = 0; i < buf.length; i ++ ) {
	        // Masking before the shift keeps the sign bit of a negative byte out: 0xAB, stored as
	        // -85, yields 'a' then 'b'.
	        chars[2 * i] = HEX_CHARS[(buf[i] & 0xf0) >>> 4];
	        chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0f];
	    }
	    return new String(chars);
	}
	
}
