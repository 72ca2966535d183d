/*
 * Downloads an image on a new thread started for each call. The decoded Bitmap, or the exception,
 * is handed back through a Handler on the main looper, so Callback methods run on the main thread.
 * Each load posts either onLoaded or onFailed.
 */
package com.brimemex.oneshare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the main thread and calls back on the main thread.
 */
public class WebImageLoader {

    public interface Callback {
        void onLoaded(Bitmap bitmap);

        void onFailed(Exception e);
    }

    public static void load(final String url, final Callback callback) {
        // Created on the calling thread but bound to the main looper, so load may be called from
        // any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = download(url);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(bitmap);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure lands here, including a timeout, a non-200 status or bytes that
                    // do not decode.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(e);
                        }
                    });
                }
            }
        }, "WebImageLoader").start();
    }

    private static Bitmap download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second limits for connecting and for each read stop a stalled server from holding
        // the thread indefinitely.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Only 200 counts as success; any other final status, e.g. 404, becomes an IOException
            // carrying the code and url.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("not an image: " + url);
                }
                return bitmap;
            }
        } finally {
            // Runs whether decoding succeeded or threw, releasing the connection either way.
            connection.disconnect();
        }
    }
}
