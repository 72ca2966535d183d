/*
 * Completes a web page share once the thumbnail's image has loaded. The bitmap becomes a thumbnail
 * of at most 32768 bytes within 500 by 500, and the page is sent through the handler. A failed
 * download or compression reports an image error via ShareMessenger, which also closes the share
 * activity.
 */
package com.brimemex.oneshare.wechat;

import android.graphics.Bitmap;

import com.brimemex.oneshare.core.ShareMessenger;
import com.brimemex.oneshare.util.ImageUtils;
import com.brimemex.oneshare.util.ShareStrings;
import com.brimemex.oneshare.util.WebImageLoader;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Sends a web page share once its thumbnail's web image has loaded.
 */
class WebpageCallback implements WebImageLoader.Callback {
    private final WeChatShareHandler handler;
    private final WXWebpageObject webpage;

    WebpageCallback(WeChatShareHandler handler, WXWebpageObject webpage) {
        this.handler = handler;
        this.webpage = webpage;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        try {
            handler.sendMessage(webpage, "webpage", ImageUtils.createThumbnail(bitmap, 32768, 500, 500));
        } catch (Exception e) {
            // A compression or sending error is reported the same way as a failed download.
            onFailed(e);
        }
    }

    @Override
    public void onFailed(Exception e) {
        ShareMessenger.INSTANCE.showError(handler.activity, ShareStrings.IMAGE_ERROR_CODE, e, ShareStrings.IMAGE_ERROR_MSG);
    }
}
