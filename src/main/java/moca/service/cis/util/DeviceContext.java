/*
 * Keeps a device's state twice: as typed fields for direct reads, and as named attributes in a
 * generic context store, contextAttributes. Each typed setter writes its field and then the same
 * value, boxed, into the store under its Device key, so both views stay equal. Both the
 * constructor that adopts an existing store and setAttribute go the other way: they read
 * attributes, cast them and pass them to those setters. The access-point list is converted in both
 * directions between AccessPoint objects and a ContextInformationList whose entries carry MAC,
 * RSSI and SSID attributes.
 */
package moca.service.cis.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import moca.service.cis.context.ContextInformationList;

/**
 * This class implements all device context information that can be handled.
 */
public final class DeviceContext implements Serializable {	
	
	/**
	 * Attribute store behind this object; each setter writes into it, and the generic getters,
	 * getContextTypeName, getContextStructure and toString all delegate to it.
	 */
	private moca.service.cis.context.ContextInformation contextAttributes = null;
	private String currentAPMacAddress = null;
	private int energyLevel = 0;
	/**
	 * Raw list whose elements are AccessPoint objects; it stays null until setApList runs, which
	 * the constructors do only when an access-point list attribute is present.
	 */
	private ArrayList apList = null;
	private int cpuUsage = 0;
	private long freeMemory = 0;
	private String mobileHostIPAddress = null;
	private String networkMask = null;
	private String mobileHostMacAddress = null;
	private boolean ipChange = false;
	private boolean apChange = false;
	private boolean onLine = false;
	private int wlanConnectivityLevel = 0;	
	private long timestamp = 0;
	private long deltaT = 0;
	private int advertisementPeriodicity = 0;
	
	/**
	 * Attribute keys; each typed field below is stored in contextAttributes under exactly one of
	 * these keys.
	 */
	public static final String TAG_Device_Type = 
		"Device.Type";
	public static final String TAG_Device_LocalResources_CpuUsage = 
		"Device.LocalResources.CpuUsage";
	public static final String TAG_Device_LocalResources_FreeMemory = 
		"Device.LocalResources.FreeMemory";
	public static final String TAG_Device_LocalResources_EnergyLevel = 
		"Device.LocalResources.EnergyLevel";
	/**
	 * The key text ends in Periodicity, so lookups by hand must use this constant's value, not its
	 * name.
	 */
	public static final String TAG_Device_OperationParameters_AdvertisementPeriodicity = 
		"Device.OperationParameters.Periodicity";
	public static final String TAG_Device_Connectivity_IpChange = 
		"Device.Connectivity.IpChange";
	public static final String TAG_Device_Connectivity_ApChange = 
		"Device.Connectivity.ApChange";
	public static final String TAG_Device_Connectivity_CurrentApMacAddr = 
		"Device.Connectivity.CurrentApMacAddr";
	public static final String TAG_Device_Connectivity_OnLine = 
		"Device.Connectivity.OnLine";
	public static final String TAG_Device_Connectivity_IpAddr = 
		"Device.Connectivity.IpAddr";
	public static final String TAG_Device_Connectivity_NetworkMask = 
		"Device.Connectivity.NetworkMask";
	public static final String TAG_Device_Connectivity_MacAddr = 
		"Device.Connectivity.MacAddr";
	public static final String TAG_Device_Connectivity_ApList = 
		"Device.Connectivity.ApList";
	/**
	 * Keys used inside each entry of the access-point list, not on the device store itself.
	 */
	public static final String TAG_Device_Connectivity_ApList_MacAddr = 
		"Device.Connectivity.ApList.MacAddr";
	public static final String TAG_Device_Connectivity_ApList_Rssi =  
		"Device.Connectivity.ApList.Rssi";
	public static final String TAG_Device_Connectivity_ApList_Ssid =  
		"Device.Connectivity.ApList.Ssid";
	public static final String TAG_Device_OperationParameters_Timestamp = 
		 "Device.OperationParameters.Timestamp";
	public static final String TAG_Device_OperationParameters_DeltaT = 
		"Device.OperationParameters.DeltaT";
	public static final String TAG_Device_WLanConnectivityLevel = 
		"Device.WLanConnectivityLevel";
	/**
	 * Recognised by the constructor and setAttribute, but no field is set from it.
	 */
	public static final String TAG_Device_Connectivity_Roaming = 
		"Device.Connectivity.Roaming";

