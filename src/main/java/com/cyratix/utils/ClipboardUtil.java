/*
 * Copies text to the system clipboard through ExtensionApi.appActivity, using one lazily created
 * ClipboardUtil, so it needs AppActivity.onCreate to have run.
 */
package com.cyratix.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cyratix.extension.ExtensionApi;

public class ClipboardUtil {

    private static ClipboardUtil instance;

    public static ClipboardUtil getInstance() {
        if (instance == null) {
            instance = new ClipboardUtil();
        }
        return instance;
    }

    /** Puts text on the clipboard as plain text, through the running activity. */
    public void copyText(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) ExtensionApi.appActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
