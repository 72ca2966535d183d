/*
 * A fixed snapshot of one share request. The constructor copies the builder's content, target and
 * callback fields once, so later changes to the builder do not reach it. The getters feed the
 * share handler and ShareMessenger.
 */
package com.brimemex.oneshare.open;

import android.graphics.Bitmap;

import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;

/**
 * One share request, copied from a builder's fields; OneShareAPI hands it to the share activity.
 */
public class ShareAction {
    private final int contentType;
    private final int platformId;
    private final String text;
    private final String title;
    private final String description;
    private final String webUrl;
    private final String imageWebPath;
    private final String imageLocalPath;
    private final String appName;
    /**
     * Only the reference is taken, so the builder and the action point at the same Bitmap object.
     */
    private final Bitmap imageBitmap;
    /**
     * Receives failures through ShareMessenger.showMessage; when it is null, only the toast is
     * shown.
     */
    private final IOneShareCallback callBack;

    /**
     * Reads the builder's fields directly, so they must be set before this runs, as
     * OneShareBuilder.build() does.
     */
    public ShareAction(AbstractOneShareBuilder builder) {
        contentType = builder.mContentType;
        platformId = builder.mPlatformId;
        text = builder.mText;
        title = builder.mTitle;
        description = builder.mDescription;
        webUrl = builder.mWebUrl;
        imageWebPath = builder.mImageWebPath;
        imageLocalPath = builder.mImageLocalPath;
        appName = builder.mAppName;
        imageBitmap = builder.mImageBitmap;
        callBack = builder.mCallBack;
    }

    public int getContentType() {
        return contentType;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getImageWebPath() {
        return imageWebPath;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public String getAppName() {
        return appName;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public IOneShareCallback getCallBack() {
        return callBack;
    }

    @Override
    public String toString() {
        // The bitmap is logged only as present or absent, e.g. imageBitmap=true, not its pixels.
        return "ShareAction{contentType=" + contentType + ", platformId=" + platformId + ", text='" + text
                + "', title='" + title + "', description='" + description + "', webUrl='" + webUrl
                + "', imageWebPath='" + imageWebPath + "', imageLocalPath='" + imageLocalPath
                + "', appName='" + appName + "', imageBitmap=" + (imageBitmap != null) + "}";
    }
}