	/**
	 * Constructor
	 */
	public DeviceContext() {
		// New store built with "Device" and null as its arguments; typed fields keep their
		// defaults and apList stays null.
		contextAttributes = 
			new moca.service.cis.context.ContextInformation( "Device", null );
	}

	/**
	 * Adopts ctx itself instead of copying it, so every setter called below writes its boxed value
	 * back into ctx. ctx must not be null, since the first lookup calls it directly.
	 */
	public DeviceContext(moca.service.cis.context.ContextInformation ctx) {
		contextAttributes = ctx;

		// check what kind of context attribute is available
		if ( ctx.getAttribute( TAG_Device_LocalResources_CpuUsage ) != null ) {
			// Each present attribute must already have the exact wrapper type cast here, Integer
			// for CPU usage, Long for free memory and so on; any other type throws
			// ClassCastException.
			setCpuUsage( ((Integer) ctx.getAttribute( TAG_Device_LocalResources_CpuUsage )).
					intValue() );
		}

		if ( ctx.getAttribute( TAG_Device_LocalResources_FreeMemory ) != null ) {
			setFreeMemory( ((Long) ctx.getAttribute( TAG_Device_LocalResources_FreeMemory )).
					longValue() );
		}
		
		if ( ctx.getAttribute( TAG_Device_LocalResources_EnergyLevel ) != null ) {
			setEnergyLevel( ((Integer) ctx.getAttribute( TAG_Device_LocalResources_EnergyLevel ))
					.intValue() );
		}

		if ( ctx.getAttribute( TAG_Device_OperationParameters_AdvertisementPeriodicity ) != null ) {
			setAdvertisementPeriodicity( ((Integer) ctx.
					getAttribute( TAG_Device_OperationParameters_AdvertisementPeriodicity ))
					.intValue() );
		}

		if ( ctx.getAttribute( TAG_Device_Connectivity_IpChange ) != null ) {
			setIpChange( ((Boolean) ctx.getAttribute( TAG_Device_Connectivity_IpChange ))
					.booleanValue() );
		}

		if ( ctx.getAttribute( TAG_Device_Connectivity_ApChange ) != null ) {
			setApChange( ((Boolean) ctx.getAttribute( TAG_Device_Connectivity_ApChange ))
					.booleanValue() );
		}

		if ( ctx.getAttribute( TAG_Device_Connectivity_CurrentApMacAddr ) != null ) {
			setCurrentAPMacAddress( ((String) ctx.
					getAttribute( TAG_Device_Connectivity_CurrentApMacAddr )));
		}

		if ( ctx.getAttribute( TAG_Device_Connectivity_OnLine ) != null ) {
			setOnLine( ((Boolean) ctx.getAttribute( TAG_Device_Connectivity_OnLine ))
					.booleanValue() );
		}

		if ( ctx.getAttribute( TAG_Device_Connectivity_IpAddr ) != null ) {
			setMobileHostIPAddress( ((String) ctx.
					getAttribute( TAG_Device_Connectivity_IpAddr )) );
		}

		if ( ctx.getAttribute( TAG_Device_Connectivity_NetworkMask ) != null ) {
			setNetworkMask( ((String) ctx.
					getAttribute( TAG_Device_Connectivity_NetworkMask )) );
		}

		if ( ctx.getAttribute( TAG_Device_Connectivity_MacAddr ) != null ) {
			setMobileHostMacAddress( ((String) ctx.
					getAttribute( TAG_Device_Connectivity_MacAddr )));
		}

		// Each list item must be a context entry; its Integer RSSI is unboxed into the int
		// parameter, so a missing RSSI throws NullPointerException, and a missing MAC or SSID
		// makes AccessPoint throw IllegalArgumentException.
		ArrayList apList = new ArrayList();
		if ( ctx.getAttribute( TAG_Device_Connectivity_ApList ) != null ) {
			ContextInformationList list = (ContextInformationList) ctx.
					getAttribute( TAG_Device_Connectivity_ApList );
			
			for ( Iterator it = list.iterator(); it.hasNext(); ) {
				moca.service.cis.context.ContextInformation itemList = 
					(moca.service.cis.context.ContextInformation) it.next();
				
				AccessPoint ap = new AccessPoint(
						(String) itemList.getAttribute( 
								TAG_Device_Connectivity_ApList_MacAddr ),
						(Integer) itemList.getAttribute( 
								TAG_Device_Connectivity_ApList_Rssi ), 
						(String) itemList.getAttribute( 
								TAG_Device_Connectivity_ApList_Ssid ) );
				apList.add( ap );
			}

			// setApList replaces the adopted list attribute with a rebuilt list of new entries
			// made from the AccessPoint objects.
			setApList( apList );
		}
		
		if ( ctx.getAttribute( TAG_Device_OperationParameters_Timestamp ) != null ) {
			setTimestamp( ((Long) ctx.
					getAttribute( TAG_Device_OperationParameters_Timestamp )).
					longValue() );
		}

		if ( ctx.getAttribute( TAG_Device_OperationParameters_DeltaT ) != null ) {
			setDeltaT( ((Long) ctx.
					getAttribute( TAG_Device_OperationParameters_DeltaT )).
					longValue() );
		}

		if ( ctx.getAttribute( TAG_Device_WLanConnectivityLevel ) != null ) {
			setWlanConnectivityLevel(
					(( Integer) ctx.getAttribute( TAG_Device_WLanConnectivityLevel ))
					.intValue() );
		}

		// A roaming attribute stays in the store untouched and changes no field.
		if ( ctx.getAttribute( TAG_Device_Connectivity_Roaming ) != null ) {
			//TODO: to treat the case of roaming attribute...
		}
		
	}

