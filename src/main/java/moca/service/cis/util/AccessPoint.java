/*
 * Holds one scanned wireless access point as a value of MAC address, signal strength and SSID,
 * with no setters, and is serializable so it can travel inside a device context. Equality and
 * hashing use all three fields.
 */
package moca.service.cis.util;

import java.io.Serializable;

public class AccessPoint implements Serializable{
	private String macAddress;
	private int signalStrength;
	private String ssid;	
	
	private AccessPoint(){
		macAddress = null;
		ssid = null;	
	}
	
	/**
	 * Rejects a null MAC address or SSID with IllegalArgumentException; signal strength is stored
	 * as given, with no range check.
	 */
	public AccessPoint( String macAddress, int signalStrength, String ssid ) {
		if( macAddress == null )
			throw new IllegalArgumentException( "Mac Address cannot be " +
					"null in AccessPoint constructor." );	
		
		this.macAddress = macAddress;
		this.signalStrength = signalStrength;
		
		if( ssid == null )
			throw new IllegalArgumentException( "SSID cannot be " +
					"null in AccessPoint´s constructor." );
		
		this.ssid = ssid;
	}
	
	public String getMacAddress() {
		return macAddress;
	}	

	public int getSignalStrenght() {
		return signalStrength;
	}

	public String getSsid() {
		return ssid;
	}
	
	public String toString() {
		return new StringBuffer( "MAC Address: " )
			.append( macAddress )
			.append( "RSSI: " )
			.append( Integer.toString( signalStrength ) )
			.append( "SSID: " )
			.append( ssid ).toString();
	}
	
	public boolean equals(Object o) {
		if (o instanceof AccessPoint) {
			AccessPoint oAp = (AccessPoint) o;
			
			// The signal strength is compared too, so one access point read at two strengths gives
			// two unequal values.
			if (oAp.getMacAddress().equals(this.macAddress) && oAp.getSignalStrenght() == this.signalStrength
					&& oAp.getSsid().equals(this.ssid))
				return true;
			else
				return false;
		} else
			return false;
	}

	public int hashCode() {
		return (macAddress.hashCode() * 31 + signalStrength) * 31 + ssid.hashCode();
	}
}
