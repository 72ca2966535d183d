package com.tortatix.activity.bean.open;

/**
 * An upload asked for by the game: the object's id and name, its business type, the local file or
 * the bytes, and optionally a relative directory on the upload host.
 */
public class CosUploadBean {

    public String uuid;

    public String businessType;

    public String customFileName;

    public String filePath;

    public byte[] data;

    public String uploadUrl;
}
