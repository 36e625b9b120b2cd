/*
 * Hashes bytes with the named MessageDigest algorithm, with an optional salt and a rehash count.
 * md5 passes the string's bytes in the platform default charset with no salt and 0 iterations.
 * Because the rehash loop starts at 1, that yields one plain MD5.
 */
package com.fenvilin.letalk.security.codec;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * 支持SHA-1/MD5消息摘要的工具类.
 */
public class DigestUtil {
	private static SecureRandom random = new SecureRandom();

	/**
	 * 对输入字符串进行md5散列.
	 */
	public static byte[] md5(String input) {
		return digest(input.getBytes(), "MD5", null, 0);
	}

	/**
	 * 对字符串进行散列, 支持md5与sha1算法.
	 */
	private static byte[] digest(byte[] input, String algorithm, byte[] salt, int iterations) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);

			if (salt != null) {
				digest.update(salt);
			}

			byte[] result = digest.digest(input);

			// Each pass after the first rehashes the previous result. For example, iterations 3
			// gives the first digest plus two rehashes, and any value of 1 or less gives the first
			// digest only.
			for (int i = 1; i < iterations; i++) {
				digest.reset();
				result = digest.digest(result);
			}
			return result;
		} catch (GeneralSecurityException e) {
			// An unknown algorithm name surfaces as an unchecked RuntimeException that wraps the
			// original exception.
			throw new RuntimeException(e);
		}
	}
}
