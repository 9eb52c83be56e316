/*
 * Answers ExtensionApi's device calls by reading Android system services. onCreate must run first,
 * because it stores the activity in ExtensionApi.appActivity, and static helpers such as
 * setOrientation read it from there. Most queries turn a reading into a string and pass it to
 * callBack, where an empty string means no reading and gives status 0; getNet returns its number
 * instead. onActivityResult routes a finished login by GlobalVariable.LoginType. The room id of
 * the launching link, or of a later one, is kept in roomid.
 */
package com.cyratix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyratix.extension.ExtensionApi;
import com.facebook.share.widget.ShareDialog;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.valvomex.facebookapi.Skin3FacebookLoginActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The activity Android launches. It hands itself to ExtensionApi and answers the device calls;
 * each result goes back through ExtensionApi.callBackOnGLThread.
 */
public class AppActivity extends Cocos2dxActivity {

    /** The room id of the invitation link that opened the app; ExtensionApi.getRoomId hands it out once. */
    public static String roomid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that ExtensionApi's static calls, ClipboardUtil and
        // setOrientation can reach this activity.
        ExtensionApi.appActivity = this;
        // The dialog needs an activity, so it is built here and shared through GlobalVariable.
        GlobalVariable.gShareDialog = new ShareDialog(this);
        // getIntent covers the link that started the app; onNewIntent covers links that arrive
        // while it runs.
        readRoomId(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Android does not replace getIntent with this intent, so the new intent is read directly.
        readRoomId(intent);
    }

    private void readRoomId(Intent intent) {
        Uri link = intent.getData();
        String id = link == null ? null : link.getQueryParameter("roomid");
        // A link without a roomid leaves the earlier value in place rather than clearing it.
        if (id != null) {
            roomid = id;
        }
    }

    /** Hands the LINE or Facebook login activity's answer on. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every LoginType other than 1 goes to the Facebook callback manager, if one is set.
        if (GlobalVariable.LoginType == 1) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            // A failed LINE login is only logged; no callback is sent.
            if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
                String token = result.getLineCredential().getAccessToken().getTokenString();
                ExtensionApi.callBackOnGLThread(Skin3FacebookLoginActivity.bindMsg(ExtensionApi.TYPE_LINE_TOKEN, 1, token));
            } else {
                Log.i("yunzong", "call LoginLine " + result.getResponseCode());
            }
        } else if (GlobalVariable.gCallbackManager != null) {
            GlobalVariable.gCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Status 1 with a result, 0 with none (an empty code). */
    private static void callBack(String type, String code) {
        // Status depends only on whether the code is empty, so a reading of "0" still gives status
        // 1.
        int status = code.isEmpty() ? 0 : 1;
        ExtensionApi.callBackOnGLThread(Skin3FacebookLoginActivity.bindMsg(type, status, code));
    }

    public void sendError(String errors) {
        Log.e("yunzong", errors);
    }

    /** Calls back the battery level in percent. */
    public void getBattery() {
        BatteryManager manager = getSystemService(BatteryManager.class);
        int level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // A negative capacity becomes an empty code and status 0; a capacity of 87 becomes "87"
        // with status 1.
        callBack(ExtensionApi.getBattery, level < 0 ? "" : "" + level);
    }

    /** 0 for Wi-Fi, 1 for mobile data, -1 with no connected network. */
    public int getNet() {
        ConnectivityManager manager = getSystemService(ConnectivityManager.class);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any connected network that is not Wi-Fi counts as 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
    }

    /** Calls back the newest last known location of the enabled providers as "latitude,longitude". */
    public void getLocation() {
        Location best = null;
        // Without fine location permission, no provider is read and the callback has an empty
        // code.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = getSystemService(LocationManager.class);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the newest fix by time. For example, a GPS fix at 1000 ms loses to a
                // network fix at 2000 ms.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        // Java's double-to-string output is joined with a comma, so 25.03 and 121.56 give
        // "25.03,121.56".
        callBack(ExtensionApi.getLocation, best == null ? "" : best.getLatitude() + "," + best.getLongitude());
    }

    /** Calls back the mobile signal level, 0 to 4. */
    public void getSignalStrength() {
        TelephonyManager manager = getSystemService(TelephonyManager.class);
        SignalStrength strength = manager.getSignalStrength();
        callBack(ExtensionApi.getSignalStrength, strength == null ? "" : "" + strength.getLevel());
    }

    /** Calls back the Wi-Fi signal level, 0 to 4. */
    public void getWifiStrength() {
        WifiManager manager = getApplicationContext().getSystemService(WifiManager.class);
        WifiInfo info = manager.getConnectionInfo();
        // A network id of -1 means the device is not on a Wi-Fi network, so the code is empty.
        boolean known = info != null && info.getNetworkId() != -1;
        // Asking for 5 levels gives 0 to 4; an RSSI of -50 reaches the top level, 4.
        callBack(ExtensionApi.getSignalStrength, known ? "" + WifiManager.calculateSignalLevel(info.getRssi(), 5) : "");
    }

    /** Downloads url in the background into the app's external files folder, then calls back the saved path. */
    public void DownloadApk(final String url, final String fileName) {
        // Resolved on the calling thread; an existing file of the same name is overwritten.
        final File file = new File(getExternalFilesDir(null), fileName);
        // The network read runs on a new thread so that it does not block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // try-with-resources closes both streams, even when the read or the write
                    // throws.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies 8 KB chunks until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Sent only after both streams are closed, so the file at this path is
                    // complete.
                    callBack(ExtensionApi.downLoadApk, file.getAbsolutePath());
                } catch (IOException e) {
                    // Status 0 with the exception's message; a null message becomes the text
                    // "null".
                    ExtensionApi.callBackOnGLThread(Skin3FacebookLoginActivity.bindMsg(ExtensionApi.downLoadApk, 0, "" + e.getMessage()));
                }
            }
        }).start();
    }

    public void OpenUrl(String path) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
    }

    /** Sets the running activity's requested orientation, an ActivityInfo SCREEN_ORIENTATION_ value. */
    public static void setOrientation(final int set) {
        // Static, so it reaches the activity through the reference onCreate stored.
        final AppActivity activity = ExtensionApi.appActivity;
        // runOnUiThread runs the task at once when already on the UI thread, and otherwise posts
        // it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setRequestedOrientation(set);
            }
        });
    }
}
