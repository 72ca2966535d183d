package com.tortatix.activity.media.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the image-crop library the SDK ships in obfuscated form, keeping the names the SDK
 * calls: a(Uri) starts a crop request, a(Intent) reads its result. The crop itself is done by
 * CropImageActivity, which cuts the centred region of the asked aspect ratio.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    public static Builder a(Uri source) {
        return new Builder(source);
    }

    /** The result of a crop, from the data the crop activity answered with. */
    public static Result a(Intent data) {
        return new Result((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    public static final class Builder {
        private final Uri source;
        private int aspectX = 1;
        private int aspectY = 1;

        Builder(Uri source) {
            this.source = source;
        }

        /** The aspect ratio of the cut. */
        public Builder a(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        /** A look option of the library's crop window (no window here). */
        public Builder a(float value) {
            return this;
        }

        /** A look option of the library's crop window (no window here). */
        public Builder b(float value) {
            return this;
        }

        /** The guidelines of the library's crop window (no window here). */
        public Builder a(CropImageView.c guidelines) {
            return this;
        }

        public void a(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_ASPECT_X, aspectX)
                    .putExtra(EXTRA_ASPECT_Y, aspectY), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class Result {
        private final Uri uri;

        Result(Uri uri) {
            this.uri = uri;
        }

        /** The cropped image. */
        public Uri b() {
            return uri;
        }
    }
}
