/*
 * Hashes a string's UTF-8 bytes with MD5 and hex-encodes the 16-byte digest by hand into 32
 * lowercase characters. If MD5 or UTF-8 is unavailable, the checked exception becomes an
 * IllegalStateException.
 */
package com.zalnetix.patient.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具：字符串（UTF-8）的 32 位小写十六进制摘要。
 */
public class MD5Util {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask after the shift is needed because bytes are signed: (byte)0xA3 >> 4 is
				// -6, and & 0xf turns that into 10, which gives 'a'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
				out[i * 2 + 1] = HEX[digest[i] & 0xf];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
