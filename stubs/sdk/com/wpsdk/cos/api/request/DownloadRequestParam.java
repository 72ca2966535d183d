// Stand-in for the maker's COS SDK (com.wpsdk.cos), not its code: marks a download from a private
// bucket. The stand-in's storage has no private buckets, so the values are only kept.
package com.wpsdk.cos.api.request;

public class DownloadRequestParam {

    private DownloadRequestParam() {
    }

    public static class Builder {
        private String uid;
        private String businessFolder;
        private int bucketAcl;

        public Builder(String uid, String businessFolder) {
            this.uid = uid;
            this.businessFolder = businessFolder;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setBusinessFolder(String businessFolder) {
            this.businessFolder = businessFolder;
            return this;
        }

        public Builder setBucketAcl(int bucketAcl) {
            this.bucketAcl = bucketAcl;
            return this;
        }

        public DownloadRequestParam build() {
            return new DownloadRequestParam();
        }
    }
}
