/*
 * Starts a Facebook login to obtain an access token and shares links through a global share
 * dialog, reporting to ExtensionApi.callBackOnGLThread as short brace-wrapped strings. getFbToken
 * clears any session, registers a callback on a new CallbackManager, publishes that manager in
 * GlobalVariable.gCallbackManager, then starts login. The token arrives later through that
 * callback. shareText reports only failures.
 */
package com.valvomex.facebookapi;

import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.cyratix.GlobalVariable;
import com.cyratix.extension.ExtensionApi;

import java.util.Arrays;

public class Skin3FacebookLoginActivity {

    private static final int REQUEST_CODE = 1;
    /**
     * Builds the success message with the token placed verbatim in quotes, e.g. ("fb_token", 1,
     * "abc") gives {type:"fb_token", "status":1, "code":"abc"}.
     */
    public static String bindMsg(String type,int status, String code) {
        return "{type:" + "\"" + type + "\"" + ", \"status\":" + status + ", \"code\":" + "\"" + code + "\"" + "}";
    }
    public void getFbToken(){
        Log.i("yunzong", "call LoginFB begin");
        try {
            // Logging out first clears the current token, so each call runs a fresh login flow
            // instead of reusing a cached session.
            LoginManager.getInstance().logOut();
            CallbackManager callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    Log.i("yunzong", "call LoginFB success");
                    // Only success reaches the engine; cancel and error are just logged, so the
                    // caller hears nothing in those cases.
                    ExtensionApi.callBackOnGLThread(bindMsg("fb_token",1,accessToken.getToken()));
                }

                @Override
                public void onCancel() {
                    Log.i("yunzong", "call LoginFB cancel");
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.i("yunzong", "call LoginFB onError"+exception.getMessage());
                }
            });

            // The SDK delivers the login result only to a manager that is fed the activity result,
            // so this one must be stored before login starts.
            GlobalVariable.gCallbackManager = callbackManager;
            LoginManager.getInstance().logInWithReadPermissions(ExtensionApi.appActivity, Arrays.asList("public_profile", "email"));
        }
        catch(Exception e) {
            Log.e("ERROR",e.toString());
        }
    }
    private String bindMsg(String type) {
        return "{type:" + "\"" + type + "\"" + "}";
    }
    public void shareText(String title,String url,String filePath){
        try {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setQuote(title)
                    .build();


            // If gShareDialog has not been set, the null call throws and is handled by the catch
            // below.
            GlobalVariable.gShareDialog.show(content);
        }
        catch(Exception e) {
            // The failure message carries only the type, e.g. {type:"fb_share"}.
            ExtensionApi.callBackOnGLThread(bindMsg("fb_share"));
        }
    }
}
