package com.tortatix.activity.bean.open;

/**
 * A download asked for by the game: by url, by uuid, or by business type and file name.
 */
public class CosDownloadBean {

    public String url;

    public String uuid;

    public String businessType;

    public String customFileName;

    public String pathPrefix;

    public String cutRule;

    /**
     * The url is a download address as it is, so no lookup by uuid is made.
     */
    public boolean downUrlAddress;

    public boolean needFilePath;
}
