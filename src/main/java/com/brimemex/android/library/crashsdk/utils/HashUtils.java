package com.brimemex.android.library.crashsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash of signatures and log ids: lowercase hex MD5 of the UTF-8 text.
 */
public final class HashUtils {

	private HashUtils() {
	}

	public static String hash(String text) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return new String(CodecUtils.encode(md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
