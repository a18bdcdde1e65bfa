/*
 * Static helpers that work on a DeviceContext: getDeltaT measures how long ago its timestamp was
 * taken, setCurrentDeltaT stores that age back into the context, and printOutDeviceContext writes
 * a readable report to standard output. The report formats the stored deltaT through
 * ContextManagement instead of recomputing it, so setCurrentDeltaT must run first for the printed
 * age to be current.
 */
package moca.service.cis.util;

import java.util.Iterator;

public class DeviceCtxManagement extends ContextManagement{
	
	/**
	 * Kept by the constructor; none of the static methods here read it.
	 */
	private DeviceContext dvcContext = null;
	
	public DeviceCtxManagement( DeviceContext dvcContext ) {
		this.dvcContext = dvcContext;
	}
	
	/**
	 * The result is in milliseconds only when the timestamp was taken from the same
	 * epoch-millisecond clock. For example, a timestamp 1000 ms before now gives 1000; with the
	 * default timestamp 0 it gives the whole current epoch time.
	 */
	public static long getDeltaT( DeviceContext dvcContext ) {
		long deltaT = 0, currentTime = 0;
		  
		// Catch the current time (in milliseconds)
		currentTime = System.currentTimeMillis();
		  
		// Calculate the delta (in milliseconds)
		deltaT = currentTime - dvcContext.getTimestamp();
		
		return( deltaT );
	}
	
	public static void setCurrentDeltaT( DeviceContext dvcContext ) {
		long deltaT = 0;
		// Takes the age at this moment and overwrites the context's deltaT, both field and
		// attribute.
		deltaT = DeviceCtxManagement.getDeltaT( dvcContext );
		  
		// Update the attribute deltaT
		dvcContext.setDeltaT( deltaT );		
	}
	
	public static void printOutDeviceContext( DeviceContext dvcContext ) {
		Iterator iterator;			
		AccessPoint ap = null;
		String deltaTStr;			
		
		// For example, a deltaT of 3725004 ms splits into 1 h, 2 min, 5 s and 4 ms, which prints
		// as 01:02:05.004.
		ContextTime deltaT = ContextManagement.millisecondsToContextTime( dvcContext.getDeltaT() );
		deltaTStr = deltaT.getTimeStr();			
		
		String status;
		if ( dvcContext.isOnLine() )
			status = "On Line";
		else
			status = "Off Line";

		
		System.out.println("\n************* Device Context Received *************");
		System.out.println(
				new StringBuffer( "\nMobile Host Mac Address.....: " )
					.append( dvcContext.getMobileHostMacAddress() )
				.append( "\nCPU Usage...................: " )
					.append( dvcContext.getCpuUsage() )
					.append( "%" )
				.append( "\nFree Memory:................: " )
					.append( dvcContext.getFreeMemory() )
					.append( "Kb" )
				.append( "\nEnergy Level................: " )
					.append( dvcContext.getEnergyLevel() )
					.append( "%" )
				.append( "\nConectivity Status..........: " )
					.append( status )
				.append( "\nDeltaT:.....................: " )
					.append( deltaTStr )
				.append( "\nAdvertisement Periodicity:..: " )
					.append( dvcContext.getAdvertisementPeriodicity() )
					.append( " seconds" )
				.toString() );
		System.out.println(
				new StringBuffer( "IP Address..................: " )
					.append( dvcContext.getMobileHostIPAddress() )
				.append( "\nNetwork Mask................: " )
					.append( dvcContext.getNetworkMask() )
				.toString() );
		System.out.println(
				new StringBuffer( "Current Access Point........: " )
					.append( dvcContext.getCurrentAPMacAddress() )
				.toString() );
		// Requires an access-point list to have been set; a context built without a list attribute
		// holds null here.
		iterator = dvcContext.getApList().iterator();
	
		System.out.println(
			new StringBuffer( "\n\tNumber of Access Points identified: " )
				.append( dvcContext.getApList().size() )
				.append ( "\n" )
			.toString() );	
		System.out.println( "AP Mac Address\t\tSignal Strength\t\tSSID" );
		// One row per access point, with MAC, signal strength and SSID separated by tabs to line
		// up under the header above.
		while ( iterator.hasNext() ) {		
			ap = ( AccessPoint ) iterator.next();	 
			System.out.println(
					new StringBuffer( ap.getMacAddress() )
						.append( "\t\t" )
						.append( ap.getSignalStrenght() )
						.append( "\t\t\t\t" )
						.append( ap.getSsid() )
					.toString() );     
		}
		System.out.println("\n--------------------------------------------------\n");
	}
}
