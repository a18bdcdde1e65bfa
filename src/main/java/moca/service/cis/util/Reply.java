package moca.service.cis.util;

import java.io.Serializable;

/**
 * What the synchronous servers send back for a Request.
 */
public class Reply implements Serializable {
	private String deviceID = null;

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID( String deviceID ) {
		this.deviceID = deviceID;
	}
}
