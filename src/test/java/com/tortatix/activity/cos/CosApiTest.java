/*
 * Robolectric tests of the SDK's COS API against stub hosts. One API handler checks the app key,
 * hands out upload path rules and keeps asset registrations; one storage handler serves both the
 * bucket and the CDN host names. setUp initializes the SDK, sets uid "42" and role "r1", and
 * initializes the COS API. Each test then makes calls with a Got callback, waits for its first
 * answer, and checks what storage holds and what was registered. Expected upload URLs are the CDN
 * prefix plus app id, business type, uid and file name. The picker tests open the SDK's selector,
 * crop and preview activities by hand from the intents it starts.
 */
package com.tortatix.activity.cos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.util.Base64;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.bean.open.CosDownloadBean;
import com.tortatix.activity.bean.open.CosUploadBean;
import com.tortatix.activity.bean.open.CosUploadSignatureBean;
import com.tortatix.activity.cache.CacheManager;
import com.tortatix.activity.cos.callback.ICosDownloadCallback;
import com.tortatix.activity.cos.callback.ICosGetUploadUrlCallback;
import com.tortatix.activity.cos.callback.ICosSelectImgUploadParamCallback;
import com.tortatix.activity.cos.callback.ICosUploadCallback;
import com.tortatix.activity.cos.callback.ICosUploadParamCallback;
import com.tortatix.activity.cos.callback.ICosUploadVideoCallback;
import com.tortatix.activity.cos.callback.ICosUploadVideoParamCallback;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.media.MediaPickerTest;
import com.tortatix.activity.media.crop.CropImageActivity;
import com.tortatix.activity.media.ui.ImageSelectorActivity;
import com.tortatix.activity.media.ui.VideoPreviewActivity;
import com.tortatix.activity.models.GameUserInfoHolder;
import com.tortatix.activity.open.sub.CosAPI;
import com.tortatix.activity.utils.ResUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import stubserver.CosApiHandler;
import stubserver.CosStorageHandler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CosApiTest {

    private static final String APP = "cos-app";
    /**
     * The trailing slash matters. url.substring(CDN.length() - 1) keeps the leading slash, so
     * ".../cos-app/a.png" becomes "/cos-app/a.png", the key storage uses.
     */
    private static final String CDN = "https://cdn.stub.example/";
    /**
     * Both handlers are static and created once. Objects and registrations stored by earlier tests
     * stay visible to later ones.
     */
    private static CosApiHandler api;
    private static CosStorageHandler storage;

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        if (api == null) {
            storage = new CosStorageHandler();
            api = new CosApiHandler("bucket.stub.example", "cdn.stub.example");
        }
        // The bucket and the CDN share one storage handler, so an object uploaded to the bucket
        // can be read back through its CDN URL.
        StubServer.get().host("cos.stub.example", api).host("bucket.stub.example", storage).host("cdn.stub.example", storage);
        // The app is registered with "cos-key" again on every setUp. This undoes the key rotated
        // by requestsSignedWithAnotherKeyAreRefused.
        api.app(APP, "cos-key");
        ctx = RuntimeEnvironment.getApplication();
        ActivityConfig config = new ActivityConfig();
        config.mAppId = APP;
        config.mAppKey = "cos-key";
        ActivitySDK.getInstance().init(ctx, config);
        ActivitySDK.getInstance().setGameUserInfo(ctx, new GameUserInfo().setUid("42").setRoleId("r1").setServiceId("s1"));
        ActivitySDK.getInstance().cosAPI().init(ctx, APP, "cos-key", 1, "", 0, 0, 0);
    }

    private static CosAPI cos() {
        return ActivitySDK.getInstance().cosAPI();
    }

    @Test
    public void uploadDirectoryIsThePathRuleFilledForTheUser() {
        Got got = new Got();
        cos().getCosUploadUrl(ctx, "activityPicture", got);
        // The rule is filled with the app id, the business type and uid 42.
        assertEquals(Arrays.asList("ok", "/cos-app/activityPicture/42"), got.await());
    }

    @Test
    public void fileImageAndVideoLandUnderTheRulePathAndAreRegistered() throws Exception {
        Got file = new Got();
        cos().uploadFile(ctx, bean(new CosUploadBean(), "doc-1", "dynamicPicture", "doc.txt", bytes("doc")), file);
        String fileUrl = CDN + "cos-app/dynamicPicture/42/doc.txt";
        // The answer is ok, the caller's uuid and the CDN URL. The same bytes must sit in storage
        // under the rule path, and the URL must be registered under the uuid.
        assertEquals(Arrays.asList("ok", "doc-1", fileUrl), file.await());
        assertArrayEquals(bytes("doc"), storage.object("/cos-app/dynamicPicture/42/doc.txt"));
        assertEquals(fileUrl, registered("doc-1"));

        Got image = new Got();
        cos().uploadImage(ctx, bean(new CosUploadBean(), "img-1", "posterPicture", "p.png", bytes("png")), image);
        List<Object> result = image.await();
        assertEquals(Arrays.asList("ok", "img-1", CDN + "cos-app/posterPicture/42/p.png"), result.subList(0, 3));
        // The image answer adds a fourth JSON argument that names the uploaded file.
        assertTrue(String.valueOf(result.get(3)).contains("\"name\":\"p.png\""));
        assertEquals(CDN + "cos-app/posterPicture/42/p.png", registered("img-1"));

        Got video = new Got();
        cos().videoUploadFromPath(ctx, file("clip.mp4", "mp4").getPath(), video);
        result = video.await();
        String id = (String) result.get(1);
        String videoUrl = (String) result.get(3);
        // With no uuid given, the video id is built from the role id "r1". The cover argument is
        // empty, and the URL name starts with the uid.
        assertTrue(id, id.startsWith("r1_video_"));
        assertEquals("", result.get(2));
        assertTrue(videoUrl, videoUrl.startsWith(CDN + "cos-app/video/42/42_") && videoUrl.endsWith(".mp4"));
        assertArrayEquals(bytes("mp4"), storage.object(videoUrl.substring(CDN.length() - 1)));
        assertEquals(videoUrl, registered(id));
    }

    @Test
    public void signedUploadsCarryTheCallersSignatureAndAreNotRegistered() throws Exception {
        Got image = new Got();
        // The uploadUrl directory "game/dir" is used instead of the rule path. Storage keeps the
        // signature it received as the object's authorization.
        cos().uploadSignatureImage(ctx, "q-sign-1", signed("sig-1", "chatPicture", "s.png", bytes("signed"), "game/dir"), image);
        assertEquals(Arrays.asList("ok", "sig-1", CDN + "game/dir/s.png"), image.await());
        assertEquals("q-sign-1", storage.authorization("/game/dir/s.png"));

        Got video = new Got();
        CosUploadSignatureBean bean = signed("sig-v", "video", "v.mp4", bytes("movie"), "game/video");
        bean.filePath = file("v.mp4", "movie").getPath();
        bean.data = null;
        cos().uploadSignatureVideo(ctx, "q-sign-2", bean, video);
        assertEquals(Arrays.asList("ok", "sig-v", "", CDN + "game/video/v.mp4"), video.await());
        assertEquals("q-sign-2", storage.authorization("/game/video/v.mp4"));
        // Signed uploads are not registered with the API server under their uuid.
        assertNull(api.asset(APP, "sig-1"));
        assertNull(api.asset(APP, "sig-v"));
    }

    @Test
    public void imageDownloadGoesThroughTheCacheByUuidNameAndUrl() throws Exception {
        Got upload = new Got();
        cos().uploadImage(ctx, bean(new CosUploadBean(), "pic-1", "headPicture", "face.png", bytes("face")), upload);
        String url = (String) upload.await().get(2);
        registered("pic-1");

        Got first = new Got();
        cos().downloadImage(ctx, download("pic-1", null, true), first);
        List<Object> saved = first.await();
        // needFilePath is true here, so the answer carries a saved file and an empty byte array
        // rather than the contents.
        String path = (String) saved.get(2);
        assertArrayEquals(bytes("face"), Files.readAllBytes(new File(path).toPath()));
        assertEquals(0, ((byte[]) saved.get(3)).length);

        Got hit = new Got();
        cos().downloadImage(ctx, download("pic-1", null, false), hit);
        List<Object> cached = hit.await();
        // needFilePath is false, so a second request by the same uuid returns the same path plus
        // the bytes.
        assertEquals(Arrays.asList("ok", "pic-1", path), cached.subList(0, 3));
        assertArrayEquals(bytes("face"), (byte[]) cached.get(3));

        cos().clearCache();
        // clearCache deletes the saved file, which forces the next request to fetch again.
        assertTrue(!new File(path).exists());
        CosDownloadBean byName = download(null, null, false);
        byName.businessType = "headPicture";
        byName.customFileName = "face.png";
        Got fresh = new Got();
        cos().downloadImage(ctx, byName, fresh);
        List<Object> fetched = fresh.await();
        // The request by business type and file name gets the bytes with an empty path.
        assertEquals("", fetched.get(2));
        assertArrayEquals(bytes("face"), (byte[]) fetched.get(3));

        CosDownloadBean byUrl = download(null, url, false);
        // downUrlAddress makes the url field the source. The answer's path must exist again, which
        // the test checks along with the bytes.
        byUrl.downUrlAddress = true;
        Got again = new Got();
        cos().downloadImage(ctx, byUrl, again);
        List<Object> hitByUrl = again.await();
        assertTrue(new File((String) hitByUrl.get(2)).exists());
        assertArrayEquals(bytes("face"), (byte[]) hitByUrl.get(3));
    }

    @Test
    public void fileAndVideoDownloadToAFileOrAsBytes() throws Exception {
        Got upload = new Got();
        cos().uploadFile(ctx, bean(new CosUploadBean(), "f-1", "defaultPicture", "f.bin", bytes("payload")), upload);
        String url = (String) upload.await().get(2);
        registered("f-1");

        Got file = new Got();
        cos().downloadFile(ctx, download(null, url, true), file);
        List<Object> saved = file.await();
        // With no uuid, the id argument of the answer is the url itself. The saved file sits under
        // a "downloadFile" folder with the URL's file name.
        assertEquals(url, saved.get(1));
        assertTrue((String) saved.get(2), ((String) saved.get(2)).endsWith("downloadFile/f.bin"));
        assertArrayEquals(bytes("payload"), Files.readAllBytes(new File((String) saved.get(2)).toPath()));

        Got video = new Got();
        cos().downloadVideo(ctx, download("f-1", null, false), video);
        List<Object> got = video.await();
        assertEquals(Arrays.asList("ok", "f-1", ""), got.subList(0, 3));
        assertArrayEquals(bytes("payload"), (byte[]) got.get(3));
    }

    @Test
    public void pickedImagesAvatarAndVideoAreUploaded() throws Exception {
        // The media rows come from MediaPickerTest's provider, registered under the MediaStore
        // authority so the picker can scan them.
        MediaPickerTest.MediaStoreRows store = Robolectric.setupContentProvider(MediaPickerTest.MediaStoreRows.class, MediaStore.AUTHORITY);
        store.image("DCIM/a.png");
        store.image("DCIM/b.png");
        store.video("Movies/v.mp4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The bytes of a.png are read from the app's files directory, and both uploaded images are
        // compared with them.
        byte[] png = Files.readAllBytes(new File(ctx.getFilesDir(), "DCIM/a.png").toPath());

        Got images = new Got();
        cos().chooseImageUpload(game, images);
        ImageSelectorActivity selector = pick(game, 0, 1);
        clickNext(selector);
        String[] urls = (String[]) images.await().get(1);
        assertEquals(2, urls.length);
        for (String url : urls) {
            // Each picked image gets its own name under the albumPicture rule, starting with the
            // uid.
            assertTrue(url, url.startsWith(CDN + "cos-app/albumPicture/42/42_"));
            assertArrayEquals(png, storage.object(url.substring(CDN.length() - 1)));
        }

        Got avatar = new Got();
        cos().chooseAvatarUpload(game, avatar);
        selector = pick(game, 0);
        clickNext(selector);
        // Pressing Next in the avatar flow starts the cropper for a result. The test builds the
        // cropper from that intent and hands its result back to the selector by hand.
        ShadowActivity.IntentForResult crop = shadowOf(selector).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(selector).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        List<Object> head = avatar.await();
        // The avatar is answered and registered under the role id "r1", not under a uuid.
        assertEquals("r1", head.get(1));
        assertTrue((String) head.get(2), ((String) head.get(2)).startsWith(CDN + "cos-app/headPicture/42/"));
        assertEquals(head.get(2), registered("r1"));

        Got video = new Got();
        cos().chooseVideoUpload(game, video);
        selector = pick(game);
        GridView grid = selector.findViewById(ResUtils.getId(selector, "wp_img_selector_grid"));
        // In video mode, tapping a tile opens the preview, and the upload starts from the
        // preview's select button.
        grid.getAdapter().getView(0, null, grid).performClick();
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                shadowOf(selector).getNextStartedActivity()).setup().get();
        preview.findViewById(ResUtils.getId(preview, "wp_video_select")).performClick();
        String videoUrl = (String) video.await().get(3);
        // The stored video must be exactly 64 zero bytes.
        assertArrayEquals(new byte[64], storage.object(videoUrl.substring(CDN.length() - 1)));
    }

    @Test
    public void everyCallFailsWithMinus500BeforeInit() throws Exception {
        // A CosAPI built by reflection never had init called, so each of its calls answers -500.
        Constructor<CosAPI> constructor = CosAPI.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        CosAPI notInit = constructor.newInstance();
        Got url = new Got();
        notInit.getCosUploadUrl(ctx, "activityPicture", url);
        assertEquals(Arrays.asList("fail", -500, "CosAPI CosManager initialized failed"), url.await());
        Got download = new Got();
        notInit.downloadImage(ctx, download("pic-1", null, false), download);
        // The download failure has the arguments id, code and message, so the code is at index 2.
        assertEquals(-500, download.await().get(2));
    }

    @Test
    public void withoutUserInfoUploadsFailWithMinus501() {
        // Removing the user info makes the calls below fail with -501. Which message comes depends
        // on the call: "null" for the URL query, "empty" for the upload.
        GameUserInfoHolder.getInstance().setGameUserInfoBean(ctx, null);
        Got url = new Got();
        cos().getCosUploadUrl(ctx, "activityPicture", url);
        assertEquals(Arrays.asList("fail", -501, "gameUserInfo is null."), url.await());
        Got file = new Got();
        cos().uploadFile(ctx, bean(new CosUploadBean(), "u-1", "activityPicture", "u.txt", bytes("u")), file);
        assertEquals(Arrays.asList("fail", "u-1", -501, "gameUserInfo is empty."), file.await());
    }

    @Test
    public void withoutUserInfoPicksSignedUploadsAndDownloadsFailWithMinus501() throws Exception {
        GameUserInfoHolder.getInstance().setGameUserInfoBean(ctx, null);
        Robolectric.setupContentProvider(MediaPickerTest.MediaStoreRows.class, MediaStore.AUTHORITY).image("DCIM/a.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Got avatar = new Got();
        cos().chooseAvatarUpload(game, avatar);
        // The avatar pick fails straight away with an empty id, before any picker is opened.
        assertEquals(Arrays.asList("fail", "", -501, "gameUserInfo is empty."), avatar.await());
        Got images = new Got();
        cos().chooseImageUpload(game, images);
        // The multi-image pick opens the picker anyway and fails only after Next.
        clickNext(pick(game, 0));
        assertEquals(Arrays.asList("fail", -501, "gameUserInfo is empty."), images.await());

        Got image = new Got();
        cos().uploadSignatureImage(ctx, "q-sign", signed("nu-1", "chatPicture", "nu.png", bytes("nu"), null), image);
        assertEquals(Arrays.asList("fail", "nu-1", -501, "gameUserInfo is null."), image.await());
        CosDownloadBean byName = download(null, null, false);
        byName.businessType = "headPicture";
        byName.customFileName = "face.png";
        Got named = new Got();
        cos().downloadImage(ctx, byName, named);
        // A download by name fails while building its URL, so the reported id is null.
        assertEquals(Arrays.asList("fail", null, -501, "getDownloadUrl error."), named.await());
        Got byUuid = new Got();
        cos().downloadImage(ctx, download("pic-1", null, false), byUuid);
        assertEquals(Arrays.asList("fail", "pic-1", -501, "gameUserInfo is empty."), byUuid.await());
    }

    @Test
    public void signedFileAndVideoWithoutADirectoryLandUnderTheRulePath() throws Exception {
        for (int i = 0; i < 2; i++) { // the rule is fetched first, then taken from the cache
            Got file = new Got();
            // A null uploadUrl makes signed uploads fall back to the rule path. Running the loop
            // twice covers both the first rule lookup and the cached one.
            cos().uploadSignatureFile(ctx, "q-sign", signed("nd-" + i, "noDirFile", "n" + i + ".txt", bytes("nd"), null), file);
            assertEquals(Arrays.asList("ok", "nd-" + i, CDN + "cos-app/noDirFile/42/n" + i + ".txt"), file.await());
            CosUploadSignatureBean bean = signed("nv-" + i, "noDirVideo", "n" + i + ".mp4", bytes("nv"), null);
            // The signed video is read from filePath. The file is written fresh each round, but
            // the object name still comes from customFileName.
            bean.filePath = file("nv.mp4", "nv").getPath();
            Got video = new Got();
            cos().uploadSignatureVideo(ctx, "q-sign", bean, video);
            assertEquals(Arrays.asList("ok", "nv-" + i, "", CDN + "cos-app/noDirVideo/42/n" + i + ".mp4"), video.await());
        }
    }

    @Test
    public void aDownloadDroppedFromAFullQueueIsAnsweredAsFailed() {
        // There are 106 downloads: the 5 that the existing comment says keep running, and 101 that
        // wait.
        Got[] got = new Got[106];
        // Holding the cache keeps the first five downloads running while 101 more wait.
        synchronized (CacheManager.getInstance()) {
            for (int i = 0; i < got.length; i++) {
                CosDownloadBean bean = download("q-" + i, CDN + "queued/" + i, false);
                bean.downUrlAddress = true;
                cos().downloadImage(ctx, bean, got[i] = new Got());
            }
        }
        // Only q-5 is awaited. It is the first request that had to wait, and it is answered -503
        // while the others are left alone.
        assertEquals(Arrays.asList("fail", "q-5", -503, "network request error"), got[5].await());
    }

    @Test
    public void requestsSignedWithAnotherKeyAreRefused() {
        // The server now expects another key, so the SDK's requests signed with "cos-key" are
        // rejected as content errors.
        api.app(APP, "rotated-key");
        Got url = new Got();
        cos().getCosUploadUrl(ctx, "cameraPicture", url);
        assertEquals(Arrays.asList("fail", -501, "getCosUploadUrl content error."), url.await());
    }

    @Test
    public void storageFailuresReachTheCallback() throws Exception {
        CosUploadSignatureBean bean = signed("bad-1", "chatPicture", "bad.png", bytes("body"), "game/dir");
        // The MD5 describes a different body, so storage answers 400 BadDigest and keeps nothing
        // under the key.
        bean.contentMD5 = md5Base64(bytes("other body"));
        Got upload = new Got();
        cos().uploadSignatureFile(ctx, "q-sign-3", bean, upload);
        assertEquals(Arrays.asList("fail", "bad-1", 400, "uploadFileByPrimaryKey onFail. s = BadDigest"), upload.await());
        assertNull(storage.object("/game/dir/bad.png"));

        Got download = new Got();
        cos().downloadFile(ctx, download("gone", CDN + "game/dir/gone.png", false), download);
        // A missing object arrives as 404 NoSuchKey, wrapped in the download's message.
        assertEquals(Arrays.asList("fail", "gone", 404, "CosManager.downloadBytes onFail, cos : NoSuchKey"), download.await());
    }

    /** Opens the picker the game started, once scanned, and taps these tiles. */
    private static ImageSelectorActivity pick(Activity game, int... tiles) {
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        GridView grid = selector.findViewById(ResUtils.getId(selector, "wp_img_selector_grid"));
        // Scanning the media runs in the background. The grid is polled for at most 2000 idle()
        // rounds, at least 5 ms of real time each, until it has rows.
        for (int i = 0; i < 2000 && grid.getAdapter().getCount() == 0; i++) {
            idle();
        }
        for (int tile : tiles) {
            // The tile numbers are adapter positions, and each tap goes through the tile view's
            // own click handling.
            grid.getAdapter().getView(tile, null, grid).performClick();
        }
        return selector;
    }

    private static void clickNext(Activity selector) {
        selector.findViewById(ResUtils.getId(selector, "wp_img_selector_next")).performClick();
    }

    /**
     * Being generic lets signed() fill a CosUploadSignatureBean with the same fields and get the
     * subclass back.
     */
    private static <T extends CosUploadBean> T bean(T bean, String uuid, String type, String name, byte[] data) {
        bean.uuid = uuid;
        bean.businessType = type;
        bean.customFileName = name;
        bean.data = data;
        return bean;
    }

    private static CosUploadSignatureBean signed(String uuid, String type, String name, byte[] data, String dir) throws Exception {
        CosUploadSignatureBean bean = bean(new CosUploadSignatureBean(), uuid, type, name, data);
        // A null dir leaves uploadUrl empty, which selects the rule path.
        bean.uploadUrl = dir;
        // The digest must be the Base64 of the raw MD5 of the body, without line wrapping.
        // storageFailuresReachTheCallback breaks this on purpose. data must not be null here.
        bean.contentMD5 = md5Base64(data);
        bean.contentLength = data.length;
        return bean;
    }

    private static CosDownloadBean download(String uuid, String url, boolean needFilePath) {
        CosDownloadBean bean = new CosDownloadBean();
        bean.uuid = uuid;
        bean.url = url;
        bean.needFilePath = needFilePath;
        return bean;
    }

    private static String md5Base64(byte[] data) throws Exception {
        return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(data), Base64.NO_WRAP);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private File file(String name, String text) throws Exception {
        // The file is written into the cache directory and replaces any file of that name left by
        // an earlier round.
        File file = new File(ctx.getCacheDir(), name);
        Files.write(file.toPath(), bytes(text));
        return file;
    }

    /** The url the COS API server keeps for the asset; registration follows the callback. */
    private static String registered(String uuid) throws InterruptedException {
        // Polls for up to 500 × 10 ms, about 5 seconds. Returns null if the asset is never
        // registered, so callers that compare it then fail.
        for (int i = 0; i < 500 && api.asset(APP, uuid) == null; i++) {
            Thread.sleep(10);
        }
        return api.asset(APP, uuid);
    }

    /** Runs what was posted to the main thread, then gives the workers a moment. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The 5 ms sleep gives background threads real time to make progress before the next
            // poll drains the looper again.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Records the first answer of any COS callback: "ok" or "fail", then its arguments. */
    private static class Got implements ICosGetUploadUrlCallback, ICosUploadCallback, ICosUploadParamCallback,
            ICosUploadVideoCallback, ICosUploadVideoParamCallback, ICosDownloadCallback, ICosSelectImgUploadParamCallback {
        /**
         * Answers arrive on worker threads or the main thread. volatile lets the polling thread
         * see the value as soon as set() stores it.
         */
        private volatile List<Object> args;

        private synchronized void set(Object... values) {
            // Only the first answer is kept. Any later callback on the same object is ignored.
            if (args == null) {
                args = Arrays.asList(values);
            }
        }

        List<Object> await() {
            // Up to 2000 idle() rounds, then one last drain, so work posted along with the answer
            // has run before the test goes on. Returns null if nothing answered.
            for (int i = 0; i < 2000 && args == null; i++) {
                idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            return args;
        }

        @Override
        public void onSuccess(String path) {
            set("ok", path);
        }

        @Override
        public void onSuccess(String id, String url) {
            set("ok", id, url);
        }

        @Override
        public void onSuccess(String id, String url, String info) {
            set("ok", id, url, info);
        }

        @Override
        public void onSuccess(String id, String coverUrl, String videoUrl, String jsonInfo) {
            set("ok", id, coverUrl, videoUrl, jsonInfo);
        }

        @Override
        public void onSuccess(String id, String filePath, byte[] data) {
            set("ok", id, filePath, data);
        }

        @Override
        public void onSuccess(String[] urls, String[] jsonInfos) {
            set("ok", urls, jsonInfos);
        }

        @Override
        public void onFail(int code, String msg) {
            set("fail", code, msg);
        }

        @Override
        public void onFail(String id, int code, String msg) {
            set("fail", id, code, msg);
        }
    }
}
