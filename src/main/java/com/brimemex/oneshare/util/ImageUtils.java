package com.brimemex.oneshare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Encodes share images and thumbnails as JPEG under a byte limit.
 */
public class ImageUtils {

    /**
     * Lowers the JPEG quality until the bytes fit in maxBytes; throws if even the lowest does not.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int maxBytes) throws IOException {
        for (int quality = 100; quality > 0; quality -= 10) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= maxBytes) {
                return out.toByteArray();
            }
        }
        throw new IOException("image does not fit in " + maxBytes + " bytes");
    }

    /**
     * Scales the bitmap down to fit in width x height, keeping its shape, then compresses it.
     */
    public static byte[] createThumbnail(Bitmap bitmap, int maxBytes, int width, int height) throws IOException {
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        return compressBitmap(thumb, maxBytes);
    }

    public static byte[] createFileThumbnail(Context context, String path, int maxBytes, int width, int height) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        return createThumbnail(bitmap, maxBytes, width, height);
    }
}
