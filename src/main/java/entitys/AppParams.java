/*
 * Serializable holder of three strings: a title, a key and a JSON text, each with a plain getter
 * and setter.
 */
package entitys;

import java.io.Serializable;

public class AppParams implements Serializable{
	private static final long serialVersionUID = 1L;

	private String Title_;

	public String getTitle_() {
		return Title_;
	}

	public void setTitle_(String title_) {
		Title_ = title_;
	}

	public String getTxt_Json() {
		return Txt_Json;
	}

	public void setTxt_Json(String txt_Json) {
		Txt_Json = txt_Json;
	}
	private String Txt_Json;
	private String Key_;

	public String getKey_() {
		return Key_;
	}

	public void setKey_(String key_) {
		Key_ = key_;
	}

	
}
