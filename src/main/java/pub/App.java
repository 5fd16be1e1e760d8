/*
 * An Application subclass that keeps a static reference to itself so that static helpers can reach
 * a Context; onCreate must run before any of them is called. Most helpers store strings in the
 * default SharedPreferences. Counters are saved as decimal text and read back through
 * getValueOfInt, which gives 0 for a missing or non-numeric value. A small log list lives under
 * the keys "Log1" to "LogN", with "LogCount" holding N. The other helpers format dates and numbers
 * and report the device ID, the app version and the top activity.
 */
package pub;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.belberen.hdkt.LaunchActivity;

import helper.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class App extends Application{
   /**
    * Set in onCreate; getInstance returns null until then.
    */
   private static  App mInstance;
   public static Handler globalHandle;
@Override
	public void onCreate()
	{
		super.onCreate();
		mInstance = this;
		
	}
	
	public static App getInstance(){
		return mInstance;
	}
	
	
	public static void SaveValue(String key, String value)
	{
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(getInstance());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}
	
	public static String getAndroidID()
	{
		String androidID =
				Settings.Secure.getString(mInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidID;
	}
	public static String getVersonName(){
    	 // Returned unchanged if the LaunchActivity instance or the package lookup throws, since
    	 // any exception is swallowed.
    	 String version = "1.0";
    	 
		try {
			PackageInfo pinfo = LaunchActivity.getInstance().getPackageManager().getPackageInfo(
					LaunchActivity.getInstance().getPackageName(), 0);	        
	        version = pinfo.versionName;
		} catch (Exception e) {

		}
		
		return version;
      }
	public static void AddMsgCount() {
		// A missing key reads as 0, so the first call stores "1".
		int msgcount = getValueOfInt("MsgCount");
		SaveValue("MsgCount", String.valueOf(msgcount+1));
	}
	
	public static void ClearMsgCount() {
		RemoveKey("MsgCount");
	}
	
	public static void Println(String str){
    	 if (!StringUtils.isEmpty(str))
             Log.d("XD", str);
     }
	
	 public static void RemoveKey(String key){
    	 SharedPreferences sp = PreferenceManager
 				.getDefaultSharedPreferences(getInstance());
    	 SharedPreferences.Editor editor = sp.edit();
 		editor.remove(key);
 		editor.commit();
     }
	 public void exit(){
		 System.exit(0);
	 }
	 
	 public static void ClearAllLog(){
		 int logcount = getValueOfInt("LogCount");
		
		 // Log keys are 1-based; with a LogCount of 3 this removes Log1, Log2 and Log3.
		 for(int i=1;i<=logcount;i++){
			RemoveKey("Log" + String.valueOf(i));
		 }
		 RemoveKey("LogCount");
	 }

	    public static String getAllLog(){
	    	String result = "";
	    	int logCount = getValueOfInt("LogCount");
	    	for(int i =1;i<=logCount;i++){
	    		// With stored entries "a" and "b" the result is "1 - a; 2 - b; ", trailing
	    		// separator included.
	    		result = result + String.valueOf(i) + " - " + getValueOfStr("Log" + String.valueOf(i)) + "; ";
	    	}
	    	return result;
	    }
	    
	    public static void SaveLog(String str) {
	    	if (str != null) {
		    	int logcount = getValueOfInt("LogCount");
		    	int iNewlogcount = logcount + 1;
		    	// skip entries that are already stored
		    	for(int i =1;i<=logcount;i++){
		    		String strTmp = getValueOfStr("Log" + String.valueOf(i));
		    		if (strTmp.equals(str)) {
		    			return;
		    		}
		    	}
		    	// The entry is saved before the count is raised, so LogCount only grows to cover
		    	// an entry that has already been written.
		    	SaveValue("Log" + String.valueOf(iNewlogcount), str);
		    	SaveValue("LogCount", String.valueOf(iNewlogcount));
	    	}
	    	return;
	    }
	    public static String getTopActivityName(){
	        ActivityManager am = (ActivityManager) mInstance.getSystemService(Context.ACTIVITY_SERVICE);
	        // Asks for at most one task, the most recent, so index 0 holds its top activity.
	        List<ActivityManager.RunningTaskInfo> caInfo = am.getRunningTasks(1);
			ComponentName cn = caInfo.get(0).topActivity;
			return cn.getClassName();
	    }
	    
	    public static String getValueOfStr(String key) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getInstance());
			String str = sp.getString(key, "");
			return str;
		}
	    
	    public static int getValueOfInt(String key) {
	    	String strValue = getValueOfStr(key);
	    	int iResult = 0;
	    	try {
		    	// An empty or non-numeric string throws NumberFormatException, which is caught and
		    	// leaves 0.
		    	iResult = Integer.valueOf(strValue);
	    	} catch (Exception e) {
	    		
	    	}

	    	return iResult;
		}
	    
	      public static void Log(String str){
	    	 
	         	 Log.d("Debug", str);
	    }
	      public static String Datestr2Show(String str) {
	    	  // Expects yyyyMMdd text; the day part is everything from index 6 on, so "12345678"
	    	  // becomes "1234-56-78".
	    	  String year = str.substring(0, 4);
	    	  String month = str.substring(4, 6);
	    	  String day = str.substring(6);
	    	  String result = year + "-" + month + "-" + day;
	    	  return result;
	      }
	      public static String Date2Show(Date date) {
	    	  if (date == null) {
	    		  return "";
	    	  }
	    	  // Produces the same yyyyMMdd form that Datestr2Show takes as input.
	    	  SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
	    	  return format.format(date);
	    	  
	      }
	      public static String FlostToStrKeep2(double dbval) {
	    	  // Keeps at most two decimals using half-even rounding, drops trailing zeros and any
	    	  // leading zero, and uses the default locale's separator: 3.14159 gives "3.14", 0.5
	    	  // gives ".5" and 2.0 gives "2".
	    	  DecimalFormat format = new DecimalFormat(".##");
	    	  return format.format(dbval);
	    	  
	      }
	      public  AlertDialog dlg;
}
