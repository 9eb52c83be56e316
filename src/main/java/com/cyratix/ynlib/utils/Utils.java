package com.cyratix.ynlib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Utils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether adb is enabled. */
    public static boolean getUSBDebugStatus(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /** Whether a USB cable powers the device; false when the battery state is unknown. */
    public static boolean getUSBConnectionStatus(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;
    }

    /** The names of the network interfaces that are up, or null when they can't be read. */
    public static String[] getNetWorkInterface() {
        try {
            List<String> names = new ArrayList<String>();
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (intf.isUp()) {
                    names.add(intf.getName());
                }
            }
            return names.toArray(new String[0]);
        } catch (SocketException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The HTTP proxy in use as "host:port", "" when none is set. */
    public static String getHTTPProxyStatus(Context context) {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.isEmpty()) {
            return "";
        }
        return host + ":" + System.getProperty("http.proxyPort", "80");
    }
}
