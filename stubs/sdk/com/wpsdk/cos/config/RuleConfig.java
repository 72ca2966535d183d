// Stand-in for the maker's COS SDK (com.wpsdk.cos), not its code: the storage side of a path rule.
package com.wpsdk.cos.config;

public class RuleConfig {

    private String cndHost;
    private int isSpam;
    private String bucket;
    private String region;
    private String cutRule;
    private String defaultPicture;
    private String spamPicture;

    public void setCndHost(String cndHost) {
        this.cndHost = cndHost;
    }

    public String getCndHost() {
        return cndHost;
    }

    public void setIsSpam(int isSpam) {
        this.isSpam = isSpam;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCutRule(String cutRule) {
        this.cutRule = cutRule;
    }

    public void setDefaultPicture(String defaultPicture) {
        this.defaultPicture = defaultPicture;
    }

    public void setSpamPicture(String spamPicture) {
        this.spamPicture = spamPicture;
    }

    @Override
    public String toString() {
        return "RuleConfig{cndHost='" + cndHost + "', isSpam=" + isSpam + ", bucket='" + bucket + "', region='"
                + region + "', cutRule='" + cutRule + "', defaultPicture='" + defaultPicture + "', spamPicture='"
                + spamPicture + "'}";
    }
}
