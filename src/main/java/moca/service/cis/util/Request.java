package moca.service.cis.util;

import java.io.Serializable;

/**
 * The device ID is normalized to upper case so IDs differing only in case are stored alike.
 */
public class Request implements Serializable {
	private String deviceID = null;
	
	public Request( String deviceID ) {
		// A null ID is accepted and kept as null.
		if ( deviceID != null ) {
			this.deviceID = deviceID.toUpperCase();
		}
		else {
			this.deviceID = null;
		}
	}

	public String getDeviceID() {
		return deviceID;
	}

	/**
	 * Stores the given id in upper case; a null id leaves the current one unchanged.
	 */
	public void setDeviceID( String deviceID ) {
		if ( deviceID != null ) {
			this.deviceID = deviceID.toUpperCase();
		}
	}
	
	public String toString() {
		return new StringBuffer( "Device ID: " )
			.append( deviceID )
			.toString();
	}
}
