/*
 * Drives AppActivity through ExtensionApi's static entry points under Robolectric, as the game
 * does. Each test sets device state through shadows, makes a call, and checks either the returned
 * string or the callback text that AppHost captures. Callbacks and posted tasks run on the main
 * looper, so callbacks() is called to let them run before anything is checked. Together the tests
 * cover the room link, device queries, signal choice by network type, battery and location,
 * downloads, and simple actions.
 */
package com.cyratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.cyratix.extension.ExtensionApi;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetSocketAddress;

public class AppActivityTest extends AppHost {

    @Test
    public void startAndTestDialog() {
        // onCreate of the activity AppHost launched must already have stored it.
        assertEquals(activity, ExtensionApi.appActivity);
        ExtensionApi.test();
        // Called only to run the main looper, so that whatever ExtensionApi.test posted has shown
        // its dialog.
        callbacks();
        assertEquals("title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void roomIdOfTheLinkIsGivenOnce() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cyratix://join?roomid=7"));
        // Launching with a VIEW intent puts the roomid into AppActivity.roomid.
        AppActivity launched = Robolectric.buildActivity(AppActivity.class, link).setup().get();
        assertEquals("7", ExtensionApi.getRoomId());
        // The id is handed out once; the next call gives "".
        assertEquals("", ExtensionApi.getRoomId());
        // setData changes the same intent and returns it, so this call delivers roomid 12 as a new
        // link.
        launched.onNewIntent(link.setData(Uri.parse("cyratix://join?roomid=12")));
        assertEquals("12", ExtensionApi.getRoomId());
    }

    @Test
    public void deviceQueries() {
        // ANDROID_ID is written here and read back unchanged.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", ExtensionApi.getDeviceId());
        // ADB_ENABLED is unset, so the default of 0 reads as "false".
        assertEquals("false", ExtensionApi.getUSBDebugStatus());
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertEquals("true", ExtensionApi.getUSBDebugStatus());

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // registerReceiver with a null receiver returns the last sticky battery intent, so each
        // broadcast decides the next answer.
        activity.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals("false", ExtensionApi.getUSBConnectionStatus());
        // putExtra replaces EXTRA_PLUGGED on the same intent; only the USB value gives "true".
        activity.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals("true", ExtensionApi.getUSBConnectionStatus());

        // Accepts names that each end in a dash, with lo among them; for example "eth0-lo-"
        // matches as "eth0-", then "lo-", then nothing.
        assertTrue(ExtensionApi.getNetWorkInterface().matches("(.+-)*lo-(.+-)*"));
        String ip = ExtensionApi.getIP();
        // The IP may be absent; if present, it must be a dotted quad outside 127.
        assertTrue(ip, ip == null || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));

        assertEquals("", ExtensionApi.getHTTPProxyStatus());
        System.setProperty("http.proxyHost", "proxy.test");
        System.setProperty("http.proxyPort", "8080");
        // Host and port are joined with a colon.
        assertEquals("proxy.test:8080", ExtensionApi.getHTTPProxyStatus());
        // Cleared so that later tests again see no proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void netTypeDecidesWhichSignalIsRead() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Network id 1 marks the device as joined to Wi-Fi.
        shadowOf(wifi).setNetworkId(1);
        shadowOf(wifi).setRssi(-50);
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("0", ExtensionApi.GetNetType());
        assertTrue(ExtensionApi.isNetworkAvailable());
        ExtensionApi.GetSignalStrength();
        // No mobile signal is set yet, so this "4" can only come from the Wi-Fi RSSI of -50.
        assertCalledBack(ExtensionApi.getSignalStrength, 1, "4");

        // mobile data and no network both read the mobile signal, unknown until the modem has one
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", ExtensionApi.GetNetType());
        ExtensionApi.GetSignalStrength();
        // With no SignalStrength reading, the code is empty and the status is 0.
        assertCalledBack(ExtensionApi.getSignalStrength, 0, "");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("-1", ExtensionApi.GetNetType());
        assertEquals(false, ExtensionApi.isNetworkAvailable());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSignalStrength(new SignalStrength());
        ExtensionApi.GetSignalStrength();
        // A default SignalStrength reads as level 0, and "0" is not empty, so the status is 1.
        assertCalledBack(ExtensionApi.getSignalStrength, 1, "0");
    }

    @Test
    public void batteryAndLocationOrNone() {
        ExtensionApi.GetBattery();
        // Before a capacity is set, the battery callback is the empty one with status 0.
        assertCalledBack(ExtensionApi.getBattery, 0, "");
        shadowOf(activity.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 87);
        ExtensionApi.GetBattery();
        assertCalledBack(ExtensionApi.getBattery, 1, "87");

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.03);
        fix.setLongitude(121.56);
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ExtensionApi.GetLocation();
        // A fix exists, but without the permission the location is not read.
        assertCalledBack(ExtensionApi.getLocation, 0, "");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ExtensionApi.GetLocation();
        // The granted permission lets the GPS fix through, joined as latitude,longitude.
        assertCalledBack(ExtensionApi.getLocation, 1, "25.03,121.56");
    }

    @Test
    public void downloadSavesTheFileOrReportsTheError() throws Exception {
        // Port 0 lets the system pick a free port; the handler always sends the same 3 bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[] {1, 2, 3});
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        File saved = new File(activity.getExternalFilesDir(null), "game.apk");
        ExtensionApi.downloadApk(url, "game.apk");
        // The download runs on its own thread, so the test polls until its callback is printed.
        waitFor("apkDownload");
        // Once the server stops, the second download finds nothing listening and must fail.
        server.stop(0);
        assertCalledBack(ExtensionApi.downLoadApk, 1, saved.getPath());
        assertEquals(3, saved.length());
        ExtensionApi.downloadApk(url, "again.apk");
        waitFor("status\":0");
        // The failure callback carries the exception's message as its code.
        assertCalledBack(ExtensionApi.downLoadApk, 0, "Connection refused");
    }

    private void waitFor(String text) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 s. If the text never appears, it returns
        // quietly and the following assertion fails.
        for (int i = 0; i < 100 && !callbacks().contains(text); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void deviceActions() {
        // vibrator(200) must reach the vibrator with 200 ms.
        ExtensionApi.vibrator(200);
        assertEquals(200, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        ExtensionApi.CopyClipboard("room 7");
        assertEquals("room 7", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        ExtensionApi.OpenUrl("https://example.test/news");
        assertEquals("https://example.test/news", shadowOf(activity).getNextStartedActivity().getDataString());
        ExtensionApi.setOrientation(0);
        // setOrientation posts to the UI thread, so the looper must run before the orientation is
        // read.
        callbacks();
        assertEquals(0, activity.getRequestedOrientation());
        ExtensionApi.SendError("IllegalStateException: boom");
        // sendError logs under the "yunzong" tag; the test finds the message there.
        assertTrue(ShadowLog.getLogsForTag("yunzong").stream().anyMatch(log -> log.msg.equals("IllegalStateException: boom")));
    }
}
