/*
 * Drives the OneShare sharing API under Robolectric and checks what reaches the WeChat SDK. A
 * game-style share call starts OneShareActivity, the activity is run from the captured intent, and
 * the intent the SDK then starts is decoded back into a SendMessageToWX.Req. Every coded failure
 * is recorded by the shared callback as "platform:code:message" in the failures list, which
 * assertFailed compares and clears, so each check sees only the failures since the previous one.
 * Setup initialises the API with app id "123" before every test. Tests needing the WeChat client
 * install a fake package first, and image tests serve files from StubServer.
 */
package com.brimemex.oneshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.brimemex.oneshare.core.OneShareActivity;
import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.IShareInitCallback;
import com.brimemex.oneshare.open.OneShareAPI;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;
import com.brimemex.oneshare.open.builder.OneShareBuilder;
import com.brimemex.oneshare.util.ShareStrings;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import stubserver.WebFilesHandler;

@RunWith(RobolectricTestRunner.class)
public class OneShareAPITest {

    /**
     * Expected in the request URI the SDK sends; it must match the WeChat app id that init loads
     * for app id "123", or the text-share assertion fails.
     */
    private static final String WECHAT_APP_ID = "wx5a1f3e9b2c7d4e60";

    private Application app;
    /**
     * May be filled after share returns, for example after an image download, which is why share
     * and awaitFailures poll it instead of reading it once.
     */
    private final List<String> failures = new ArrayList<>();
    /**
     * Only the coded failure variant records anything; onShareFailed is left empty, so a failure
     * reported only through it never shows in the assertions.
     */
    private final IOneShareCallback callback = new IOneShareCallback() {
        @Override
        public void onShareFailed(int platformId, String msg) {
        }

        @Override
        public void onShareFailedWithCode(int platformId, int code, String msg) {
            failures.add(platformId + ":" + code + ":" + msg);
        }
    };

