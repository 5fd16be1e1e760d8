/*
 * Serializable message carrying an int type and a string payload, both set by the constructor,
 * plus an optional object payload.
 */
package entitys;

import java.io.Serializable;

public class EventBusMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public EventBusMessage(int type, String strData) {
		setType(type);
		setStrData(strData);
	}

	private int Type_;

	public int getType() {
		return Type_;
	}

	public void setType(int type) {
		Type_ = type;
	}

	/**
	 * Stays null unless setObj is called; serializing the message fails if the object stored here
	 * is not Serializable.
	 */
	private Object Obj;

	public Object getObj() {
		return Obj;
	}

	public void setObj(Object obj) {
		Obj = obj;
	}

	private String StrData;

	public String getStrData() {
		return StrData;
	}

	public void setStrData(String strData) {
		StrData = strData;
	}

}
