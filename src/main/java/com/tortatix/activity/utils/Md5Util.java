/*
 * Hex MD5 of a string's UTF-8 bytes.
 */
package com.tortatix.activity.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {

    /**
     * @return 小写十六进制 MD5
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes widening to ffffffxx, and %02x keeps the
                // leading zero, so 0x0a becomes 0a and the result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.e("md5 e = " + e.getMessage());
            return "";
        }
    }
}
