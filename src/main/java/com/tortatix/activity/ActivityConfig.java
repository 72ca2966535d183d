/*
 * Holds the game's settings for the activity SDK and makes them Parcelable. copy() uses a Parcel
 * round trip to give each dialog or list request its own instance, then reattaches the four
 * listeners by reference, since they are not written to the parcel. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order, with the eight flags packed
 * into one boolean array.
 */
package com.tortatix.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏给 ActivitySDK 的设置. 监听器不随 Parcel 保存
 */
public class ActivityConfig implements Parcelable {

    /** SdkConfig: 应用 id, key, 渠道模式, 区域 (0 国内 one, 其它 global) */
    public String mAppId;
    public String mAppKey;
    public int mMode;
    public int mRegion;

    /** 签名 key, 按 appId (或页面 ajax 的 signatureKey) 查 */
    public Map<String, String> mSignatureInfo;
    public Map<String, String> mHeaderInfo;
    public String mChannelId;
    public String mMediaId;
    public String mUrl;
    public String mBgColorHex;
    public List<String> mWebSecurityDomains;

    public boolean mDebug;
    public boolean mIsSupportZoom;
    /**
     * True for new instances; a parceled copy takes the value written, so a false set by the game
     * survives copy().
     */
    public boolean mIsSupportDomStorage = true;
    public boolean isSurvey;
    public boolean offlineEnable;
    public boolean canTouchOutside;
    public boolean cutOutAdapt;
    public boolean useByEngine;

    public int mX;
    public int mY;
    public int mWidth;
    public int mHeight;
    public int mBgImage;
    public int mBgColor;
    public int barStyle;

    /**
     * Listeners are not written to the parcel: an instance rebuilt by CREATOR has them null, and
     * only copy() carries them over.
     */
    public ActivitySDK.OnWebCloseListener mOnWebCloseListener;
    public ActivitySDK.OnWebCloseListener mOnSurveyCloseListener;
    public ActivitySDK.OnSurveyFinishListener mOnSurveyFinishListener;
    public ActivitySDK.OnJsActionListener mOnJsActionListener;

    public ActivityConfig() {
    }

    protected ActivityConfig(Parcel in) {
        mAppId = in.readString();
        mAppKey = in.readString();
        mMode = in.readInt();
        mRegion = in.readInt();
        mSignatureInfo = readMap(in);
        mHeaderInfo = readMap(in);
        mChannelId = in.readString();
        mMediaId = in.readString();
        mUrl = in.readString();
        mBgColorHex = in.readString();
        mWebSecurityDomains = in.createStringArrayList();
        // The array length must equal the eight flags written, or readBooleanArray fails; adding a
        // flag means changing both sides and this size.
        boolean[] flags = new boolean[8];
        in.readBooleanArray(flags);
        mDebug = flags[0];
        mIsSupportZoom = flags[1];
        mIsSupportDomStorage = flags[2];
        isSurvey = flags[3];
        offlineEnable = flags[4];
        canTouchOutside = flags[5];
        cutOutAdapt = flags[6];
        useByEngine = flags[7];
        mX = in.readInt();
        mY = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mBgImage = in.readInt();
        mBgColor = in.readInt();
        barStyle = in.readInt();
    }

    /**
     * 每个对话框一份: 改动 (mUrl, 问卷监听) 不影响游戏的这份
     */
    public ActivityConfig copy() {
        // A pooled Parcel; the finally block recycles it even if the round trip throws.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Rewinds to the start before reading back what was just written.
            parcel.setDataPosition(0);
            ActivityConfig copy = new ActivityConfig(parcel);
            // Shared by reference, so the copy and the game's config notify the same listener
            // objects.
            copy.mOnWebCloseListener = mOnWebCloseListener;
            copy.mOnSurveyCloseListener = mOnSurveyCloseListener;
            copy.mOnSurveyFinishListener = mOnSurveyFinishListener;
            copy.mOnJsActionListener = mOnJsActionListener;
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    private static Map<String, String> readMap(Parcel in) {
        // A size of -1, which writeMap writes for a null map, restores null rather than an empty
        // map.
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            // Reads key then value, in the order writeMap wrote them.
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    private static void writeMap(Parcel dest, Map<String, String> map) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppId);
        dest.writeString(mAppKey);
        dest.writeInt(mMode);
        dest.writeInt(mRegion);
        writeMap(dest, mSignatureInfo);
        writeMap(dest, mHeaderInfo);
        dest.writeString(mChannelId);
        dest.writeString(mMediaId);
        dest.writeString(mUrl);
        dest.writeString(mBgColorHex);
        // A null list is written as null, and createStringArrayList reads it back as null.
        dest.writeStringList(mWebSecurityDomains == null ? null : new ArrayList<>(mWebSecurityDomains));
        // Flag order here is the index order the Parcel constructor reads: mDebug at 0 through
        // useByEngine at 7.
        dest.writeBooleanArray(new boolean[]{mDebug, mIsSupportZoom, mIsSupportDomStorage, isSurvey,
                offlineEnable, canTouchOutside, cutOutAdapt, useByEngine});
        dest.writeInt(mX);
        dest.writeInt(mY);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mBgImage);
        dest.writeInt(mBgColor);
        dest.writeInt(barStyle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the framework to rebuild instances from a Parcel, without their listeners.
     */
    public static final Creator<ActivityConfig> CREATOR = new Creator<ActivityConfig>() {
        @Override
        public ActivityConfig createFromParcel(Parcel in) {
            return new ActivityConfig(in);
        }

        @Override
        public ActivityConfig[] newArray(int size) {
            return new ActivityConfig[size];
        }
    };
}
