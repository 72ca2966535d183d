/*
 * Completes an image share after WebImageLoader delivers the picture. The full image and a small
 * thumbnail are JPEG-compressed and sent through the handler. Any failure goes to ShareMessenger
 * as an image error, which also closes the share activity.
 */
package com.brimemex.oneshare.wechat;

import android.graphics.Bitmap;

import com.brimemex.oneshare.core.ShareMessenger;
import com.brimemex.oneshare.util.ImageUtils;
import com.brimemex.oneshare.util.ShareStrings;
import com.brimemex.oneshare.util.WebImageLoader;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

/**
 * Sends an image share once its web image has loaded, as the bitmap branch of the handler does.
 */
class ImageCallback implements WebImageLoader.Callback {
    private final WeChatShareHandler handler;
    private final WXImageObject imgObj;

    ImageCallback(WeChatShareHandler handler, WXImageObject imgObj) {
        this.handler = handler;
        this.imgObj = imgObj;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        try {
            // The full image is capped at 26214400 bytes, while the thumbnail is capped at 32768
            // bytes within 500 by 500.
            imgObj.imageData = ImageUtils.compressBitmap(bitmap, 26214400);
            handler.sendMessage(imgObj, "img", ImageUtils.createThumbnail(bitmap, 32768, 500, 500));
        } catch (Exception e) {
            // Compression or sending errors take the same path as a failed download.
            onFailed(e);
        }
    }

    @Override
    public void onFailed(Exception e) {
        ShareMessenger.INSTANCE.showError(handler.activity, ShareStrings.IMAGE_ERROR_CODE, e, ShareStrings.IMAGE_ERROR_MSG);
    }
}
