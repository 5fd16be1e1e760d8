/*
 * Static helpers for the UI layer: string splitting and number formatting, dp/px conversion, a
 * planar distance, a blocking image download and keyboard hiding. Toasts and a loading dialog are
 * shared through static fields. ShowGoodInfo, ShowBadInfo and showToast(int, Activity) reuse one
 * toast and rebuild it when another of them built it last. BeginLoading and EndLoading keep at
 * most one tracked loading dialog, and every BeginLoading call first dismisses the previous one.
 * The rest formats dates and times relative to the current clock.
 */
package helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belberen.hdkt.LaunchActivity;
import com.belberen.hdkt.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Constant {
	public static String[] SplitString(String str) {
		String[] param = null;
		// Empty input returns null rather than an empty array.
		if (StringUtils.isEmpty(str)) {
			return param;
		}
		String regex = "&";
		Pattern pat = Pattern.compile(regex);
		// Splits on "&"; Pattern.split drops trailing empty strings, so "a&&b&" gives ["a", "",
		// "b"].
		param = pat.split(str);
		return param;
	}

	/**
	 * 将浮点型数据转为字符串
	 * 
	 * @param clusters
	 *            浮点型数据
	 * @return
	 */
	public static String FloatToStr(float clusters) {
		// Always two decimals, for example 3.14159f gives "3.14" and 2.5f gives "2.50".
		DecimalFormat myFormatter = new DecimalFormat("0.00");
		String clusters_s = myFormatter.format(clusters);
		return clusters_s;

	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
		// 1.5, 10.5 dp gives 15.75 + 0.5 = 16.25, so 16.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 求出两坐标点之间的距离
	 * 
	 * @param x1
	 * @param x2
	 * @param y1
	 * @param y2
	 * @return
	 */
	public static double GetDistaneMeter(double x1, double y1, double x2,
			double y2) {
		// Euclidean distance of the raw coordinates, scaled by 110.94 and then 1000; a difference
		// of 0.01 in x alone gives 0.01 * 110.94 * 1000 = 1109.4.
		return (Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2)) * 110.94) * 1000;

	}

	/**
	 * 用于获取网落图片
	 * 
	 * @param src
	 * @return
	 */
	public static Bitmap getImageBitmap(String src) {
		// Blocking network read, so it must run off the main thread, where Android throws
		// NetworkOnMainThreadException, which this method does not catch. Returns null on a
		// malformed URL, an I/O error or undecodable data.
		URL url = null;
		Bitmap bitmap = null;
		try {
			url = new URL(src);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static void hideSoftInput(Context context, IBinder token) {
		InputMethodManager im = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with a forced request.
		im
				.hideSoftInputFromWindow(token,
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void hintSoftKeyboard(Activity activity, EditText editText) {
		InputMethodManager im = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im.isActive()) {
			im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public static void netError(Context context, int error_code) {
		if (error_code == 1) {
			// Codes 1, 2 and 3 all show the same network error toast, and any other code shows
			// nothing. The context must be an Activity, or the cast throws ClassCastException.
			showToast(R.string.internet_err, (Activity) context);
		}
		if (error_code == 2 || error_code == 3) {
			showToast(R.string.internet_err, (Activity) context);
		}
	}

	/**
	 * ShowGoodInfo, ShowBadInfo and showToast(int, Activity) share one toast. Each gives it its own
	 * duration, so a toast whose duration differs was made by another of them and is made again
	 * with this one's layout. It is made from the application context, which outlives activities.
	 */
	private static Toast toast;
	private static TextView toastDetail;

	public static void ShowGoodInfo(String msg) {
		// Only the application context of the launch activity is used, so this works while that
		// instance exists.
		ShowGoodInfo(msg, LaunchActivity.getInstance());
	}

	public static void ShowGoodInfo(String msg, Activity act) {
		// For example, after ShowBadInfo has set LENGTH_LONG, this check sees a duration other
		// than 2000 and rebuilds the toast with the success layout.
		if (toast == null || toast.getDuration() != 2000) {
			LinearLayout toastLayout = (LinearLayout) LayoutInflater.from(act.getApplicationContext())
					.inflate(R.layout.custom_toast_true, null);
			toastDetail = (TextView) toastLayout.findViewById(R.id.true_msg);
			toast = new Toast(act.getApplicationContext());
			toast.setDuration(2000);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(toastLayout);
		}
		// toastDetail belongs to the layout of the toast built last, so the text always lands in
		// the view that the toast shows.
		toastDetail.setText(msg);
		toast.show();
	}

	public static void ShowBadInfo(String msg) {
		ShowBadInfo(msg, LaunchActivity.getInstance());
	}

	public static void ShowBadInfo(String msg, Activity act) {
		if (toast == null || toast.getDuration() != Toast.LENGTH_LONG) {
			LinearLayout toastLayout = (LinearLayout) LayoutInflater.from(act.getApplicationContext())
					.inflate(R.layout.custom_toast_false, null);
			toastDetail = (TextView) toastLayout.findViewById(R.id.msg);
			toast = new Toast(act.getApplicationContext());
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(toastLayout);
		}
		toastDetail.setText(msg);
		toast.show();
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 自定义等待窗体
	 */
	private static Dialog loadingDlg;

	public static ProgressDialog showDialog(Context context, String title,
			String message) {
		return ProgressDialog.show(context, title, message);
	}

	public static void BeginLoading(Context context, String msg) {

		// Dismissing first means a new call replaces the previous dialog instead of leaving it on
		// screen untracked.
		EndLoading();
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loadingdlg, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载作画帧[动画]
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage
				.getBackground();
		// 开始作画
		frameAnimation.start();
		tipTextView.setText(msg);// 设置加载信息

		// The context has to be able to host a window, such as an Activity, for show() to succeed.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		// With cancel disabled, EndLoading is the only way this method's caller can remove the
		// dialog.
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局

		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		loadingDialog.show();
		loadingDlg = loadingDialog;
		return;

	}

	public static void EndLoading() {
		if (loadingDlg != null) {
			loadingDlg.dismiss();
			loadingDlg = null;
		}
	}

	public static void showToast(int resId, Activity act) {
		// LENGTH_SHORT marks this variant, and the text comes from a string resource id.
		if (toast == null || toast.getDuration() != Toast.LENGTH_SHORT) {
			LinearLayout toastLayout = (LinearLayout) LayoutInflater.from(act.getApplicationContext())
					.inflate(R.layout.custom_toast_false, null);
			toastDetail = (TextView) toastLayout.findViewById(R.id.msg);
			toast = new Toast(act.getApplicationContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(toastLayout);
		}
		toastDetail.setText(resId);
		toast.show();
	}

	/**
	 * 自定义tost
	 * 
	 * */

	public static void showToast(Context context, String msg,
			final int toastDuration) {

		// Builds a new toast on each call and leaves the shared toast untouched; a null message is
		// shown as empty text.
		LayoutInflater mInflater = LayoutInflater.from(context);

		View v = mInflater.inflate(R.layout.custom_toast_false, null);

		TextView mTv = (TextView) v.findViewById(R.id.msg);
		if (msg == null) {
			msg = "";
		}
		mTv.setText(msg);

		Toast mToast = new Toast(context);
		mToast.setDuration(toastDuration);// 显示时间
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setView(v);
		mToast.show();
	}

	/**
	 * 获取当前日期，并格式化成为XXXX-XX-XX XX:XX
	 * 
	 * @return 当前时间XXXX-XX-XX XX:XX
	 */
	public static String GetNowString() {
		// Formats in the device's default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.CHINA);
		return simpleDateFormat.format(new Date());
	}

	/**
	 * 判断日期是否晚于当前时间
	 * 
	 * @param target_time
	 *            日期字符串
	 * @param formater
	 *            日期格式
	 * @return
	 */
	public static boolean LaterThanNow(String target_time, String formater) {
		boolean isSmaller = false;
		// Uses the default locale and time zone. Returns false when the text does not parse, and
		// also when the target is equal to or earlier than now, because only a strictly positive
		// difference counts.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formater);
		Date nowdate = new Date();
		Date targetdate;
		try {
			targetdate = simpleDateFormat.parse(target_time);
		} catch (ParseException e) {
			return isSmaller;
		}
		long temp = targetdate.getTime() - nowdate.getTime();
		if (temp > 0) {
			isSmaller = true;
		}
		return isSmaller;
	}

	// 添加时间格式化函数
	public static String timeChange(String time) {
		String timeStamp = "";
		if (time != null) {
			if (!time.equals("")) {
				// Ten digits are taken as seconds and turned into milliseconds by appending "000",
				// so "1500000000" becomes 1500000000000. Text that is not a number makes
				// Long.valueOf throw NumberFormatException, which is not caught.
				if (time.length() == 10) {
					time += "000";
				}
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm", Locale.CHINA);
				long lt = Long.valueOf(time);
				Date date = new Date(lt);
				timeStamp = simpleDateFormat.format(date);
			} else {
				timeStamp = "";
			}
		} else {
			timeStamp = "";
		}
		return timeStamp;
	}

	// 添加时间格式化函数
	public static String getNowWeek() {

		String timeStamp = "";
		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, hence the +1.
		timeStamp += (calendar.get(Calendar.MONTH) + 1) + "月";
		timeStamp += calendar.get(Calendar.DATE) + "日";
		timeStamp += "   星期";
		// DAY_OF_WEEK holds exactly one of the seven constants, so exactly one branch appends a
		// day character.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			timeStamp += "天";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			timeStamp += "一";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			timeStamp += "二";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			timeStamp += "三";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			timeStamp += "四";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			timeStamp += "五";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			timeStamp += "六";
		}
		return timeStamp;
	}

	/**
	 * 将日期时间转换成相对今天的描述。eg:今天，明天，昨天，MM-dd HH:mm
	 * 
	 * @param target_time
	 *            日期时间 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String DatetimeToString(String target_time) {
		String ret = "";
		if (StringUtils.isEmpty(target_time)) {
			return ret;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// 目标日期
		Date target_date;
		Date now_date = new Date();// 当前日期
		// 将目标转为日期变量
		try {
			// Input is expected as yyyy-MM-dd HH:mm:ss; chars 11–16 are HH:mm and 5–16 are MM-dd
			// HH:mm. Unparsable text shorter than 16 chars is returned as it is.
			target_date = simpleDateFormat.parse(target_time);
		} catch (ParseException e) {
			return target_time.length() < 16 ? target_time : target_time.substring(5, 16);
		}
		// 判断时间段
		String time_mark = "";
		// The deprecated Date getters use the default time zone: hours 0–11 map to the first mark,
		// 18–23 to the second and 12–17 to the third.
		if (target_date.getHours() < 12) {
			time_mark = "上午";
		} else if (target_date.getHours() >= 18) {
			time_mark = "晚上";
		} else {
			time_mark = "下午";
		}

		// 如果是当天，直接返回
		if (target_date.getYear() == now_date.getYear()
				&& target_date.getMonth() == now_date.getMonth()
				&& target_date.getDate() == now_date.getDate()) {
			ret = "今天" + time_mark + target_time.substring(11, 16);
		} else {
			long temp = target_date.getTime() - now_date.getTime();
			// Hours are truncated toward zero, so up to 24 h ahead reads as tomorrow and up to 24 h
			// back as yesterday, told apart by the sign of the difference; 30 h ahead falls
			// through to MM-dd HH:mm.
			int hours = (int) (temp / (1000 * 3600));

			// For example, at 00:30 a target of 23:50 on the previous day gives temp = -40 minutes
			// and hours = 0. It fails the first test because temp is negative, and it matches the
			// second test.
			if (hours < 24 && temp >= 0) {
				ret = "明天" + time_mark + target_time.substring(11, 16);
			} else if (hours > -24 && hours <= 0) {
				ret = "昨天" + time_mark + target_time.substring(11, 16);
			} else {
				ret = target_time.substring(5, 16);
			}
		}
		return ret;

	}

	/**
	 * 替换掉\'为\\'
	 */
	public static String transferString(String arg) {
		if (arg.contains("\\") || arg.contains("'")) {
			// Backslashes are doubled before quotes are escaped, so the backslash added for a
			// quote is not doubled again: a'b becomes a\'b. A null argument throws
			// NullPointerException.
			arg = arg.replace("\\", "\\\\");
			arg = arg.replace("'", "\\'");
		}
		return arg;
	}

	/**
	 * 将数字型进行单位转换
	 */
	public static String GetMeterDot1(int number) {
		String ret = "";

		// Integer division drops everything below hundreds before scaling by 1000: 1234 gives 1200
		// and then "1.2", 99 gives "0.0", and -150 gives "-0.1".
		int i = number / 100 * 100;
		double t = i / 1000.0;
		ret = String.valueOf(t);

		return ret;
	}
}
