package com.tortatix.activity.bean.open;

/**
 * An upload signed by the game's server, which also signed the content's MD5 (base64) and length.
 */
public class CosUploadSignatureBean extends CosUploadBean {

    public String contentMD5;

    public long contentLength;
}
