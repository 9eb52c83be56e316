/*
 * Static bridge between the game's JavaScript layer and Android. Some methods return a value
 * directly; results that arrive later go back through callBackOnGLThread, which evaluates
 * dt.extension.callback(json) on the GL thread. Every method that touches the device works through
 * the shared static appActivity, so it must be assigned before any of them is called. Login
 * requests are posted to the UI thread, while share and tracking requests are posted to the GL
 * thread. Device queries such as battery, location and signal strength are handed to appActivity,
 * and the billing calls forward to the GooglePayFunc singleton in the order connect, buy, consume,
 * destroy.
 */
package com.cyratix.extension;

import android.app.AlertDialog;
import android.util.Log;

import com.valvomex.facebookapi.Skin3FacebookLoginActivity;
import com.valvomex.lineapi.LineShareActivity;
import com.valvomex.lineapi.Skin3LineLoginActivity;
import com.cyratix.AppActivity;
import com.cyratix.GlobalVariable;
import com.cyratix.googlepay.GooglePayFunc;
import com.cyratix.utils.ClipboardUtil;
import com.cyratix.utils.VibratorUtil;
import com.cyratix.ynlib.utils.Utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ExtensionApi {
	
	public static final String TYPE_DEVICE		= "type_device";
	
	public static final String TYPE_WEIXIN_TOKEN= "weixin_token";
	public static final String TYPE_WEIXIN_PAY	= "weixin_pay";
	
	public static final String TYPE_LINE_TOKEN	= "line_token";
	public static final String TYPE_ALI_PAY		= "ali_pay";

	public static final String TYPE_FB_SHARE	= "fb_share";
	public static final String TYPE_FB_TOKEN	= "fb_token";
	public static final String TYPE_LINE_SHARE	= "Line_share";
	public static final String TYPE_WEIXIN_SHARE= "weixin_share";
	

    public static final String downLoadApk = "apkDownload";
	
	/**
	 * Shared activity used by every method below for threads, context and device queries; it stays
	 * null until assigned, and any call made before then fails with a NullPointerException.
	 */
	public static AppActivity appActivity = null;
	
	//yy语音 常量定义
	public static final String voice_init			= "voice_init";			//自己定义的type 传给js
	public static final String voice_finish 		= "voice_finish";		//自己定义的type 传给js
	public static final String voice_finish_play	= "voice_finishplay";	//自己定义的type 传给js
	public static final String voice_get_url		= "voice_url";			//自己定义的type 传给js	
	
	// 获取电量
	public static final String getBattery = "getBattery";
	
	// 获取网络类型
	public static final String getNetType = "getNetType";
	
	// 获取地理位置
	public static final String getLocation = "location";
	
	// 获取网络信号强度
	public static final String getSignalStrength = "getSignalStrength";
	
	/**
	 * jsonStr is pasted unquoted into a JavaScript call, so it must already be a valid JavaScript
	 * expression, normally a JSON object such as {"type":"googlepay_details", ...}. The evaluation
	 * is posted to the GL thread rather than run on the caller's thread.
	 */
	public static  void callBackOnGLThread(final String  jsonStr) {
		Log.i("yunzong", jsonStr);
		appActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("dt.extension.callback(" + jsonStr + ")");
			}
		});  
        
	}
	
	public static  void test() {
		appActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(appActivity).create(); 
		        alertDialog.setTitle("title"); 
		        alertDialog.setMessage("message"); 
		        alertDialog.show();
			}
		});
	}
	
	
	/**
	 * Returns the device id computed by Utils from the activity context.
	 */
	public static  String getDeviceId() {
		return Utils.getDeviceId(appActivity);
	}
	
	public static void getWeixinToken() {
		Log.i("yunzong", "call getWeixinToken");
	}

	public static void getFbToken() {
		// LoginType is written on the calling thread before the UI-thread task is posted, so it
		// already holds 2 when that task starts.
		GlobalVariable.LoginType = 2;
		appActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.i("yunzong", "call getFbToken");
				new Skin3FacebookLoginActivity().getFbToken();
			}
		});

	}
	
	public static void getLineToken() {
		// Same pattern as getFbToken, but with LoginType 1 and the Skin3LineLoginActivity helper.
		GlobalVariable.LoginType = 1;
		appActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.i("yunzong", "call getLineToken");
				new Skin3LineLoginActivity().getLineToken();
			}
		});
	}
	
	public static void alipay(String orderInfo) {
		Log.i("yunzong", "call alipay");
	}
	
	public static boolean checkInstallWeixin() {
		return false;
	}
	
	public static void weixinPay(String orderInfo) {
		Log.i("yunzong", "call weixinPay");
	}
	
	public static void weixinShareApp(String shareTo, String title, String message, String url) {
		Log.i("yunzong", "call weixinPay");
	}
	
	public static void weixinShareImg(final String shareTo, final String filePath) {
		Log.i("yunzong", "call weixinShareImg");
		// Despite the method name, the image share is handed to LineShareActivity.shareImgPng on
		// the GL thread, and shareTo is passed through unchanged.
		appActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				new LineShareActivity().shareImgPng(shareTo, filePath);
			}
		});
	}

	public static void LineShareText(final String title, final String url, final String imgPath) {
		Log.i("yunzong", "call line share text");
		// A new LineShareActivity is created for each call, and the share runs on the GL thread.
		appActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				new LineShareActivity().shareImgText(title, url, imgPath);
			}
		});
	}

	public static void FbShareText(final String title, final String url, final String imgPath) {
		Log.i("yunzong", "call facebook share text");
		// LoginType is set to 3 before the share is posted, so the shared value changes even
		// though this is a share rather than a login.
		GlobalVariable.LoginType = 3;
		appActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				new Skin3FacebookLoginActivity().shareText(title, url, imgPath);
			}
		});
	}
	
	//埋点
	public static void trackEvent(final String key, final int count) {
		Log.i("yunzong", "call trackEvent");
		// Event tracking reuses LineShareActivity on the GL thread, passing the key and count
		// through unchanged.
		appActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				new LineShareActivity().trackEvent(key, count);
			}
		});
	}
	
	//yy yayalogin
	public static void yayaLogin(final String name, final String pw) {
	}
	
	//初始化
	public static void voiceInit(final String gameID) {
	}
	
	//语音开始
	public static boolean voiceStart() {
		return false;
	}
	
	//语音结束
	public static void voiceStop() {
	}
	
	public static void voiceupload(String url, String infoURL) {
	}
	
	//yy播放音频
	public static void voicePlay(final String url) {
	}
	
	public static boolean isNetworkAvailable() {  
        // Delegates to Utils with the activity as context and returns its answer synchronously.
        return Utils.isNetworkAvailable(appActivity);
    }
	
	// 发送安卓错误日志
	public static void SendError(String errors) {
		appActivity.sendError(errors);
	}
	
	// 获取电量
	public static void GetBattery() {
		
		appActivity.getBattery();
	}
	
	// 获取网络类型
	public static String GetNetType() {
		// Concatenating with an empty string turns whatever getNet returns into its string form;
		// GetSignalStrength relies on that form.
		return "" + appActivity.getNet();
	}
	
	
	// 获取地理位置
	public static void GetLocation() {
		Log.e("enter getlocation", "test");
		appActivity.getLocation();
	}

	// 获取信号强度 wifi/lte
	public static void GetSignalStrength() {
		// A network type of "0" selects the Wi-Fi reading, and any other value, including an
		// unexpected one, falls through to the LTE reading.
		if (GetNetType().equals("0")) {
			GetWifiStrength();
		} else {
			GetLteStrength();
		}
	}

	// android获取lte信号强度
	public static void GetLteStrength() {
		appActivity.getSignalStrength();

	}

	// android获取wifi信号强度
	public static void GetWifiStrength() {
		appActivity.getWifiStrength();
	}
	
	// 下载apk
	public static void downloadApk(final String url, final String fileName) {
		appActivity.DownloadApk(url, fileName);
	}
	 
	/**
	 * Hands the stored room id out once. After a non-empty value is read, the static is reset to
	 * an empty string, so a second call returns "" until AppActivity.roomid is set again.
	 */
	public static String getRoomId() {
		Log.e("yunzong", "====JSXXX====roomid:"+AppActivity.roomid);
		String roomid = "";
		if (AppActivity.roomid != "") {
			roomid = AppActivity.roomid;
			AppActivity.roomid = "";
		}
		return roomid;
	}
	public static void vibrator(int ms){
		VibratorUtil.Vibrate(appActivity, ms);
	}
	public static String getUSBDebugStatus(){
		return Utils.getUSBDebugStatus(appActivity.getApplicationContext()) + "";
	}
	public static String getUSBConnectionStatus(){
		return Utils.getUSBConnectionStatus(appActivity.getApplicationContext()) + "";
	}
	public static String getNetWorkInterface(){
		// Each interface name is followed by "-", so the trailing dash stays. For example,
		// {"wlan0","rmnet0"} gives "wlan0-rmnet0-". A null array gives an empty string.
		String[] interfaces = Utils.getNetWorkInterface();
		StringBuilder sBuilder = new StringBuilder();
		String ret = "";
		if(interfaces != null){
			for(int i=0;i< interfaces.length;i++){
				sBuilder.append(interfaces[i] + "-");
			}
			ret = sBuilder.toString();
		} 
		return ret;
	}
	
	public static String getHTTPProxyStatus(){
		return Utils.getHTTPProxyStatus(appActivity.getApplicationContext());
	}
	
    public static void OpenUrl(String path){
        System.out.println("cocos2d-x" + "open url ------");
        appActivity.OpenUrl(path);  
    }

    public static void CopyClipboard(String txt){
        ClipboardUtil.getInstance().copyText(null,txt);
    }

	/**
	 * Walks every network interface and each of its addresses, and returns the first address that
	 * is IPv4 and not loopback. The result depends on the order in which the system lists them.
	 */
	public static String getIP() {
      try {
         // 遍历所用的网络接口
         for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
            NetworkInterface intf = en.nextElement();
            // 遍历网络接口下的所有ip
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                    return inetAddress.getHostAddress();
                }
            }
         }
      } catch (SocketException ex) {
                 ex.printStackTrace();
       }
      // Reached when no interface has a non-loopback IPv4 address, or after a SocketException, so
      // callers must handle null.
      return null;
	}
	
    public static void setOrientation(int set){
		Log.i("yunzong", "设置手机的旋转方向 = " + set);
		AppActivity.setOrientation(set);
    }
    
    public static void connectionGooglePay(int state) {
    	Log.i("yunzong", "init connectionGooglePay");
    	// The state is passed on as the connection mode: with 1, product details are fetched once
    	// setup finishes, and with 2, unconsumed purchases are queried instead.
    	GooglePayFunc.getInstance().createBillingUpdatesListener(state);
	}

	public static void toGooglePay(String sku) {
		Log.i("yunzong", "启动购买: " + sku);
		// The purchase starts only if a prior connectionGooglePay(1) has already loaded the
		// product details; otherwise nothing happens and no callback is sent.
		GooglePayFunc.getInstance().toPay(sku);
	}

	public static void consumeAsyncGooglePay(String sku) {
		Log.i("yunzong", "init consumeAsyncGooglePay purchaseSku = " + sku);
		// Consumes every stored purchase whose sku matches. The result arrives later through the
		// billing listener rather than being returned here.
		GooglePayFunc.getInstance().consumeAsync(sku);
	}
	
	public static void googleDestroy() {
		// Ends the billing connection. A later connectionGooglePay opens a new one.
		GooglePayFunc.getInstance().destroy();
	}
}
