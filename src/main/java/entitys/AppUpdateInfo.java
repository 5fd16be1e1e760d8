/*
 * Serializable update description: whether the update is mandatory, a message, an APK download
 * address and a version number held as a float.
 */
package entitys;

import java.io.Serializable;

public class AppUpdateInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	private boolean Must;

	public boolean getMust()
	{
		return Must;
	}
	public void setMust(boolean must)
	{
		Must=must;
	}
	
	private String UpdateMsg;
	public String getUpdateMsg(){
		return UpdateMsg;
	}
	public void setUpdateMsg(String updateMsg){
		UpdateMsg=updateMsg;
	}
	
	private String ApkUrl;
	public String getApkUrl() {
		return ApkUrl;
	}

	public void setApkUrl(String apkUrl) {
		ApkUrl = apkUrl;
	}

	/**
	 * Version is a float, so a value such as 1.10 is stored as 1.1 and compares equal to it.
	 */
	private float Ver;
	public float getVer() {
		return Ver;
	}

	public void setVer(float ver) {
		Ver = ver;
	}
}
