/*
 * Sends text or images into LINE's chat picker through explicit intents, and records AppsFlyer
 * events. Each share method first targets SelectChatActivityLaunchActivity. On any exception it
 * rebuilds the same intent for SelectChatActivity. If that also throws, it sends
 * {type:"Line_share"} through ExtensionApi.callBackOnGLThread. Intents start from the activity's
 * base context, which is why every intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.valvomex.lineapi;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.cyratix.extension.ExtensionApi;

import java.util.HashMap;
import java.util.Map;

public class LineShareActivity {

    public void shareImgText(String title,String url,String filePath){
        ExtensionApi.appActivity.getBaseContext().getPackageManager();
        try{
            Log.i("yunzong", "call LineShareText");
            Log.i("yunzong", filePath);
            // An explicit component means only that LINE activity can receive the intent; if it is
            // absent, startActivity throws and the fallback runs.
            ComponentName cn = new ComponentName("jp.naver.line.android","jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Starting an activity from a context that is not an Activity requires a new task.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享的标题");
            // The text is the title, two spaces, then the link; for example, "Join" and "u" give
            // "Join  u".
            shareIntent.putExtra(Intent.EXTRA_TEXT, title + "  " + url);
            shareIntent.setComponent(cn);
            ExtensionApi.appActivity.getBaseContext().startActivity(shareIntent);

        }
        catch (Exception e){
            try {
                // Fallback target, tried only after the first component failed.
                ComponentName cn = new ComponentName("jp.naver.line.android","jp.naver.line.android.activity.selectchat.SelectChatActivity");
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享的标题");
                shareIntent.putExtra(Intent.EXTRA_TEXT, title + "  " + url);
                shareIntent.setComponent(cn);
                ExtensionApi.appActivity.getBaseContext().startActivity(shareIntent);
            }
            catch (Exception e1){
                Log.i("yunzong", "error ");
                // Both components failed, so the engine is told the share did not happen; success
                // sends no message.
                ExtensionApi.callBackOnGLThread(bindMsg("Line_share"));
            }
        }

    }

    /**
     * The key serves as both the event name and the single map entry, e.g. ("level", 3) logs event
     * "level" with {level=3}.
     */
    public void trackEvent(String key,int value){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(key, value);
        AppsFlyerLib.getInstance().trackEvent(ExtensionApi.appActivity.getBaseContext(), key, eventValue);
    }

    public void shareImgPng(String shareTo,String filePath){
        try{
            Log.i("yunzong", "call LineSharePng");
            Log.i("yunzong", filePath);
            ComponentName cn = new ComponentName("jp.naver.line.android","jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // insertImage copies the file into the media store and returns a content URI string. A
            // missing file throws, and a null result makes Uri.parse throw, so either case falls
            // through to the fallback.
            Uri uri=Uri.parse(MediaStore.Images.Media.insertImage(ExtensionApi.appActivity.getBaseContext().getContentResolver(), filePath, null,null));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The MIME type is image/jpeg whatever format the file has.
            shareIntent.setType("image/jpeg");
            shareIntent.setComponent(cn);

            ExtensionApi.appActivity.getBaseContext().startActivity(shareIntent);

        }catch (Exception e) {
            try {
                ComponentName cn = new ComponentName("jp.naver.line.android","jp.naver.line.android.activity.selectchat.SelectChatActivity");
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The fallback inserts the image into the media store again rather than reusing
                // the first URI.
                Uri uri=Uri.parse(MediaStore.Images.Media.insertImage(ExtensionApi.appActivity.getBaseContext().getContentResolver(), filePath, null,null));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/jpeg");
                shareIntent.setComponent(cn);
                ExtensionApi.appActivity.getBaseContext().startActivity(shareIntent);
            }
            catch (Exception e1){
                ExtensionApi.callBackOnGLThread(bindMsg("Line_share"));
            }
        }
    }
    /**
     * Yields a type-only message, e.g. "Line_share" gives {type:"Line_share"}.
     */
    private String bindMsg(String type) {
        return "{type:" + "\"" + type + "\"" + "}";
    }
}
