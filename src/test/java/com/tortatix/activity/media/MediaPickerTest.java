/*
 * Drives the media picker through its selector, crop and video-preview screens against an
 * in-memory table registered as the device media store, whose rows point at real files in the
 * app's files directory. Each test seeds rows, then open() starts the picker from a plain
 * Activity, builds the selector from the started intent and waits until the scan fills the grid.
 * Taps and clicks pick items. Crop and preview screens are built from the intents the selector
 * starts, and their results are fed back. Every list the picker returns, or null when the pick is
 * cancelled, is appended to results in call order.
 */
package com.tortatix.activity.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortatix.activity.media.bean.MediaFolder;
import com.tortatix.activity.media.bean.MediasInfo;
import com.tortatix.activity.media.crop.CropImageActivity;
import com.tortatix.activity.media.scanner.MediaType;
import com.tortatix.activity.media.ui.ImageSelectorActivity;
import com.tortatix.activity.media.ui.VideoPreviewActivity;
import com.tortatix.activity.utils.ResUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /**
     * Registered anew in setUp, so one test's rows do not reach another.
     */
    private MediaStoreRows store;
    /**
     * One entry per listener call; a cancelled pick adds null.
     */
    private final List<List<MediasInfo>> results = new ArrayList<>();
    /**
     * The last opened selector's controller, kept so tests can recreate that screen.
     */
    private ActivityController<ImageSelectorActivity> controller;

    @Before
    public void setUp() {
        // Registered under the real media store authority, so the scanner's queries land in this
        // table.
        store = Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    /** Starts the picker from a game screen and brings up the screen it opens, scanned. */
    private ImageSelectorActivity open(MediaPicker picker) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        picker.addSelectorListener(list -> results.add(list)).start(game);
        // The picker must have started the selector screen; its intent carries the picker's
        // settings.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(ImageSelectorActivity.class, started).setup();
        GridView grid = find(controller.get(), "wp_img_selector_grid");
        // The scan finishes off the main thread, so this idles the main looper every 5 ms until a
        // tile appears or ten seconds pass; each test therefore needs at least one visible item.
        long end = System.currentTimeMillis() + 10000;
        while (grid.getAdapter().getCount() == 0) {
            assertTrue("scan timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return controller.get();
    }

    private static <T extends View> T find(Activity activity, String id) {
        // Views are found by resource name through ResUtils.
        return activity.findViewById(ResUtils.getId(activity, id));
    }

    private static void tap(Activity selector, int tile) {
        GridView grid = find(selector, "wp_img_selector_grid");
        // Builds the tile from the adapter and clicks it; the index follows the adapter's order.
        grid.getAdapter().getView(tile, null, grid).performClick();
    }

    private static List<String> paths(List<MediasInfo> list) {
        // Only file names are kept, so asserts do not depend on the files directory.
        List<String> paths = new ArrayList<>();
        for (MediasInfo info : list) {
            paths.add(new File(info.getPath()).getName());
        }
        return paths;
    }

    @Test
    public void pickedImagesComeBackInTheOrderTappedUpToTheMaximum() {
        store.image("DCIM/Camera/a.png");
        store.image("DCIM/Camera/b.png");
        store.image("DCIM/Camera/c.png");
        ImageSelectorActivity selector = open(MediaPicker.create().setMaxPickedNum(2).setMediaType(MediaType.IMAGE));
        assertEquals("全部", ((TextView) find(selector, "wp_img_selector_folder_name")).getText().toString());

        // Three taps against a maximum of 2: the third pick is not added, so the button shows 2.
        // Given the expected result, tile 2 is a.png and tile 0 is c.png.
        tap(selector, 2);
        tap(selector, 0);
        tap(selector, 1);
        assertEquals("下一步(2)", ((TextView) find(selector, "wp_img_selector_next")).getText().toString());
        find(selector, "wp_img_selector_next").performClick();

        assertEquals(Arrays.asList("a.png", "c.png"), paths(results.get(0)));
        // Width comes from the row's width column, which is 40.
        assertEquals(40, results.get(0).get(0).getWidth());
        assertTrue(selector.isFinishing());
    }

    @Test
    public void foldersGroupByDirectoryAndSkipMissingFilesAndOddNames() {
        store.image("DCIM/Camera/a.png");
        store.image("DCIM/Camera/b.png");
        store.image("Pictures/Screenshots/c.png");
        // bad#name.png has a file and a row but is not counted in any folder.
        store.image("Download/bad#name.png");
        // A row whose file was never written; it must be skipped.
        store.row(new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera/gone.png"), "image/png",
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 0);
        // No media type is set, so the video is listed alongside the images.
        store.video("Movies/v.mp4");
        ImageSelectorActivity selector = open(MediaPicker.create().setMaxPickedNum(9));

        find(selector, "wp_img_selector_folder_name").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        List<String> folders = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MediaFolder folder = (MediaFolder) list.getAdapter().getItem(i);
            folders.add(folder.getName() + ":" + folder.getImageNum());
        }
        // The all-items folder comes first with 4 items (a, b, c and the video), then one folder
        // per directory.
        assertEquals(Arrays.asList("全部:4", "Movies:1", "Screenshots:1", "Camera:2"), folders);

        // Choosing item 3, Camera, closes the popup and narrows the grid to its 2 images.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertFalse(popup.isShowing());
        assertEquals("Camera", ((TextView) find(selector, "wp_img_selector_folder_name")).getText().toString());
        assertEquals(2, ((GridView) find(selector, "wp_img_selector_grid")).getAdapter().getCount());
    }

    @Test
    public void cropReturnsASquareCutOfTheFirstPick() {
        store.image("DCIM/Camera/wide.png");
        ImageSelectorActivity selector = open(MediaPicker.create().setMaxPickedNum(1).setMediaType(MediaType.IMAGE).crop(true));
        tap(selector, 0);
        find(selector, "wp_img_selector_next").performClick();

        // With crop on, next starts the crop screen for a result instead of returning at once.
        ShadowActivity.IntentForResult request = shadowOf(selector).getNextStartedActivityForResult();
        // Setting up the crop screen alone sets RESULT_OK; no user input is needed.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(selector).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        MediasInfo picked = results.get(0).get(0);
        assertEquals("wide.png", new File(picked.getPath()).getName());
        // The 40x20 picture is cut to a 20x20 square, whose side equals the shorter edge.
        Bitmap cut = BitmapFactory.decodeFile(picked.getCropPath());
        assertEquals(20, cut.getWidth());
        assertEquals(20, cut.getHeight());
        assertTrue(selector.isFinishing());
    }

    @Test
    public void cropStillReturnsToARecreatedScreen() {
        store.image("DCIM/Camera/wide.png");
        ImageSelectorActivity selector = open(MediaPicker.create().setMaxPickedNum(1).setMediaType(MediaType.IMAGE).crop(true));
        tap(selector, 0);
        find(selector, "wp_img_selector_next").performClick();
        ShadowActivity.IntentForResult request = shadowOf(selector).getNextStartedActivityForResult();
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        // The selector is recreated between starting the crop and getting its result; the new
        // instance must still deliver to the listener.
        controller.recreate();
        // The result is delivered with the original request code.
        shadowOf(controller.get()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertEquals(20, BitmapFactory.decodeFile(results.get(0).get(0).getCropPath()).getWidth());
    }

    @Test
    public void allMediaLeavesOutGifs() throws Exception {
        store.image("DCIM/Camera/a.png");
        // An empty gif file with its own row; only a.png may show.
        File gif = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera/b.gif");
        gif.createNewFile();
        store.row(gif, "image/gif", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 0);
        ImageSelectorActivity selector = open(MediaPicker.create());
        assertEquals(1, ((GridView) find(selector, "wp_img_selector_grid")).getAdapter().getCount());
    }

    @Test
    public void selectingAPreviewedVideoAlreadyPickedReturnsItOnce() {
        store.video("Movies/one.mp4");
        ImageSelectorActivity selector = open(MediaPicker.create().setMaxPickedNum(2).setMediaType(MediaType.VIDEO));
        GridView grid = find(selector, "wp_img_selector_grid");
        // The check box picks the video first; tapping the tile then opens its preview.
        grid.getAdapter().getView(0, null, grid).findViewById(ResUtils.getId(selector, "wp_media_check")).performClick();
        tap(selector, 0);
        Activity screen = Robolectric.buildActivity(VideoPreviewActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
        find(screen, "wp_video_select").performClick();
        // Selecting in the preview a video already picked must not add it a second time.
        assertEquals(Arrays.asList("one.mp4"), paths(results.get(0)));
    }

    @Test
    public void videoPreviewPlaysTogglesTheBadgeAndSelects() {
        store.video("Movies/one.mp4");
        store.video("Movies/two.mp4");
        ImageSelectorActivity selector = open(MediaPicker.create().setMaxPickedNum(2).setMediaType(MediaType.VIDEO));

        tap(selector, 1);
        ActivityController<VideoPreviewActivity> preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                shadowOf(selector).getNextStartedActivity()).setup();
        VideoPreviewActivity screen = preview.get();
        View play = find(screen, "wp_video_start_play");
        // Each click on the control toggles the play overlay: the first shows it, the second hides
        // it.
        find(screen, "wp_video_control").performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        find(screen, "wp_video_control").performClick();
        assertEquals(View.GONE, play.getVisibility());
        // Marks this video picked, so the badge shows its position, 1, and the selector counts 1
        // after close.
        find(screen, "wp_video_select_num").performClick();
        assertEquals("1", ((TextView) find(screen, "wp_video_select_num")).getText().toString());
        find(screen, "wp_video_close").performClick();
        assertTrue(screen.isFinishing());
        assertEquals("下一步(1)", ((TextView) find(selector, "wp_img_selector_next")).getText().toString());

        tap(selector, 0);
        screen = Robolectric.buildActivity(VideoPreviewActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
        find(screen, "wp_video_select").performClick();
        // Returned in pick order: two.mp4 was picked first, yet the expected list puts one.mp4
        // first.
        assertEquals(Arrays.asList("one.mp4", "two.mp4"), paths(results.get(0)));
        assertTrue(selector.isFinishing());
    }

    @Test
    public void closeAndBackReturnNullAlsoAfterARecreate() {
        store.image("DCIM/Camera/a.png");
        ImageSelectorActivity selector = open(MediaPicker.create());
        find(selector, "wp_img_selector_close").performClick();
        assertTrue(selector.isFinishing());

        selector = open(MediaPicker.create());
        selector.onBackPressed();
        // Close and back each append null.
        assertEquals(Arrays.asList(null, null), results);

        open(MediaPicker.create());
        // Recreated before back or close, the screen must still report null, for four nulls in
        // all.
        controller.recreate();
        controller.get().onBackPressed();
        open(MediaPicker.create());
        controller.recreate();
        find(controller.get(), "wp_img_selector_close").performClick();
        assertEquals(Arrays.asList(null, null, null, null), results);
    }

    /** The device's media store: a table that the scanner's own query runs against. */
    public static class MediaStoreRows extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path creates an in-memory database that exists only while this provider
            // lives.
            db = SQLiteDatabase.create(null);
            // Column names match the media store's, so the scanner's projection and selection run
            // unchanged.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT, width INTEGER,"
                    + " height INTEGER, duration INTEGER, _size INTEGER, bucket_id TEXT, bucket_display_name TEXT, media_type INTEGER)");
            return true;
        }

        /** A 40x20 picture file and its row. */
        public void image(String name) {
            // Under the app's files directory, so each row's _data points at a file that exists.
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            row(file, "image/png", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 0);
        }

        public void video(String name) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 64 zero bytes: not a playable video, just a file with a length.
                out.write(new byte[64]);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            row(file, "video/mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, 3000);
        }

        public void row(File file, String mime, int mediaType, int duration) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("mime_type", mime);
            // Every row claims 40x20, whatever the file holds.
            values.put("width", 40);
            values.put("height", 20);
            values.put("duration", duration);
            // At least 1, so an empty file such as the gif still has a positive size.
            values.put("_size", Math.max(file.length(), 1));
            values.put("media_type", mediaType);
            // _id is assigned by autoincrement; the bucket columns are left null.
            db.insert("files", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri is ignored, so every query runs on the files table, with no grouping or
            // having clause.
            return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // The remaining provider methods do nothing; rows are added only through row().
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
