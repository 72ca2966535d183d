package com.brimemex.tool.console;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's debug console SDK (not on a registry): keeps the lines pages log and
 * shows them in a plain dialog until release.
 */
public class ConsoleManager {
    private static final ConsoleManager INSTANCE = new ConsoleManager();
    private static final int MAX_LINES = 200;
    private final List<String> lines = new ArrayList<>();
    private AlertDialog dialog;

    public static ConsoleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addLog(String line) {
        lines.add(line);
        if (lines.size() > MAX_LINES) {
            lines.remove(0);
        }
    }

    public void show(Activity activity) {
        release();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String text;
        synchronized (this) {
            text = TextUtils.join("\n", lines);
        }
        dialog = new AlertDialog.Builder(activity).setTitle("Console").setMessage(text).create();
        dialog.show();
    }

    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
