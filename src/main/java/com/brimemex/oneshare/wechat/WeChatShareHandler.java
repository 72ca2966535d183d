/*
 * Sends ShareAction content to WeChat through its open SDK. initialize reads the app id from the
 * config map and registers it; share stores the action, checks that the client is installed and
 * dispatches on content type. Each content path builds an SDK media object and, when the image
 * must come from the web, hands it to WebImageLoader with a callback; otherwise it builds a
 * thumbnail and calls sendMessage, which fills the message from the stored action and picks the
 * chat scene from the platform id. Validation and image problems are reported through
 * ShareMessenger rather than thrown.
 */
package com.brimemex.oneshare.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.brimemex.oneshare.util.ImageUtils;
import com.brimemex.oneshare.util.ShareStrings;
import com.brimemex.oneshare.util.WebImageLoader;
import com.brimemex.oneshare.core.ShareConfigEntry;
import com.brimemex.oneshare.core.ShareCore;
import com.brimemex.oneshare.core.ShareMessenger;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Map;

/**
 * 微信的分享实现
 */
public class WeChatShareHandler implements ShareCore.ShareHandler {
	private String appId = "";

	Activity activity = null;
	private IWXAPI api;
	private ShareAction shareAction = null;

	@Override
	public void initialize(Activity activity, Map<String, ShareConfigEntry> config) {
		this.activity = activity;
		// When the Wechat_AppId entry is missing or empty, the message is shown but setup still
		// goes on with the default appId.
		ShareConfigEntry appIdEntry = config.get("Wechat_AppId");
		if (appIdEntry != null && !TextUtils.isEmpty(appIdEntry.getValue())) {
			appId = appIdEntry.getValue();
		} else {
			ShareMessenger.INSTANCE.showMessage(this.activity, ShareStrings.APP_ID_EMPTY_CODE, ShareStrings.APP_ID_EMPTY_MSG);
		}
		// 通过WXAPIFactory工厂，获取IWXAPI实例
		api = WXAPIFactory.createWXAPI(activity, appId);
		// 将该app注册到微信
		api.registerApp(appId);
	}

	/**
	 * initialize must have run first, since api is set only there.
	 */
	public void share(ShareAction action) {
		// shareAction is replaced on every call and read later by sendMessage.
		shareAction = action;
		if (!api.isWXAppInstalled()) {
			ShareMessenger.INSTANCE.showMessage(activity, ShareStrings.CLIENT_NOT_INSTALLED_CODE, ShareStrings.CLIENT_NOT_INSTALLED_MSG);
			return;
		}

		int contentType = shareAction.getContentType();
		switch (contentType) {
			case AbstractOneShareBuilder.TEXT:
				shareText();
				break;
			case AbstractOneShareBuilder.IMAGE:
				shareImage();
				break;
			case AbstractOneShareBuilder.WEB:
				shareWebpage();
				break;
			// Other content types, including the super-group codes, send nothing and report
			// nothing.
			default:
		}
	}

	/**
	 * Appends the current millis to the type, e.g. img at 12345 ms gives img12345; a null type
	 * yields the millis alone.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void shareText() {
		WXTextObject textObj = new WXTextObject();
		textObj.text = shareAction.getText();
		// Text has no thumbnail; sendMessage also puts the text into the description.
		sendMessage(textObj, "text", null);
	}

	private void shareImage() {
		WXImageObject imgObj = new WXImageObject();
		// Image sources are tried in order: web path, then bitmap, then local path, and only the
		// first present is used. A web image goes to WebImageLoader with a callback, and this
		// method sends nothing itself.
		if (!TextUtils.isEmpty(shareAction.getImageWebPath())) {
			WebImageLoader.load(shareAction.getImageWebPath(), new ImageCallback(this, imgObj));
		} else if (shareAction.getImageBitmap() != null) {
			try {
				// Full image data and thumbnail both come from the same bitmap; an exception from
				// either is reported as an image error along with the exception.
				byte[] imageData = ImageUtils.compressBitmap(shareAction.getImageBitmap(), 26214400);
				byte[] thumbData = ImageUtils.createThumbnail(shareAction.getImageBitmap(), 32768, 500, 500);
				imgObj.imageData = imageData;
				sendMessage(imgObj, "img", thumbData);
			} catch (Exception e) {
				ShareMessenger.INSTANCE.showError(activity, ShareStrings.IMAGE_ERROR_CODE, e, ShareStrings.IMAGE_ERROR_MSG);
			}
		} else if (!TextUtils.isEmpty(shareAction.getImageLocalPath())) {
			try {
				File f = new File(shareAction.getImageLocalPath());
				if (f != null && f.canRead()) {
					// The SDK gets a content URI string, not the raw file path.
					imgObj.imagePath = getFileUri(activity, shareAction.getImageLocalPath());
				} else {
					ShareMessenger.INSTANCE.showMessage(activity, ShareStrings.IMAGE_INVALID_CODE, ShareStrings.IMAGE_INVALID_MSG);
					return;
				}
				// checkArgs is the SDK's own validity check on the image object; when it fails
				// nothing is sent.
				if (imgObj.checkArgs()) {
					byte[] bmpData = ImageUtils.createFileThumbnail(activity.getApplicationContext(), shareAction.getImageLocalPath(), 32768, 500, 500);
					sendMessage(imgObj, "img", bmpData);
				} else {
					ShareMessenger.INSTANCE.showMessage(activity, ShareStrings.IMAGE_ARGS_INVALID_CODE, ShareStrings.IMAGE_ARGS_INVALID_MSG);
				}
			} catch (Exception e) {
				// Any exception on the local-file path, such as from the URI or thumbnail step, is
				// reported as an invalid image.
				ShareMessenger.INSTANCE.showMessage(activity, ShareStrings.IMAGE_INVALID_CODE, ShareStrings.IMAGE_INVALID_MSG);
			}
		} else {
			ShareMessenger.INSTANCE.showMessage(activity, ShareStrings.IMAGE_INVALID_CODE, ShareStrings.IMAGE_INVALID_MSG);
		}
	}

	/**
	 * Returns null for a missing file. The authority must match this app's FileProvider, e.g.
	 * package com.brimemex.secret.one gives com.brimemex.secret.one.onesharefileprovider. Read access is
	 * granted to the WeChat package so it can open the content URI.
	 */
	private String getFileUri(Context context, String path) {
		File file = new File(path);
		if (!file.exists()) return null;
		String authority = String.format("%s.onesharefileprovider", activity.getPackageName());
		Uri fileUri = FileProvider.getUriForFile(context, authority, file);
		context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return fileUri.toString();
	}

