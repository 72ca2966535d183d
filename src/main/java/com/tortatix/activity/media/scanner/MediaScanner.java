/*
 * Scans the device's MediaStore Files table for images, videos or audio and groups the results by
 * parent directory for a picker. scan copies the video limits from the options into the shared
 * instance, then runs loadMedia through TaskRunner. loadMedia gets a cursor from queryMedia, whose
 * selection strings come from the build helpers, and turns each usable row into a MediasInfo
 * inside a MediaFolder. When anything is found, a leading "全部" folder holding every item is
 * prepended. The folder list goes to the ScanListener, and a failed or empty query yields an empty
 * list.
 */
package com.tortatix.activity.media.scanner;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tortatix.activity.manager.TaskRunner;
import com.tortatix.activity.media.MediaOptions;
import com.tortatix.activity.media.bean.MediaFolder;
import com.tortatix.activity.media.bean.MediasInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 媒体文件扫描器
 */
public class MediaScanner {

    /**
     * loadMedia reads columns by their position in this array (1 path, 2 MIME type, 3 width, 4
     * height, 5 duration, 6 size), so reordering the first seven entries changes which value lands
     * in which field.
     */
    public static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.Video.Media.DURATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
    };

    /**
     * Images, videos and audio all come from this one table, so each query narrows the rows by
     * media_type in its selection.
     */
    public static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    /**
     * Bound in order to the two "?" placeholders of buildTypeSelection: the first picks images,
     * the second picks videos.
     */
    public static final String[] MEDIA_TYPES = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    /**
     * Defaults mean no upper duration limit and no size cap. These fields live on the shared
     * singleton, so a value set by one scan stays for later scans whose options carry 0 or less.
     */
    private long mVideoLimitDuration = 0L;
    private long mVideoLimitSize = Long.MAX_VALUE;

    private MediaScanner() {
    }

    public static MediaScanner getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only the limit fields are written before the task runs; type and GIF choice are passed
     * straight through to loadMedia.
     */
    public void scan(final Context context, final MediaOptions options, final ScanListener listener) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                MediaType type = options.mMediaType;
                boolean containGif = options.isContainGif;

                if (options.videoLimitDuration > 0L) {
                    mVideoLimitDuration = options.videoLimitDuration;
                }
                if (options.videoLimitSize > 0L) {
                    mVideoLimitSize = options.videoLimitSize;
                }
                loadMedia(context, type, containGif, listener);
            }
        });
    }

    /**
     * Returns its result only through the listener. It calls the listener once, on the thread
     * running the task, even when the query returns null. Rows arrive newest first (_id DESC), so
     * each folder's items and the "全部" list keep that order.
     */
    void loadMedia(Context context, MediaType type, boolean containGif, ScanListener listener) {
        Cursor cursor = queryMedia(context, type, containGif);
        if (cursor == null) {
            if (listener != null) {
                listener.onScanComplete(new ArrayList<MediaFolder>());
            }
            return;
        }
        MediaFolder allImagesFolder = new MediaFolder();
        ArrayList<MediaFolder> imageFolders = new ArrayList<>();
        ArrayList<MediasInfo> allImages = new ArrayList<>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                // A row without a path has no file to show.
                if (imagePath == null) {
                    continue;
                }
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                int width = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
                int height = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[4]));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[5]));
                long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[6]));

                // getFileName gives "" for a path with no slash, which the isEmpty check below
                // rejects. Rows whose file is gone from disk, or whose name holds any of # @ % { [
                // $, are also dropped.
                String name = getFileName(imagePath);
                File file = new File(imagePath);
                // The type stored on each item comes from its MIME type, not from the type that
                // was requested.
                MediaType realType = MediaType.ALL.isPictureType(mimeType);
                if (!TextUtils.isEmpty(name)
                        && file.exists()
                        && !name.contains("#")
                        && !name.contains("@")
                        && !name.contains("%")
                        && !name.contains("{")
                        && !name.contains("[")
                        && !name.contains("$")) {
                    MediasInfo singleImage = new MediasInfo(imagePath, duration, realType, width, height);
                    singleImage.setFileSize(fileSize);
                    // The first accepted item of each directory also becomes that folder's cover
                    // path.
                    MediaFolder imageFolder = findOrCreateFolder(imagePath, imageFolders);
                    imageFolder.getImages().add(singleImage);
                    imageFolder.setImageNum(imageFolder.getImageNum() + 1);
                    allImages.add(singleImage);

                    //文件夹内图片完毕，总图片添加
                    allImagesFolder.setImageNum(allImagesFolder.getImageNum() + 1);
                }
            } while (cursor.moveToNext());

            // The "全部" folder is added only when at least one row passed the filters, so an
            // all-filtered cursor gives an empty list. It goes in at index 0 and takes the newest
            // item as its cover.
            if (allImages.size() > 0) {
                imageFolders.add(0, allImagesFolder);
                allImagesFolder.setFirstImagePath(allImages.get(0).getPath());
                allImagesFolder.setName("全部");
                allImagesFolder.setImages(allImages);
            }
        }

        cursor.close();

        if (listener != null) {
            listener.onScanComplete(imageFolders);
        }
    }

    /**
     * Matches only on the directory's last name component. For example, /a/DCIM/x.jpg and
     * /b/DCIM/y.jpg both land in the folder named "DCIM", which keeps the first path it was
     * created with. A new folder is appended and returned with an image count of 0; the caller
     * adds the item and bumps the count.
     */
    public MediaFolder findOrCreateFolder(String path, List<MediaFolder> imageFolders) {
        File folderPath = new File(path).getParentFile();
        for (MediaFolder folder : imageFolders) {
            if (folderPath.getName().equals(folder.getName())) {
                return folder;
            }
        }
        MediaFolder imageFolder = new MediaFolder();
        imageFolder.setName(folderPath.getName());
        imageFolder.setPath(folderPath.getAbsolutePath());
        imageFolder.setFirstImagePath(path);

        imageFolders.add(imageFolder);
        return imageFolder;
    }

    public Cursor queryMedia(Context context, MediaType type, boolean containGif) {
        if (type == MediaType.ALL) {
            // Gives "(media_type=? AND mime_type!='image/gif' OR media_type=? AND 0 < duration and
            // duration <= 9223372036854775807) AND _size>0", without the gif clause when GIFs are
            // wanted. AND binds tighter than OR, so the duration clause only restricts videos.
            String selection = buildTypeSelection(buildDurationSelection(0L, 0L), containGif);
            return context.getContentResolver().query(FILES_URI, PROJECTION, selection, MEDIA_TYPES, "_id DESC");
        } else if (type == MediaType.IMAGE) {
            String selection = containGif
                    ? MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0"
                    : MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0 AND " + MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif'";
            String[] selectionAllArgs = buildTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            return context.getContentResolver().query(FILES_URI, PROJECTION, selection, selectionAllArgs, "_id DESC");
        } else if (type == MediaType.VIDEO) {
            // With a 15000 limit this gives "0 < duration and duration <= 15000"; with no limit
            // set, the upper bound is Long.MAX_VALUE.
            String durationSelection = buildDurationSelection(mVideoLimitDuration, 0L);
            String selection = buildSizeSelection(durationSelection);
            String[] selectionAllArgs = buildTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            return context.getContentResolver().query(FILES_URI, PROJECTION, selection, selectionAllArgs, "_id DESC");
        } else if (type == MediaType.AUDIO) {
            // Gives "500 <= duration and duration <= 9223372036854775807", so clips shorter than
            // 500 are left out. buildSizeSelection applies the same video size cap here as well.
            String durationSelection = buildDurationSelection(0L, 500L);
            String selection = buildSizeSelection(durationSelection);
            String[] selectionAllArgs = buildTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
            return context.getContentResolver().query(FILES_URI, PROJECTION, selection, selectionAllArgs, "_id DESC");
        }

        // Any other type gets no cursor, and loadMedia reports an empty folder list.
        return null;
    }

    /**
     * Everything after the last "/": "/sdcard/DCIM/a.jpg" gives "a.jpg", and a path ending in "/"
     * gives "".
     */
    public final String getFileName(String filePath) {
        String fileName = "";
        int slashIndex = filePath.lastIndexOf("/");
        if (slashIndex != -1) {
            fileName = filePath.substring(slashIndex + "/".length());
        }
        return fileName;
    }

    /**
     * A max of 0 means no upper limit. A negative min is raised to 0, and a min of 0 uses a strict
     * "<" so zero-length rows are excluded. For example, (0, 500) gives "500 <= duration and
     * duration <= 9223372036854775807".
     */
    public final String buildDurationSelection(long maxDuration, long minDuration) {
        if (maxDuration != 0L) {
            maxDuration = Math.min(Long.MAX_VALUE, maxDuration);
        } else {
            maxDuration = Long.MAX_VALUE;
        }
        minDuration = Math.max(minDuration, 0L);

        return String.format(Locale.CHINA, "%d <%s duration and duration <= %d",
                minDuration, minDuration == 0L ? "" : "=", maxDuration);
    }


    /**
     * Used by the single-type video and audio queries, whose one "?" is the media type from
     * buildTypeArgs. With the default limit the cap is "_size<9223372036854775807".
     */
    public final String buildSizeSelection(String durationSelection) {
        return MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0" + " AND " + MediaStore.Files.FileColumns.SIZE + "<" + mVideoLimitSize
                + " AND " + durationSelection;
    }

    /**
     * The gif clause attaches only to the image branch, and the trailing size check applies to
     * both branches because of the parentheses.
     */
    public final String buildTypeSelection(String durationSelection, boolean containGif) {
        return
                "(" +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + (containGif ? "" : " AND " + MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif'")
                        + " OR " +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND "
                        + durationSelection + ")"
                        + " AND "
                        + MediaStore.Files.FileColumns.SIZE + ">0";
    }

    public final String[] buildTypeArgs(int mediaType) {
        return new String[]{String.valueOf(mediaType)};
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM creates INSTANCE
     * exactly once.
     */
    private static class InstanceHolder {
        private static final MediaScanner INSTANCE = new MediaScanner();
    }
}
