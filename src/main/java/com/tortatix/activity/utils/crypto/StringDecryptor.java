package com.tortatix.activity.utils.crypto;

/**
 * Placeholder for the SDK's string decryptor: it decrypts nothing and hands its input back.
 */
public class StringDecryptor {

    public static String decrypt(String value, String key) {
        return value;
    }
}
