/*
 * Static helpers that return the external storage root as an absolute path and report whether that
 * storage is mounted.
 */
package helper;

import android.os.Environment;

public class SDCardTool {
	/**
	 * 得到SD卡根目录路径
	 * @return
	 */
	public static final String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 判断SD卡是否已挂载
	 * @return
	 */
	public static final boolean sdCardIsExist(){
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
}
