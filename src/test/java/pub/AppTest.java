/*
 * Checks App's stored values, message counter and log list. It also checks the device facts that
 * App, AboutActivity, DownLoadUtil, SDCardTool and Constant read from Android services, each set
 * up through Robolectric shadows.
 */
package pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belberen.hdkt.AboutActivity;
import com.belberen.hdkt.StartedApp;

import helper.Constant;
import helper.DownLoadUtil;
import helper.SDCardTool;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AppTest extends StartedApp {
    @Test
    public void storesValues() {
        App.SaveValue("className", "三年二班");
        assertEquals("三年二班", App.getValueOfStr("className"));
        // A removed key reads back as empty text.
        App.RemoveKey("className");
        assertEquals("", App.getValueOfStr("className"));
    }

    @Test
    public void countsAndLogsFollowTheirRules() {
        // A missing or non-numeric count reads as 0, so counting after a bad value restarts from
        // 0. Clearing removes the key instead of storing zero.
        assertEquals(0, App.getValueOfInt("MsgCount"));
        App.SaveValue("MsgCount", "x");
        assertEquals(0, App.getValueOfInt("MsgCount"));
        App.AddMsgCount();
        App.AddMsgCount();
        assertEquals(2, App.getValueOfInt("MsgCount"));
        App.ClearMsgCount();
        assertEquals("", App.getValueOfStr("MsgCount"));

        // The log keeps each text once in first-seen order and skips null. It numbers entries from
        // 1 in the form n - text followed by a semicolon. After clearing, both the joined log and
        // the Log2 value are empty.
        App.SaveLog("a");
        App.SaveLog("b");
        App.SaveLog("a");
        App.SaveLog(null);
        assertEquals("1 - a; 2 - b; ", App.getAllLog());
        App.ClearAllLog();
        assertEquals("", App.getAllLog());
        assertEquals("", App.getValueOfStr("Log2"));
    }

    @Test
    public void readsTheDeviceFacts() {
        assertEquals("1.0.0", App.getVersonName());
        assertEquals("1.0.0", Robolectric.setupActivity(AboutActivity.class).getVersonInfo());
        // The ANDROID_ID compared here is whatever Robolectric's settings provider returns.
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), App.getAndroidID());

        // A running task whose top activity is AboutActivity makes getTopActivityName return that
        // class's full name.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, AboutActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertEquals("com.belberen.hdkt.AboutActivity", App.getTopActivityName());

        // The static connectivity field is set to null before the first check. After that, a null
        // active network makes isConnectInternet false.
        ReflectionHelpers.setStaticField(DownLoadUtil.class, "connectivity", null);
        assertTrue(DownLoadUtil.isConnectInternet(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(DownLoadUtil.isConnectInternet(app));

        // isWifi follows whether Wi-Fi is enabled.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        assertTrue(DownLoadUtil.isWifi(app));
        wifi.setWifiEnabled(false);
        assertFalse(DownLoadUtil.isWifi(app));

        // Both SD card checks are true when external storage is mounted and false when it is
        // removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(DownLoadUtil.haveSdcard() && SDCardTool.sdCardIsExist());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), SDCardTool.getSdCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(DownLoadUtil.haveSdcard() || SDCardTool.sdCardIsExist());

        // Showing the soft input first makes the hide call observable.
        InputMethodManager im = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText edit = new EditText(app);
        im.showSoftInput(edit, 0);
        Constant.hideSoftInput(app, edit.getWindowToken());
        assertFalse(shadowOf(im).isSoftInputVisible());
    }
}
