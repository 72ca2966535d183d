package com.tortatix.activity.media.scanner;

/**
 * 媒体类型
 */
public enum MediaType {
    ALL, IMAGE, VIDEO, AUDIO;

    /** The type of a file from its mime type; ALL when it is none of the three. */
    public MediaType isPictureType(String mimeType) {
        if (mimeType == null) {
            return ALL;
        } else if (mimeType.startsWith("image/")) {
            return IMAGE;
        } else if (mimeType.startsWith("video/")) {
            return VIDEO;
        } else if (mimeType.startsWith("audio/")) {
            return AUDIO;
        }
        return ALL;
    }
}
