/*
 * Hashes text with MD5 in the caller's charset and returns the digest as hex.
 */
package com.allator.security;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public final class Encrypt {

	private Encrypt() {
	}

	/**
	 * MD5 摘要
	 * @param text 原文
	 * @param charset 原文的字符集，如 "utf-8"
	 * @return 32 位小写十六进制字符串
	 */
	public static String MD5(String text, String charset) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName(charset)));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
				// byte, so 16 bytes give exactly 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
