package com.fenvilin.letalk.security.codec;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64编解码（标准字母表，不换行）.
 */
public class Base64Codec {

	public static String encode(byte[] input) {
		return Base64.encodeToString(input, Base64.NO_WRAP);
	}

	public static byte[] decode(String input) throws IOException {
		try {
			return Base64.decode(input, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
