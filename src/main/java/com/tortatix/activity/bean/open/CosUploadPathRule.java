/*
 * Read-only settings of one storage business type, exposed only through getters and printed by
 * toString for logging.
 */
package com.tortatix.activity.bean.open;

/**
 * The path rule of one business type: where objects are put (host, path) and read (cdnHost).
 * Hosts come without scheme.
 */
public class CosUploadPathRule {

    /**
     * path and pathRule are separate strings; neither is parsed or combined here, so any
     * placeholder filling happens where they are used.
     */
    private String path;
    private String pathRule;
    private String host;
    private String cdnHost;
    private String bucket;
    private String region;
    private String cutRule;
    private String defaultPicture;
    private String spamPicture;
    /**
     * isSpam and bucketAcl are plain ints whose values this class does not interpret; unset fields
     * read as 0, and unset strings as null.
     */
    private int isSpam;
    private int bucketAcl;

    public String getPath() {
        return path;
    }

    public String getPathRule() {
        return pathRule;
    }

    public String getHost() {
        return host;
    }

    public String getCdnHost() {
        return cdnHost;
    }

    public String getBucket() {
        return bucket;
    }

    public String getRegion() {
        return region;
    }

    public String getCutRule() {
        return cutRule;
    }

    public String getDefaultPicture() {
        return defaultPicture;
    }

    public String getSpamPicture() {
        return spamPicture;
    }

    public int getIsSpam() {
        return isSpam;
    }

    public int getBucketAcl() {
        return bucketAcl;
    }

    /**
     * defaultPicture and spamPicture are left out of this text, so a log line does not show them
     * even when they are set.
     */
    @Override
    public String toString() {
        return "CosUploadPathRule{path='" + path + "', pathRule='" + pathRule + "', host='" + host
                + "', cdnHost='" + cdnHost + "', bucket='" + bucket + "', region='" + region
                + "', cutRule='" + cutRule + "', isSpam=" + isSpam + ", bucketAcl=" + bucketAcl + '}';
    }
}
