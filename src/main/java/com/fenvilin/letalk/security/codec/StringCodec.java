/*
 * Builds string helpers on top of DigestUtil and Base64Codec. md5Hex hashes the input with MD5 and
 * Base64-encodes the 16-byte digest. The decode helpers turn a decoding IOException into a null
 * result, and base64DecodeUtf8 passes that null straight on instead of building a String.
 */
package com.fenvilin.letalk.security.codec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * MD5与Base64编解码工具集.
 */
public class StringCodec {

	/**
	 * 对输入字符串进行md5散列, 使用默认字符集编码.
	 */
	public static String md5Hex(String input) {
		byte[] md5Result = DigestUtil.md5(input);
		// The returned text is the Base64 form of the digest bytes.
		return base64Encode(md5Result);
	}

	// Base64-------------------------------------------------------

	/**
	 * 对Byte[]进行Base64编码.
	 */
	public static String base64Encode(byte[] input) {
		return Base64Codec.encode(input);
	}


	/**
	 * 对String进行Base64解码, 失败时返回null.
	 */
	public static byte[] base64Decode(String input) {
		try {
			return Base64Codec.decode(input);
		} catch (IOException e) {
			return null;
		}
	}


	/**
	 * 对Base64编码的String进行解码, 使用UTF8编码.
	 */
	public static String base64DecodeUtf8(String input) {
		try {
			byte[] decoded = base64Decode(input);
			if (decoded == null) {
				return null;
			}
			return new String(decoded, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

}