	/**
	 * @return Returns the apList.
	 */
	public ArrayList getApList() {
		// Returns the live list; editing it does not change the stored list attribute, which only
		// setApList rebuilds.
		return ( apList );
	}

	/**
	 * @return Returns the cpuUsage.
	 */
	public int getCpuUsage() {
		return ( cpuUsage );
	}

	/**
	 * @return Returns the currentAPMacAddress.
	 */
	public String getCurrentAPMacAddress() {
		return ( currentAPMacAddress );
	}

	/**
	 * @return Returns the energyLevel.
	 */
	public int getEnergyLevel() {
		return ( energyLevel );
	}

	/**
	 * @return Returns the freeMemory.
	 */
	public long getFreeMemory() {
		return ( freeMemory );
	}

	/**
	 * @return Returns the mobile host mac address.
	 */
	public String getSubject() {
		// Same value as getMobileHostMacAddress; setting that address also makes it the store's
		// target.
		return ( mobileHostMacAddress );
	}	

	/**
	 * @return Returns the mobileHostIPAddress.
	 */
	public String getMobileHostIPAddress() {
		return ( mobileHostIPAddress );
	}

	/**
	 * @return Returns the mobileHostMacAddress.
	 */
	public String getMobileHostMacAddress() {
		return ( mobileHostMacAddress );
	}
	

	/**
	 * @return Returns the networkMask.
	 */
	public String getNetworkMask() {
		return ( networkMask );
	}	

	/**
	 * @return Returns the apChange.
	 */
	public boolean isApChange() {
		return ( apChange );
	}
	
	/**
	 * @return Returns the deltaT.
	 */
	public long getDeltaT() {
		return ( deltaT );
	}

	/**
	 * @return Returns the ipChange.
	 */
	public boolean isIpChange() {
		return ( ipChange );
	}

