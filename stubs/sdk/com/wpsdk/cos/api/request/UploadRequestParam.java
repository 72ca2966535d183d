// Stand-in for the maker's COS SDK (com.wpsdk.cos), not its code: where and how one object is
// uploaded.
package com.wpsdk.cos.api.request;

import com.wpsdk.cos.config.RuleConfig;

public class UploadRequestParam {

    private final Builder values;

    private UploadRequestParam(Builder builder) {
        values = builder;
    }

    public String getUid() {
        return values.uid;
    }

    public String getUniFileName() {
        return values.uniFileName;
    }

    public String getTmpSecret() {
        return values.tmpSecret;
    }

    /** The target directory as an url: scheme, host and path. */
    public String getAbsolutePath() {
        return values.absolutePath;
    }

    public RuleConfig getRuleConfig() {
        return values.ruleConfig;
    }

    public FileCommonInfo getFileCommonInfo() {
        return values.fileCommonInfo;
    }

    public static class Builder {
        private final String uid;
        private String businessFolder;
        private String apiType;
        private String uniFileName;
        private String tmpSecret;
        private String absolutePath;
        private RuleConfig ruleConfig;
        private int bucketAcl;
        private FileCommonInfo fileCommonInfo;

        /** The second value is passed empty by every caller and is not used here. */
        public Builder(String uid, String unused) {
            this.uid = uid;
        }

        public Builder setBusinessFolder(String businessFolder) {
            this.businessFolder = businessFolder;
            return this;
        }

        public Builder setApiType(String apiType) {
            this.apiType = apiType;
            return this;
        }

        public Builder setUniFileName(String uniFileName) {
            this.uniFileName = uniFileName;
            return this;
        }

        public Builder setTmpSecret(String tmpSecret) {
            this.tmpSecret = tmpSecret;
            return this;
        }

        public Builder setAbsolutePath(String absolutePath) {
            this.absolutePath = absolutePath;
            return this;
        }

        public Builder setRuleConfig(RuleConfig ruleConfig) {
            this.ruleConfig = ruleConfig;
            return this;
        }

        public Builder setBucketAcl(int bucketAcl) {
            this.bucketAcl = bucketAcl;
            return this;
        }

        public Builder setFileCommonInfo(FileCommonInfo fileCommonInfo) {
            this.fileCommonInfo = fileCommonInfo;
            return this;
        }

        public UploadRequestParam build() {
            return new UploadRequestParam(this);
        }
    }
}
