/*
 * eval only prints scripts that a real page would run, returning null.
 */
package stub;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * 替身: 學校系統網頁, eval印出收到的JavaScript
 */
public class Page extends JSObject {
	public Object eval(String s) {
		System.out.println(s.replace('\n', ' '));
		return null;
	}

	public Object call(String methodName, Object... args) {
		throw new JSException(methodName);
	}

	public Object getMember(String name) {
		throw new JSException(name);
	}

	public void setMember(String name, Object value) {
		throw new JSException(name);
	}

	public void removeMember(String name) {
		throw new JSException(name);
	}

	public Object getSlot(int index) {
		throw new JSException("getSlot");
	}

	public void setSlot(int index, Object value) {
		throw new JSException("setSlot");
	}
}
