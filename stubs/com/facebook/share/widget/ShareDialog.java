/*
 * Stand-in (Facebook is not rebuilt here): the Facebook SDK's share dialog. show starts an
 * ACTION_SEND activity with the link as the text and the quote as the subject.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString());
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getQuote());
        activity.startActivity(intent);
    }
}