	/**
	 * @return Returns the onLine.
	 */
	public boolean isOnLine() {
		return ( onLine );
	}	

	/**
	 * @return Returns the wlanConnectivityLevel.
	 */
	public int getWlanConnectivityLevel() {
		return ( wlanConnectivityLevel );
	}
	

	/**
	 * @return Returns the timestamp.
	 */
	public long getTimestamp() {
		return ( timestamp );
	}
	
	/**
	 * @return Returns the advertisementPeriodicity.
	 */
	public int getAdvertisementPeriodicity() {
		return ( advertisementPeriodicity );
	}	
	
	public Object getContextAttribute( String attributeName ) {
		// Reads straight from the store, so it also returns keys with no typed field, such as
		// TAG_Device_Type or the roaming key, once they were set through setAttribute or were in
		// the adopted store.
		return( contextAttributes.getAttribute( attributeName ) );
	}
	
	public String getContextTypeName() {
		return contextAttributes.getContextTypeName();
	}
	
	/**
	 * Writes the store only; every typed setter calls it after updating its field, which keeps
	 * field and attribute equal.
	 */
	private void setContextAttribute( String attributeName, Object attributeValue ) {
		contextAttributes.setAttribute( attributeName, attributeValue );
	}

	/**
	 * Stores the raw value first, then for a known key calls the matching typed setter, which
	 * overwrites that value with its own boxed copy, or with a rebuilt list for the list key.
	 * Unknown keys are kept only in the store. The branches form a first-match chain on exact key
	 * equality.
	 */
	public void setAttribute( String attributeName, Object attributeValue ) {
		contextAttributes.setAttribute( attributeName, attributeValue );

		if ( attributeName.equals( TAG_Device_LocalResources_CpuUsage )) {
			setCpuUsage( ((Integer) attributeValue).intValue() );			
		}
		else if ( attributeName.equals( TAG_Device_LocalResources_FreeMemory )) {
			// Free memory accepts any Number: an Integer 512 passes here and is stored again as
			// Long 512. The other keys need the exact wrapper type.
			setFreeMemory( ((Number) attributeValue).longValue() );
		}
		else if ( attributeName.equals( TAG_Device_LocalResources_EnergyLevel ) ) {
			setEnergyLevel( ((Integer) attributeValue).intValue() );			
		}
		else if ( attributeName.equals( TAG_Device_OperationParameters_AdvertisementPeriodicity ) ) {
			setAdvertisementPeriodicity( ((Integer) attributeValue).intValue() );			
		}
		else if ( attributeName.equals( TAG_Device_Connectivity_IpChange ) ) {
			setIpChange( ((Boolean) attributeValue).booleanValue() );									
		}
		else if ( attributeName.equals( TAG_Device_Connectivity_ApChange ) ) {
			setApChange( ((Boolean) attributeValue).booleanValue() );									
		}
		else if ( attributeName.equals( TAG_Device_Connectivity_CurrentApMacAddr ) ) {
			setCurrentAPMacAddress( ((String) attributeValue ));									
		}
		else if ( attributeName.equals( TAG_Device_Connectivity_OnLine) ) {
			setOnLine( ((Boolean) attributeValue).booleanValue() );									
		}
		else if ( attributeName.equals( TAG_Device_Connectivity_IpAddr ) ) {
			setMobileHostIPAddress( ((String) attributeValue ));									
		}
		else if ( attributeName.equals( TAG_Device_Connectivity_NetworkMask ) ) {
			setNetworkMask( ((String) attributeValue) );									
		}
		else if ( attributeName.equals( TAG_Device_Connectivity_MacAddr ) ) {
			setMobileHostMacAddress( ((String) attributeValue) );
			
			// Define the subject context as being the mobile host mac address
			contextAttributes.setTarget( ((String) attributeValue));			
		}
		else if ( attributeName.equals( TAG_Device_Connectivity_ApList ) ) {
			// The value must be a List of context entries with the three item keys; a null RSSI
			// throws on intValue, and a null MAC or SSID is rejected by AccessPoint.
			ArrayList apList = new ArrayList();
			List attributeList = ((List) attributeValue);
			
			for ( Iterator it = attributeList.iterator(); it.hasNext(); ) {				
				moca.service.cis.context.ContextInformation itemList = 
					(moca.service.cis.context.ContextInformation) it.next();
				
				AccessPoint ap = new AccessPoint(
						(String)itemList.getAttribute( TAG_Device_Connectivity_ApList_MacAddr ),
						((Integer) itemList.getAttribute( TAG_Device_Connectivity_ApList_Rssi ))
						.intValue(), (String)itemList.getAttribute( TAG_Device_Connectivity_ApList_Ssid ) );
				apList.add( ap );
			}
			
			setApList( apList );												
		}
		else if ( attributeName.equals( TAG_Device_OperationParameters_Timestamp ) ) {
			setTimestamp( ((Long) attributeValue).longValue() );									
		}
		else if ( attributeName.equals( TAG_Device_OperationParameters_DeltaT ) ) {
			setDeltaT( ((Long) attributeValue).longValue() );									
		}
		else if ( attributeName.equals( TAG_Device_WLanConnectivityLevel ) ) {
			setWlanConnectivityLevel( ((Integer) attributeValue).intValue() );									
		}
		else if ( attributeName.equals( TAG_Device_Connectivity_Roaming ) ) {
			//TODO: to treat the case of roaming attribute...
		}
	}

