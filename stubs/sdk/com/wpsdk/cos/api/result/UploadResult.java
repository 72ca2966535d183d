// Stand-in for the maker's COS SDK (com.wpsdk.cos), not its code: the outcome of an upload.
package com.wpsdk.cos.api.result;

public class UploadResult {

    public String accessUrl;

    public String jsonInfo;

    public int isUploadUrl;

    @Override
    public String toString() {
        return "UploadResult{accessUrl='" + accessUrl + "', jsonInfo='" + jsonInfo + "', isUploadUrl=" + isUploadUrl + '}';
    }
}
