/*
 * Static helpers used around downloads. They format byte counts as text with a unit, report
 * whether external storage is mounted, report whether an active network is available, and report
 * whether Wi-Fi is switched on. The ConnectivityManager is looked up once from the first context
 * passed in and kept in a static field for later calls.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.text.DecimalFormat;

/**
 * 一些辅助的通用方法
 */
public class DownLoadUtil {
	/**
	 * 单位转换
	 */
	public static String fileSize(int size) {

		// The "#.00" pattern prints no leading zero: 0 gives ".00B", 512 gives "512.00B" and 1536
		// gives "1.50K".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (size < 1024) {
			fileSizeString = df.format(size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format(size / 1024.0) + "K";
		} else if (size < 1073741824) {
			fileSizeString = df.format(size / 1048576.0) + "M";
		} else {
			fileSizeString = df.format(size / 1073741824.0) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 判断SD卡是否载入
	 */
	public static boolean haveSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	static ConnectivityManager connectivity;

	/**
	 * 判断当前网络是否有效
	 */
	public static boolean isConnectInternet(Context c) {

		// Cached from the first context, so contexts passed in later calls are not used for this
		// lookup.
		if (connectivity == null) {
			connectivity = (ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * 判断WiFi是否已开启
	 */
	public static boolean isWifi(Activity activity) {
		WifiManager wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		// Only the enabled state counts; enabling, disabling and unknown states return false, and
		// enabled does not mean connected.
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			return true;
		} else {
			return false;
		}
	}
}
