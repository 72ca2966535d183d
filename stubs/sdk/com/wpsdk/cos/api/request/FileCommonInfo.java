// Stand-in for the maker's COS SDK (com.wpsdk.cos), not its code: MD5 (base64) and length of a
// signed upload's content.
package com.wpsdk.cos.api.request;

public class FileCommonInfo {

    private String fileBase64;
    private long fileLength;

    public void setFileBase64(String fileBase64) {
        this.fileBase64 = fileBase64;
    }

    public String getFileBase64() {
        return fileBase64;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
