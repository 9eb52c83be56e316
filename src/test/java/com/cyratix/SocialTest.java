/*
 * Tests ExtensionApi's social calls from the AppHost activity under Robolectric: Facebook and LINE
 * login, LINE and Facebook sharing, and event tracking. Login checks find the activity the call
 * started for result and answer it with an "access_token" extra, as a user would. Share checks
 * read the intent that was started. The LINE check also switches on Robolectric's activity check,
 * then registers and later removes a fallback picker to steer the call from its first target to
 * the fallback and then to failure. callbacks() returns the text produced so far, which the tests
 * search.
 */
package com.cyratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyratix.extension.ExtensionApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class SocialTest extends AppHost {

    /**
     * The LINE chat picker that the second half of the LINE share test registers. The first share
     * targets a class name ending in "LaunchActivity", so starting this component shows that the
     * fallback was taken.
     */
    private static final ComponentName FALLBACK_PICKER =
            new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");

    /** Answers the login activity that the call started, as the user would. */
    private Intent answerLogin(int resultCode, String token) {
        callbacks();
        // This takes the oldest activity started for result that has not yet been read. Each call
        // therefore answers the login that the latest ExtensionApi call started, as long as every
        // earlier login was answered.
        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(login.intent, resultCode, new Intent().putExtra("access_token", token));
        return login.intent;
    }

    @Test
    public void loginsCallBackTheTokenAndNothingOnCancel() {
        ExtensionApi.getFbToken();
        answerLogin(Activity.RESULT_CANCELED, null);
        ExtensionApi.getLineToken();
        answerLogin(Activity.RESULT_CANCELED, null);
        // Neither cancelled login may report any token.
        assertFalse(callbacks().contains("token"));
        ExtensionApi.getFbToken();
        Intent fbLogin = answerLogin(Activity.RESULT_OK, "EAAB7x");
        assertEquals(Arrays.asList("public_profile", "email"), fbLogin.getStringArrayListExtra("permissions"));
        assertCalledBack(ExtensionApi.TYPE_FB_TOKEN, 1, "EAAB7x");
        ExtensionApi.getLineToken();
        answerLogin(Activity.RESULT_OK, "eyJh.line");
        assertCalledBack(ExtensionApi.TYPE_LINE_TOKEN, 1, "eyJh.line");
    }

    @Test
    public void lineShareFallsBackThenReportsFailure() {
        ExtensionApi.LineShareText("Join room 7", "https://example.test/r?roomid=7", "");
        // The LINE share is looked up among the application's started activities, and the Facebook
        // share at 75 among the activity's.
        Intent share = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity", share.getComponent().getClassName());
        // Text and link are joined with two spaces: "Join room 7" + "  " + the link.
        assertEquals("Join room 7  https://example.test/r?roomid=7", share.getStringExtra(Intent.EXTRA_TEXT));

        // From here on, Robolectric throws ActivityNotFoundException for an intent that no
        // registered activity resolves. That makes the LaunchActivity target fail.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(FALLBACK_PICKER);
        // Without this ACTION_SEND text/plain filter, the picker would not resolve either.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(FALLBACK_PICKER, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        ExtensionApi.LineShareText("Join", "u", "");
        assertEquals(FALLBACK_PICKER, shadowOf(activity.getApplication()).getNextStartedActivity().getComponent());
        // A share that succeeds through the fallback reports no failure.
        assertFalse(callbacks().contains("Line_share"));

        ExtensionApi.weixinShareImg("", "/no/such/shot.png");
        assertTrue(callbacks().contains("{type:\"Line_share\"}"));
        shadowOf(activity.getPackageManager()).removeActivity(FALLBACK_PICKER);
        ExtensionApi.LineShareText("Join", "u", "");
        // Counts the failure reports. Splitting with limit -1 keeps a trailing empty piece, so
        // "x{type:\"Line_share\"}" gives ["x", ""], which counts as 1. Two reports are expected
        // here.
        assertEquals(2, callbacks().split("\\{type:\"Line_share\"}", -1).length - 1);
    }

    @Test
    public void facebookShareShowsTheLinkOrReportsFailure() {
        ExtensionApi.FbShareText("Join my room", "https://example.test/r?roomid=7", "");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.test/r?roomid=7", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Join my room", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(callbacks().contains("fb_share"));
        // A null link must report an fb_share failure.
        ExtensionApi.FbShareText("Join my room", null, "");
        assertTrue(callbacks().contains("{type:\"fb_share\"}"));
    }

    @Test
    public void trackEventSendsKeyWithCount() {
        ExtensionApi.trackEvent("level_up", 3);
        assertEquals("level_up {level_up=3}", ShadowLog.getLogsForTag("AppsFlyer").get(0).msg);
    }
}
