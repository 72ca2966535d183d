/*
 * Holds the mutable fields that a share builder collects before a subclass's build turns them into
 * a ShareAction, with setters that return the builder for chaining.
 */
package com.brimemex.oneshare.open.builder;

import android.graphics.Bitmap;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.ShareAction;

import java.util.List;

public abstract class AbstractOneShareBuilder {
    /**
     * Content type codes 101 to 107; OneShareAPI tests TEXT, and WeChatShareHandler handles only
     * TEXT, IMAGE and WEB, ignoring the super-group codes.
     */
    public static final int TEXT = 101;   //仅文本
    public static final int IMAGE = 102;  //图片
    public static final int WEB = 103;  //网页
    public static final int APP = 104;  //应用
    public static final int TEXTSUPERGROUP= 105;  //分享商群，仅文本
    public static final int IMAGESUPERGROUP = 106;  //图片
    public static final int WEBSUPERGROUP = 107;  //网页


    public int mContentType;
    /**
     * String fields default to empty rather than null, but the setters store whatever they get,
     * including null.
     */
    public String mImageLocalPath = "";
    public String mImageWebPath = "";
    public Bitmap mImageBitmap = null;
    public String mText = "";
    public String mTitle = "";
    public String mDescription = "";
    public String mWebUrl = "";
    public List mPathList = null;
    public String mAppName = "";
    public int mPlatformId;
    public IOneShareCallback mCallBack;
    public boolean mOnlyShareImage;
    public String sgName = "";
    public String secName = "";
    public String sgExtParam = "";

    public abstract ShareAction build();

    /**
     * Package-private, so only subclasses in this package can call it; platform id and callback
     * are fixed here and have no setter in this class.
     */
    AbstractOneShareBuilder(int platformId, final IOneShareCallback callback) {
        this.mPlatformId = platformId;
        this.mCallBack = callback;
    }

    /**
     * Setters return the base type, so a chain that reaches one of them can go on only with
     * base-class setters or build.
     */
    public AbstractOneShareBuilder setAppName(String appName){
        this.mAppName = appName;
        return this;
    }

    public AbstractOneShareBuilder setDescription(String description){
        this.mDescription = description;
        return this;
    }

    public AbstractOneShareBuilder setText(String text){
        this.mText = text;
        return this;
    }

    public AbstractOneShareBuilder setTitle(String title){
        this.mTitle = title;
        return this;
    }
}
