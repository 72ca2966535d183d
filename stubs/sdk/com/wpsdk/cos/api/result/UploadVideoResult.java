// Stand-in for the maker's COS SDK (com.wpsdk.cos), not its code: the outcome of a video upload.
package com.wpsdk.cos.api.result;

public class UploadVideoResult extends UploadResult {

    public String videoCover;
}
