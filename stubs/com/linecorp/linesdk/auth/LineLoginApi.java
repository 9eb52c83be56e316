/*
 * Stand-in (LINE sign-in is not rebuilt here): the LINE SDK's login API. The login activity's
 * answer is a success when it carries an "access_token" extra, a cancel otherwise.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public class LineLoginApi {

    public static Intent getLoginIntent(Context context, String channelId) {
        Intent intent = new Intent("com.linecorp.linesdk.auth.LOGIN");
        intent.setPackage("jp.naver.line.android");
        intent.putExtra("channel_id", channelId);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra("access_token");
        if (token == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken(token)));
    }
}