	private void shareWebpage() {
		// Either a title or a description is enough; only both empty is refused.
		if (TextUtils.isEmpty(shareAction.getTitle())
				&& TextUtils.isEmpty(shareAction.getDescription())) {
			ShareMessenger.INSTANCE.showMessage(activity, ShareStrings.CONTENT_EMPTY_CODE, ShareStrings.CONTENT_EMPTY_MSG);
			return;
		}
		if (TextUtils.isEmpty(shareAction.getWebUrl())) {
			ShareMessenger.INSTANCE.showMessage(activity, ShareStrings.WEB_URL_EMPTY_CODE, ShareStrings.WEB_URL_EMPTY_MSG);
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareAction.getWebUrl();
		// The thumbnail source follows the same order as for images, and a page with no image
		// source at all is refused as an invalid image.
		if (!TextUtils.isEmpty(shareAction.getImageWebPath())) {
			WebImageLoader.load(shareAction.getImageWebPath(), new WebpageCallback(this, webpage));
		} else if (shareAction.getImageBitmap() != null) {
			try {
				// Only a thumbnail is built here; the page object itself carries just the URL.
				sendMessage(webpage, "webpage", ImageUtils.createThumbnail(shareAction.getImageBitmap(), 32768, 500, 500));
			} catch (Exception e) {
				ShareMessenger.INSTANCE.showError(activity, ShareStrings.IMAGE_ERROR_CODE, e, ShareStrings.IMAGE_ERROR_MSG);
			}
		} else if (!TextUtils.isEmpty(shareAction.getImageLocalPath())) {
			try {
				sendMessage(webpage, "webpage", ImageUtils.createFileThumbnail(activity.getApplicationContext(), shareAction.getImageLocalPath(), 32768, 500, 500));
			} catch (Exception e) {
				ShareMessenger.INSTANCE.showMessage(activity, ShareStrings.IMAGE_INVALID_CODE, ShareStrings.IMAGE_INVALID_MSG);
			}
		} else {
			ShareMessenger.INSTANCE.showMessage(activity, ShareStrings.IMAGE_INVALID_CODE, ShareStrings.IMAGE_INVALID_MSG);
		}
	}

	final void sendMessage(WXMediaMessage.IMediaObject wxMediaObject, String type, byte[] thumbData) {
		WXMediaMessage msg = new WXMediaMessage(wxMediaObject);
		msg.title = shareAction.getTitle();
		// For text shares the description shows the text itself; every other type uses the
		// action's description.
		if (TextUtils.equals("text", type)) {
			msg.description = shareAction.getText();
		} else {
			msg.description = shareAction.getDescription();
		}
		msg.messageExt = shareAction.getAppName();
		msg.thumbData = thumbData;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(type);
		req.message = msg;
		// Platform id 1 posts to the timeline and 0 to a single chat; any other id, e.g. 2, shows
		// an invalid-platform message and drops the request after the thumbnail work is already
		// done.
		if (shareAction.getPlatformId() == 1) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else if (shareAction.getPlatformId() == 0) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			ShareMessenger.INSTANCE.showMessage(activity, ShareStrings.PLATFORM_INVALID_CODE, ShareStrings.PLATFORM_INVALID_MSG);
			return;
		}
		api.sendReq(req);
	}
}