	public Class getAttributeType(String attributeName) {
		// Returns the runtime class of the object the store gives for this name.
		return this.contextAttributes.getAttributeType(attributeName).getClass();
	}
	
	public Set getAttributeNames() {
		return contextAttributes.getAttributeNames();
	}
	
	public boolean isAggregatedAttribute(String attributeName) {
		return contextAttributes.isAggregatedAttribute(attributeName);
	}
	
	public String getContextStructure() {
		return contextAttributes.getContextStructure();		
	}
	
	/**
	 * @param apList The apList to set.
	 */
	public void setApList( ArrayList apList ) {
		this.apList = apList;
		
		ContextInformationList contextList = new ContextInformationList();		
		for(Iterator it=apList.iterator();it.hasNext();) {
			AccessPoint ap = (AccessPoint) it.next();
			// Fresh entries are made for each call, so the stored list never shares entries with
			// an earlier one.
			moca.service.cis.context.ContextInformation contextInfo = 
				new moca.service.cis.context.ContextInformation( "", "");

			contextInfo.setAttribute( TAG_Device_Connectivity_ApList_MacAddr, ap.getMacAddress() );
			contextInfo.setAttribute( TAG_Device_Connectivity_ApList_Rssi, new Integer( ap.getSignalStrenght() ));
			contextInfo.setAttribute( TAG_Device_Connectivity_ApList_Ssid, ap.getSsid() );
			
			contextList.add( contextInfo );
		}
		
		setContextAttribute( TAG_Device_Connectivity_ApList, contextList );
	}	
	
	/**
	 * @param cpuUsage The cpuUsage to set.
	 */
	public void setCpuUsage( int cpuUsage ) {
		// No range check: any int, such as -5 or 150, is stored as given.
		this.cpuUsage = cpuUsage;
		
		this.setContextAttribute( TAG_Device_LocalResources_CpuUsage, new Integer(cpuUsage));
	}

	/**
	 * @param currentAPMacAddress The currentAPMacAddress to set.
	 */
	public void setCurrentAPMacAddress( String currentAPMacAddress ) {
		this.currentAPMacAddress = currentAPMacAddress;
		
		this.setContextAttribute( TAG_Device_Connectivity_CurrentApMacAddr, currentAPMacAddress );
	}

	/**
	 * @param energyLevel The energyLevel to set.
	 */
	public void setEnergyLevel( int energyLevel ) {
		this.energyLevel = energyLevel;
		
		this.setContextAttribute( TAG_Device_LocalResources_EnergyLevel, new Integer(energyLevel));
	}

