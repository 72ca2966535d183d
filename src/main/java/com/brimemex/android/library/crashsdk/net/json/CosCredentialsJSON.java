/*
 * Exposes only getters: no code here assigns the fields, so they take their values when the object
 * is built from JSON.
 */
package com.brimemex.android.library.crashsdk.net.json;

/**
 * A temporary COS key: the credentials and the time range (seconds) they hold for.
 */
public class CosCredentialsJSON {

    /**
     * Null until filled, so a caller must check it before reading the id, key or token.
     */
    private Credentials credentials;
    /**
     * Both ends of the range are seconds and stay 0 when the source leaves them out.
     */
    private long startTime;
    private long expiredTime;

    public Credentials getCredentials() {
        return credentials;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * Static, so it can be created without an outer instance.
     */
    public static class Credentials {

        private String tmpSecretId;
        private String tmpSecretKey;
        private String sessionToken;

        public String getTmpSecretId() {
            return tmpSecretId;
        }

        public String getTmpSecretKey() {
            return tmpSecretKey;
        }

        public String getSessionToken() {
            return sessionToken;
        }
    }
}