    @Before
    public void initFromTheGamesConfig() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test is a fresh process with a data folder of its own; FileProvider keeps the
        // folders it resolved in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        final List<String> init = new ArrayList<>();
        OneShareAPI.INSTANCE.init(app, "123", "demo", new IShareInitCallback() {
            @Override
            public void onInitSucceed() {
                init.add("ok");
            }

            @Override
            public void onInitFailed(String msg) {
                init.add(msg);
            }
        });
        assertEquals("[ok]", init.toString());
    }

    @Test
    public void initWithNoConfigForTheAppIdFails() {
        final List<String> init = new ArrayList<>();
        // App id "999" has no configuration, so init reports the fixed error message instead of
        // success.
        OneShareAPI.INSTANCE.init(app, "999", "demo", new IShareInitCallback() {
            @Override
            public void onInitSucceed() {
                init.add("ok");
            }

            @Override
            public void onInitFailed(String msg) {
                init.add(msg);
            }
        });
        assertEquals("[OneShare init error]", init.toString());
    }

    @Test
    public void textGoesToWeChatTimelineWithTheConfiguredAppId() throws Exception {
        installWeChat();
        // Platform 1 maps to the timeline scene; platform 0 maps to the chat session scene in the
        // image tests, and 2 is rejected.
        OneShareBuilder builder = builder(1, AbstractOneShareBuilder.TEXT);
        builder.setText("来一起玩").setAppName("demo");
        Intent toWeChat = share(builder);

        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", toWeChat.getComponent().getClassName());
        // The SDK addresses the request with the app id configured for this game, which comes from
        // the init in setup.
        assertEquals("weixin://sendreq?appid=" + WECHAT_APP_ID, toWeChat.getStringExtra("_mmessage_content"));
        // request rebuilds the Req from the intent extras, so the following checks see exactly the
        // fields handed to the WeChat app.
        SendMessageToWX.Req req = request(toWeChat);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("来一起玩", ((WXTextObject) req.message.mediaObject).text);
        // The text is also copied into description and the app name into messageExt; the
        // transaction id starts with the content type.
        assertEquals("来一起玩", req.message.description);
        assertEquals("demo", req.message.messageExt);
        assertTrue(req.transaction.startsWith("text"));
        assertEquals("[]", failures.toString());
    }

    @Test
    public void withoutWeChatTheShareFailsAndNothingIsSent() {
        OneShareBuilder builder = builder(0, AbstractOneShareBuilder.TEXT);
        builder.setText("hi");
        // Without installWeChat the client package is missing, so OneShareActivity reports the
        // failure and finishes itself without starting anything.
        OneShareActivity activity = startShare(builder);
        assertFailed(0, ShareStrings.CLIENT_NOT_INSTALLED_CODE, ShareStrings.CLIENT_NOT_INSTALLED_MSG);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyTextFailsBeforeTheShareActivity() {
        // build() without text is rejected inside share itself, so the failure is recorded
        // synchronously and OneShareActivity is never started.
        OneShareAPI.INSTANCE.share(builder(0, AbstractOneShareBuilder.TEXT).build(), app);
        assertFailed(0, ShareStrings.CONTENT_EMPTY_CODE, ShareStrings.CONTENT_EMPTY_MSG);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anUnknownPlatformIsReportedAndNotSent() throws Exception {
        installWeChat();
        // Platform id 2 passes the content checks and reaches OneShareActivity, which rejects it
        // there.
        OneShareBuilder builder = builder(2, AbstractOneShareBuilder.TEXT);
        builder.setText("hi");
        startShare(builder);
        assertFailed(2, ShareStrings.PLATFORM_INVALID_CODE, ShareStrings.PLATFORM_INVALID_MSG);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void imageSourcesGoWebPathThenBitmapThenLocalFile() throws Exception {
        installWeChat();
        // A 40×30 PNG, so the sent image can be told apart from the 64×48 bitmap and the 120×90
        // local file by width alone.
        WebFilesHandler web = new WebFilesHandler().put("/share/a.png", png(40, 30));
        StubServer.get().host("img.stub.example", web);
        File local = imageFile("local.png");

        OneShareBuilder builder = builder(0, AbstractOneShareBuilder.IMAGE);
        // All three sources are set and the web path wins: the sent bytes decode to width 40.
        builder.mImageWebPath = "https://img.stub.example/share/a.png";
        builder.mImageBitmap = bitmap(64, 48);
        builder.mImageLocalPath = local.getPath();
        SendMessageToWX.Req req = request(share(builder));
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        Bitmap sent = decode(((WXImageObject) req.message.mediaObject).imageData);
        assertEquals(40, sent.getWidth());
        assertNotNull(req.message.thumbData);

        // An empty web path counts as absent, so the bitmap, width 64, is sent next.
        builder.mImageWebPath = "";
        req = request(share(builder));
        assertEquals(64, decode(((WXImageObject) req.message.mediaObject).imageData).getWidth());

        // With only the local file left, the image goes by content URI through the app's
        // FileProvider authority instead of as bytes, so imageData is null.
        builder.mImageBitmap = null;
        req = request(share(builder));
        WXImageObject image = (WXImageObject) req.message.mediaObject;
        assertNull(image.imageData);
        assertEquals("content://com.brimemex.secret.one.onesharefileprovider/files/local.png", image.imagePath);
        // The thumbnail is still built from the file and must fit in 32768 bytes.
        assertTrue(req.message.thumbData.length <= 32768);
        assertEquals("[]", failures.toString());
    }

    @Test
    public void imageFailuresReachTheCaller() throws Exception {
        installWeChat();
        // A WebFilesHandler with no files has nothing at the requested path, so the download
        // fails.
        StubServer.get().host("img.stub.example", new WebFilesHandler());
        OneShareBuilder builder = builder(1, AbstractOneShareBuilder.IMAGE);
        builder.mImageWebPath = "https://img.stub.example/share/missing.png";
        // The download runs after the activity starts, so the failure is awaited rather than
        // checked at once.
        startShare(builder);
        awaitFailures(1);
        assertFailed(1, ShareStrings.IMAGE_ERROR_CODE, ShareStrings.IMAGE_ERROR_MSG);

        builder.mImageWebPath = "";
        // A path to a file that does not exist and, next, an empty path both give the
        // invalid-image failure, reported without waiting.
        builder.mImageLocalPath = new File(app.getFilesDir(), "none.png").getPath();
        startShare(builder);
        assertFailed(1, ShareStrings.IMAGE_INVALID_CODE, ShareStrings.IMAGE_INVALID_MSG);

        builder.mImageLocalPath = "";
        startShare(builder);
        assertFailed(1, ShareStrings.IMAGE_INVALID_CODE, ShareStrings.IMAGE_INVALID_MSG);

        // Over 25 MB: the SDK's own check of the image object refuses it.
        File big = new File(app.getFilesDir(), "big.png");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 26214401 is one byte more than 25 × 1024 × 1024 = 26214400.
            file.setLength(26214401);
        }
        builder.mImageLocalPath = big.getPath();
        startShare(builder);
        assertFailed(1, ShareStrings.IMAGE_ARGS_INVALID_CODE, ShareStrings.IMAGE_ARGS_INVALID_MSG);
        // None of the four failing shares may start the WeChat app; startShare already consumed
        // each OneShareActivity intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void webPageNeedsTitleOrDescriptionUrlAndThumbnail() throws Exception {
        installWeChat();
        OneShareBuilder builder = builder(0, AbstractOneShareBuilder.WEB);
        // URL and thumbnail are present but neither title nor description, so the content check
        // fails first.
        builder.mWebUrl = "https://game.stub.example/event";
        builder.mImageBitmap = bitmap(800, 600);
        startShare(builder);
        assertFailed(0, ShareStrings.CONTENT_EMPTY_CODE, ShareStrings.CONTENT_EMPTY_MSG);

        builder.setDescription("周末活动");
        // Checks run in the order content, URL, thumbnail: with a description, the empty URL is
        // now the first fault.
        builder.mWebUrl = "";
        startShare(builder);
        assertFailed(0, ShareStrings.WEB_URL_EMPTY_CODE, ShareStrings.WEB_URL_EMPTY_MSG);

        builder.mWebUrl = "https://game.stub.example/event";
        // A web page share takes its thumbnail from mImageBitmap; without it the share fails as an
        // invalid image.
        builder.mImageBitmap = null;
        startShare(builder);
        assertFailed(0, ShareStrings.IMAGE_INVALID_CODE, ShareStrings.IMAGE_INVALID_MSG);

        builder.mImageBitmap = bitmap(800, 600);
        SendMessageToWX.Req req = request(share(builder));
        assertEquals("https://game.stub.example/event", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("周末活动", req.message.description);
        Bitmap thumb = decode(req.message.thumbData);
        // The 800×600 bitmap is scaled to width 500 keeping its ratio: 600 × 500 / 800 = 375.
        assertEquals(500, thumb.getWidth());
        assertEquals(375, thumb.getHeight());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    /**
     * The content type is set on the field directly; the platform id and the shared callback go to
     * the constructor.
     */
    private OneShareBuilder builder(int platformId, int contentType) {
        OneShareBuilder builder = new OneShareBuilder(platformId, callback);
        builder.mContentType = contentType;
        return builder;
    }

    /** Shares as a game does, then lets Android start the share activity it asked for. */
    private OneShareActivity startShare(OneShareBuilder builder) {
        // share only hands off to OneShareActivity; building that activity from the captured
        // intent and calling setup runs its create, start and resume.
        OneShareAPI.INSTANCE.share(builder.build(), app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Consumes the queued intent, so later getNextStartedActivity calls see only what
        // OneShareActivity itself starts.
        assertEquals(OneShareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OneShareActivity.class, intent).setup().get();
    }

    /** The intent that the WeChat SDK sent to the WeChat app, after any image download. */
    private Intent share(OneShareBuilder builder) throws InterruptedException {
        startShare(builder);
        // Up to 200 rounds of 50 ms, about 10 seconds, idling the main looper each round so work
        // posted after a download can run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent sent = shadowOf(app).getNextStartedActivity();
            if (sent != null || !failures.isEmpty()) {
                // A recorded failure also ends the wait, and this assertion turns it into a test
                // failure naming the failure string.
                assertEquals("[]", failures.toString());
                return sent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing was sent");
    }

    /**
     * Waits up to about 10 seconds for at least count failures; on timeout it returns silently and
     * the following assertFailed reports the mismatch.
     */
    private void awaitFailures(int count) throws InterruptedException {
        for (int i = 0; i < 200 && failures.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static SendMessageToWX.Req request(Intent toWeChat) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Reads the request fields back from the extras the SDK put on the intent.
        req.fromBundle(toWeChat.getExtras());
        return req;
    }

    private void assertFailed(int platformId, int code, String msg) {
        // Expects exactly one recorded failure; none or two would not match the single-item list
        // string.
        assertEquals("[" + platformId + ":" + code + ":" + msg + "]", failures.toString());
        failures.clear();
    }

    /** Makes the WeChat app present as the SDK checks it: its package, signed with its certificate. */
    private void installWeChat() throws Exception {
        // The private constant is read by reflection so the fake package carries exactly the
        // signature the SDK expects.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Registers the package with Robolectric's package manager so lookups for it succeed for
        // the rest of the test.
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    private static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill gives every pixel the same colour, keeping the encoded image small.
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        return bitmap;
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and the bytes decode back to
        // width × height.
        bitmap(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private File imageFile(String name) throws Exception {
        // Written into the app's files folder; the asserted content URI for it ends in
        // files/local.png.
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(120, 90));
        }
        return file;
    }

    private static Bitmap decode(byte[] data) {
        // Returns null if the bytes are not an image, so a bad payload shows up as a
        // NullPointerException in the size checks.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
