package moca.service.cis;

import java.util.Enumeration;

import moca.protocol.eci.server.ECIServer;
import moca.service.cis.util.ContextManagement;
import moca.service.cis.util.DeviceContext;
import moca.service.cis.util.DeviceCtxManagement;
import moca.util.eci.EventProperties;

/***
 * Class responsible to create and destroy a new thread fully devoted
 * to verify periodically if a device is communicating with the CIS. If 
 * it is not the case, its on-line property is changed to OFF-LINE.
 */
public class DeviceConectivityStatusManagementThread implements
		Runnable {

	private ECIServer eventServer = null;
	private boolean threadRunning = true;
	private DeviceContextManagement devicesCtxMgt = null;
	/**
	 * Milliseconds to sleep between scans of all devices.
	 */
	private final int INTERVAL = 2 * 1000;


	public DeviceConectivityStatusManagementThread(ECIServer eventServer, DeviceContextManagement devicesCtxMgt){

		this.eventServer = eventServer;
		this.devicesCtxMgt = devicesCtxMgt;
	}
	
	protected void publishConectivityStatus(DeviceContext dvcContext){
		
		EventProperties eventProperties = new EventProperties();
		
		eventProperties.setBooleanProperty("OnLine", false);
		eventProperties.setLongProperty("DeltaT", dvcContext.getDeltaT());

		eventServer.publish(dvcContext.getSubject(), eventProperties, dvcContext);	
	}
	
	/**
	 * The loop stops only after its current scan and sleep finish.
	 */
	protected void killThread() {
		
		threadRunning = false;
	}
	
	public void run() {
		
		Enumeration enumeration = null;
		
		while (threadRunning) {
			
			enumeration = devicesCtxMgt.getKeys();

			setDevicesConectivityStatus(enumeration);
			
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}	

	}
	
	/**
	 * For each device on the HashTable, set its on-line/off-line properties
	 */
	private void setDevicesConectivityStatus(Enumeration enumeration){
		
		String key = null;
		DeviceContext dvc = null;
		
		while(enumeration.hasMoreElements()){
			
			key = (String) enumeration.nextElement();
			// The key may no longer map to a device, so null is skipped.
			dvc = DeviceContextManagement.getDeviceContextFromHashTable(key);
			
			if (dvc == null) continue;
			
			DeviceCtxManagement.setCurrentDeltaT(dvc);
			
			// Nothing checks the previous state, so an offline event is published on every scan
			// while the device stays silent.
			if(isOffLine(dvc)){
				dvc.setOnLine(false);
				publishConectivityStatus(dvc);
				
			}
		
			// Written back on every pass, online or not, so the refreshed deltaT is stored.
			devicesCtxMgt.updateDevicesHT(key, dvc);
		}
	}
	
	/***
	 * 
	 * @param dvc the device whose on-line status is going to be determined
	 * @return true if the δ is greater than the advertisement periodicity + 2, false otherwise
	 */
	private boolean isOffLine(DeviceContext dvc){
		
		long seconds = 0;
		long deltaT = 0;

		// Milliseconds since the device's last timestamp. For example, with a periodicity of 5,
		// the device is offline after more than 7 seconds.
		deltaT = System.currentTimeMillis() - dvc.getTimestamp();

		seconds = ContextManagement.convertMillisecondsToSeconds(deltaT);

		if(seconds > (dvc.getAdvertisementPeriodicity() + 2))
			return true;
		else
			return false;
	}

}
