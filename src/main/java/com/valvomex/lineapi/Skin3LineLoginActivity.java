/*
 * Starts LINE Login by building the SDK's login intent for CHANNEL_ID and launching it with
 * request code 1. The result goes to the host activity's onActivityResult, not to this class.
 * Exceptions are only logged.
 */
package com.valvomex.lineapi;

import android.content.Intent;
import android.util.Log;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.cyratix.extension.ExtensionApi;

public class Skin3LineLoginActivity {

    private final static String CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";
    private static final int REQUEST_CODE = 1;

    public void getLineToken(){
        Log.i("yunzong", "call LoginLine begin");
        try {
            Intent loginIntent = LineLoginApi.getLoginIntent(ExtensionApi.appActivity.getBaseContext(), CHANNEL_ID);
            ExtensionApi.appActivity.startActivityForResult(loginIntent, REQUEST_CODE);
        }
        catch (Exception e){
            Log.e("ERROR",e.toString());
        }
    }
}