	/**
	 * @param freeMemory The freeMemory to set.
	 */
	public void setFreeMemory( long freeMemory ) {
		// Stored boxed as Long, matching the Long cast the adopting constructor expects.
		this.freeMemory = freeMemory;
		
		this.setContextAttribute( TAG_Device_LocalResources_FreeMemory, new Long(freeMemory));
	}

	/**
	 * @param mobileHostIPAddress The mobileHostIPAddress to set.
	 */
	public void setMobileHostIPAddress( String mobileHostIPAddress ) {
		this.mobileHostIPAddress = mobileHostIPAddress;
		
		this.setContextAttribute( TAG_Device_Connectivity_IpAddr, mobileHostIPAddress );
	}	

	/**
	 * @param mobileHostMacAddress The mobileHostMacAddress to set.
	 */
	public void setMobileHostMacAddress( String mobileHostMacAddress ) {
		// Besides the field and the MacAddr attribute, this also passes the address to setTarget
		// on the store.
		this.mobileHostMacAddress = mobileHostMacAddress;
		
		this.setContextAttribute( TAG_Device_Connectivity_MacAddr, mobileHostMacAddress );
		
		// Define the subject context as being the mobile host mac address
		contextAttributes.setTarget( mobileHostMacAddress);
	}	
	
	/**
	 * @param networkMask The networkMask to set.
	 */
	public void setNetworkMask( String networkMask ) {
		this.networkMask = networkMask;
		
		this.setContextAttribute( TAG_Device_Connectivity_NetworkMask, networkMask );
	}

	/**
	 * @param apChange The apChange to set.
	 */
	public void setApChange( boolean apChange ) {
		this.apChange = apChange;

		this.setContextAttribute( TAG_Device_Connectivity_ApChange, new Boolean(apChange));		
	}
	
	/**
	 * @param deltaT The deltaT to set.
	 */
	public void setDeltaT( long deltaT ) {
		// Holds whatever value the caller computed; nothing here derives it from the timestamp.
		this.deltaT = deltaT;

		this.setContextAttribute( TAG_Device_OperationParameters_DeltaT, new Long(deltaT));		
	}

	/**
	 * @param ipChange The ipChange to set.
	 */
	public void setIpChange( boolean ipChange ) {
		this.ipChange = ipChange;

		this.setContextAttribute( TAG_Device_Connectivity_IpChange, new Boolean(ipChange));
	}	

	/**
	 * @param onLine The onLine to set.
	 */
	public void setOnLine( boolean onLine ) {
		this.onLine = onLine;
		
		this.setContextAttribute( TAG_Device_Connectivity_OnLine, new Boolean(onLine));
	}
	
	/**
	 * @param wlanConnectivityLevel The wlanConnectivityLevel to set.
	 */
	public void setWlanConnectivityLevel( int wlanConnectivityLevel ) {
		this.wlanConnectivityLevel = wlanConnectivityLevel;
		
		this.setContextAttribute( TAG_Device_WLanConnectivityLevel, new Integer( wlanConnectivityLevel ));
	}	

	/**
	 * @param timestamp The timestamp to set.
	 */
	public void setTimestamp( long timestamp ) {
		// Kept as given; DeviceCtxManagement.getDeltaT subtracts it from the current time in
		// milliseconds.
		this.timestamp = timestamp;
		
		this.setContextAttribute( TAG_Device_OperationParameters_Timestamp, new Long( timestamp ));
	}

	/**
	 * @param advertisementPeriodicity The advertisementPeriodicity to set.
	 */
	public void setAdvertisementPeriodicity( int advertisementPeriodicity ) {
		this.advertisementPeriodicity = advertisementPeriodicity;
		
		this.setContextAttribute( TAG_Device_OperationParameters_AdvertisementPeriodicity, new Integer( advertisementPeriodicity ));
	}	

	public String toString() {
		// Shows the store's rendering, so it reflects attributes, including any with no typed
		// field, rather than the fields directly.
		return( contextAttributes.toString() );
	}
}
