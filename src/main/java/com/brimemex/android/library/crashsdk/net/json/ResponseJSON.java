package com.brimemex.android.library.crashsdk.net.json;

/**
 * The crash log server's answer: a code (0 is success), a message and the upload settings.
 */
public class ResponseJSON {

    private int code;
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * The storage settings: the COS credential (itself a JSON string), the path prefix, region
     * and bucket.
     */
    public static class Data {

        private String cosCredential;
        private String storagePath;
        private String region;
        private String bucketName;

        public String getCosCredential() {
            return cosCredential;
        }

        public String getStoragePath() {
            return storagePath;
        }

        public String getRegion() {
            return region;
        }

        public String getBucketName() {
            return bucketName;
        }
    }
}
