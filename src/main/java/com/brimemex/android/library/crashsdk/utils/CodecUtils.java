package com.brimemex.android.library.crashsdk.utils;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodings and digests of the COS request signature.
 */
public final class CodecUtils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private CodecUtils() {
	}

	/**
	 * Content-MD5 (RFC 1864): Base64 of the file's binary MD5, or "" when it cannot be read.
	 */
	public static String contentMd5(File file) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
			return Base64.encodeToString(md5, Base64.NO_WRAP);
		} catch (IOException | GeneralSecurityException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * HMAC-SHA1 of data under key, or null when it cannot be made.
	 */
	public static byte[] hmac(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException | RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Lowercase hex.
	 */
	public static char[] encode(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
			out[2 * i + 1] = HEX[bytes[i] & 0xf];
		}
		return out;
	}

	/**
	 * SHA-1 of the UTF-8 text.
	 */
	public static byte[] digest(String text) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lowercase hex of a digest.
	 */
	public static String digest(byte[] digest) {
		return new String(encode(digest));
	}

	/**
	 * Percent-encoding of every character but the unreserved ones; "+", "/" and "=" are encoded.
	 */
	public static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * urlEncode that keeps "/".
	 */
	public static String encodePath(String path) {
		return urlEncode(path).replace("%2F", "/");
	}
}
