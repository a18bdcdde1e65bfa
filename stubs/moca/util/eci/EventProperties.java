/*
 * Stand-in for the event properties of the outside event service library (ECI), which no
 * registry serves: the named values that subscription expressions are evaluated against.
 */
package moca.util.eci;

import java.io.Serializable;
import java.util.HashMap;

public class EventProperties implements Serializable {

	private HashMap properties = new HashMap();

	public void setBooleanProperty(String name, boolean value) {
		properties.put(name, new Boolean(value));
	}

	public void setIntProperty(String name, int value) {
		properties.put(name, new Integer(value));
	}

	public void setLongProperty(String name, long value) {
		properties.put(name, new Long(value));
	}

	public void setStringProperty(String name, String value) {
		properties.put(name, value);
	}

	/**
	 * False for a name that is absent or not a boolean.
	 */
	public boolean getBooleanProperty(String name) {
		return Boolean.TRUE.equals(properties.get(name));
	}

	/**
	 * The value under that name, or null.
	 */
	public Object getProperty(String name) {
		return properties.get(name);
	}
}
