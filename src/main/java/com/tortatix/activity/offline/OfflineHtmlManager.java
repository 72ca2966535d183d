/*
 * preDownload queues the given urls on one background thread; each page is fetched with a blocking
 * HttpEngine call, given a base tag after its head tag, and written to a file named by the url's
 * md5. A saved page's url is recorded in shared preferences, which checkOfflineUpdate reads back
 * to fetch every recorded page again. getOfflineUrl only checks whether the file exists and
 * returns a file url or the url it was given.
 */
package com.tortatix.activity.offline;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortatix.activity.net.HttpCallback;
import com.tortatix.activity.net.HttpEngine;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Offline copies of activity pages: preDownload saves each page under the app's files, a dialog
 * with offlineEnable loads the copy, and checkOfflineUpdate fetches the kept pages again. A copy
 * gets a base href so that its relative links still reach the page's server.
 */
public class OfflineHtmlManager {
    private static final String DIR = "wp_act_offline";
    private static final String PREFS = "wp_act_offline_pages";
    /**
     * One thread runs downloads in the order they were queued, so two writes of the same file
     * never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private OfflineHtmlManager() {
    }

    public static OfflineHtmlManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private File offlineFile(Context context, String url) {
        // Hashing gives a fixed-length file name for any url, and the same url always maps to the
        // same file, so a new download replaces the old copy.
        return new File(new File(context.getFilesDir(), DIR), Md5Util.md5(url) + ".html");
    }

    public void preDownload(Context context, final List<String> urls) {
        if (context == null || urls == null) {
            return;
        }
        // The application context keeps the queued work from holding on to an activity.
        final Context appContext = context.getApplicationContext();
        // Copied so changes to the caller's list after this call don't affect the queued
        // downloads.
        final List<String> list = new ArrayList<>(urls);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : list) {
                    download(appContext, url);
                }
            }
        });
    }

    private void download(final Context context, final String url) {
        // execute is synchronous, so onResponse and the file write run on the executor thread.
        new HttpEngine(url, HttpEngine.Method.GET).execute(new HttpCallback<String>() {
            @Override
            public void onResponse(String html) {
                File file = offlineFile(context, url);
                // The index comes from a lowercased copy but is applied to the original; 6 is the
                // length of <head>, so the base tag lands right after it. A head tag with
                // attributes is not matched and the page is saved without one.
                int head = html.toLowerCase().indexOf("<head>");
                if (head >= 0) {
                    html = html.substring(0, head + 6) + "<base href=\"" + url + "\">" + html.substring(head + 6);
                }
                try {
                    file.getParentFile().mkdirs();
                    // Writing to a .tmp file and renaming it keeps getOfflineUrl from finding a
                    // half-written page under the final name.
                    File tmp = new File(file.getPath() + ".tmp");
                    FileOutputStream out = new FileOutputStream(tmp);
                    out.write(html.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    if (tmp.renameTo(file)) {
                        // The url is recorded only after the rename succeeds, so
                        // checkOfflineUpdate refetches only pages saved at least once.
                        prefs(context).edit().putString(url, file.getPath()).apply();
                    }
                    Logger.d("wp_log_console", "offline page saved " + url);
                } catch (Exception e) {
                    Logger.e("offline save " + url + " e = " + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.e("offline download " + url + " e = " + throwable.getMessage());
            }
        });
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Fetches every kept page again, so the next showing has the latest copy.
     */
    public void checkOfflineUpdate(Context context) {
        // The preference keys are the recorded urls; the stored file paths are not needed here.
        preDownload(context, new ArrayList<>(prefs(context).getAll().keySet()));
    }

    /**
     * The file url of the page's copy, or the url itself when there is none.
     */
    public String getOfflineUrl(Context context, String url) {
        if (context == null || url == null) {
            return url;
        }
        File file = offlineFile(context, url);
        return file.exists() ? "file://" + file.getPath() : url;
    }

    private static class InstanceHolder {
        private static final OfflineHtmlManager INSTANCE = new OfflineHtmlManager();
    }
}
