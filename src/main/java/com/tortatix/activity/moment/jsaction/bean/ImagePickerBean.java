/*
 * Holds the image-picker options that a JS action sends in its "data" object and turns them into a
 * MediaPicker. The constructor parses the JSON of the given BaseInfo through readJson. Any
 * exception there is printed and swallowed, so fields not yet set keep 0 or false. Callers then
 * read the options, test isAvatar or isVideo, and call toImagePicker to build the picker.
 */
package com.tortatix.activity.moment.jsaction.bean;

import com.tortatix.activity.annotation.Keep;
import com.tortatix.activity.media.MediaPicker;
import com.tortatix.activity.media.bean.MediasInfo;
import com.tortatix.activity.models.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ImagePickerBean extends BaseInfo {

    /**
     * Maximum number of items to pick. A value of exactly 1 is the only case in which allowEdit
     * can turn cropping on.
     */
    private int countLimit;
    private int showMediaType;
    private boolean allowEdit;
    private int from;

    public ImagePickerBean(BaseInfo baseInfo) {
        super(baseInfo);
        try {
            readJson(baseInfo.getJsonObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCountLimit() {
        return countLimit;
    }

    public int getFrom() {
        return from;
    }

    public int getShowMediaType() {
        return showMediaType;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }

    /**
     * True only when from equals UploadResultBean.FROM_AVATAR (2).
     */
    public boolean isAvatar() {
        return from == JsActionResult.UploadResultBean.FROM_AVATAR;
    }

    /**
     * Both conditions must hold. For example, with showMediaType 1 this returns false even when
     * mediasInfo is a video.
     */
    public boolean isVideo(MediasInfo mediasInfo) {
        return (showMediaType == 2 || showMediaType == 3) && mediasInfo.isVideo();
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        super.readJson(jsonObject);
        // optJSONObject gives null when "data" is absent or not an object. The next line then
        // throws NullPointerException, which the constructor catches. Missing keys read as 0 or
        // false.
        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
        countLimit = dataJsonObject.optInt("countLimit");
        showMediaType = dataJsonObject.optInt("showMediaType");
        from = dataJsonObject.optInt("from");
        allowEdit = dataJsonObject.optBoolean("allowEdit");
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public void setCountLimit(int countLimit) {
        this.countLimit = countLimit;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setShowMediaType(int showMediaType) {
        this.showMediaType = showMediaType;
    }

    @Override
    public String toString() {
        return "ImagePickerBean{" +
                "countLimit=" + countLimit +
                ", showMediaType=" + showMediaType +
                ", allowEdit=" + allowEdit +
                ", from=" + from +
                '}';
    }

    public MediaPicker toImagePicker() {
        MediaPicker picker = MediaPicker.create().setMaxPickedNum(countLimit);
        // Crop follows allowEdit only for a single pick. For example, countLimit 1 with allowEdit
        // true gives crop(true), while countLimit 3 always gives crop(false).
        if (countLimit == 1) {
            picker.crop(allowEdit);
        } else {
            picker.crop(false);
        }
        return picker;
    }
}
