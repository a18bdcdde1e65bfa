/*
 * Runs the context information server: the constructor binds a UDP socket for monitor reports and
 * an event publisher, then starts synchronous TCP and UDP servers, each on its own thread. runCIS
 * starts a periodic connectivity checker and loops while cisRunning holds. Each turn reads a
 * monitor datagram, turns it into a device context, stores it by MAC address and publishes it on a
 * fresh dispatcher thread. main builds the instance from the cis bundle, falling back to the
 * built-in ports and address. The instance must be constructed before runCIS is called, since that
 * loop uses the socket and event server set up here.
 */
package moca.service.cis;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import moca.protocol.eci.server.ECIServer;
import moca.protocol.net.sync.tcp.SyncTCPServer;
import moca.protocol.net.sync.udp.UDPDatagram;
import moca.service.cis.eventserver.EventDispatcherThread;
import moca.service.cis.synchronousserver.SynchronousTCPServer;
import moca.service.cis.synchronousserver.SynchronousUDPServer;
import moca.service.cis.util.DeviceContext;

import org.apache.log4j.Category;

public class CIS {

	private UDPDatagram monitorUDPServer;

	private ECIServer eventServer;
	
	/**
	 * These fallback ports are used by main when the cis bundle can't be read or parsed; the
	 * monitor, event and synchronous servers each get a distinct port.
	 */
	private static int DEFAULT_MONITOR_PORT = 55010; 
	
	private static int DEFAULT_EVENT_SERVER_PORT = 55000; 
	
	private static int DEFAULT_SERVER_PORT = 55001;
	
	/**
	 * This is the wildcard address, so by default every socket listens on all local interfaces.
	 */
	private static String DEFAULT_CIS_LOCAL_ADDRESS = "0.0.0.0";
	
	private boolean cisRunning = true;
	
	private UDPDatagram udpServer = null;
	
    private SyncTCPServer tcpServer = null;
    
    private Thread tcpServerThread = null;
    
    private Thread udpServerThread = null;
	
	static Category cat = 
            Category.getInstance(CIS.class.getName());
    
    /**
     * Checked failures here are only logged, and the field they would have set keeps its default
     * null; the synchronous servers are started last, after the monitor socket and event server.
     */
    public CIS(int monitorPort, int eventServerPort, int serverPort, String cisLocalAddress) {
		
		InetSocketAddress monitorAddress = null;
	
		InetSocketAddress publisherAddress = null;
		
        monitorAddress = new InetSocketAddress(cisLocalAddress, monitorPort);
        
        publisherAddress = new InetSocketAddress(cisLocalAddress, eventServerPort);
        
        try {
            monitorUDPServer = new UDPDatagram(monitorAddress);
        }
        catch(SocketException e) {
            cat.error("It happened some error to create CIS's UDP Server Socket", e);
        }

        try {
            eventServer = new ECIServer(publisherAddress, true);
        } catch (IOException e) {
            cat.fatal("It was not possible to create one instance of the CIS's eventServer",e);
        }
		
        startSynchronousServers(cisLocalAddress, serverPort);
	} 
	
    
    /**
     * Blocks until one datagram arrives and decodes only its first getLength bytes with the
     * platform default charset; it returns null instead of throwing when the receive fails.
     */
    private String waitingForMonitorPacket() 
    {
    	 DatagramPacket packet = null;
    	 
    	            try {
    	                packet = monitorUDPServer.receive();
    	                String data = new String(packet.getData(), 0, packet.getLength());
    	                cat.info(data);
    	                return data;
    	                
    	            } catch (IOException e) {
    	                cat.warn("It occurred some error at the receiving of the datagram from any monitor",e);
    	            } 
    	        
    	       return null;
    }
    
    /**
     * Start the synchronous service needed by the CAPs so they can select the best devices
     */
    private void startSynchronousServers(String localAddress, int serverPort){
    	
         try {
         	// UDP and TCP have separate port spaces, so both servers can bind this same address
         	// and port.
         	InetSocketAddress cisLocalAddress = new InetSocketAddress(localAddress, serverPort);
         	udpServer = new UDPDatagram(cisLocalAddress);
         	tcpServer = new SyncTCPServer(cisLocalAddress);
         	// The server threads start only when both sockets were created, because any exception
         	// above skips this call.
         	triggerSynchronousServersThread();
         	
 		} catch (UnknownHostException e) {
 			cat.error("It was not possible to resolver CIS's name", e);
 		} catch (SocketException e) {
 			cat.error("It was not possible create an instance of the Synchronous UDP Server", e);
 		} catch (IOException e) {
 			cat.error("It was not possible create an instance of the Synchronous TCP Server", e);
 		}
     }
    
    /**
     * Create, initiate and start the two threads to listen the requisitions from the CAPs (TCP and UDP)!
     */
    private void triggerSynchronousServersThread(){

    	SynchronousTCPServer tcp = new SynchronousTCPServer(tcpServer);
    	SynchronousUDPServer udp = new SynchronousUDPServer(udpServer);
        
        // The threads start before the constructor returns, so CAP requests are served even before
        // runCIS is called.
        tcpServerThread = new Thread (tcp);
        tcpServerThread.start();
              
        udpServerThread = new Thread(udp);
        udpServerThread.start();
    }
	
	
    /**
     * Function responsible to keep the CIS running by receiving the UDP datagrams sent by the monitors (which are part of the middleware),
     * treats these datagrams and publish the context of the EventService
     */
    private void runCIS()
    {
    	/*the string which contains the monitor data*/
    	String data = null;
     	
 		EventDispatcherThread dispatcher = null;
 		
 		DeviceContextManagement dvcContextManagement = null;
 		
 		DeviceConectivityStatusManagementThread dvcConectivityManagement = null;
 		
 		Thread dvcConectivityManagementThread = null;
 		
 		DeviceContext dvcContext = null;
        
         /* Device context management as well as starting a new thread to check if a device is online or offline*/
        dvcContextManagement = DeviceContextManagement.getInstance();

        // This thread is started ahead of the receive loop so devices that stop reporting can be
        // marked offline while the loop blocks waiting for a datagram.
        dvcConectivityManagement = new DeviceConectivityStatusManagementThread(eventServer, dvcContextManagement);
        dvcConectivityManagementThread = new Thread (dvcConectivityManagement);
        dvcConectivityManagementThread.start();
        
    	cisRunning = true;
    	while (cisRunning) {
    		
    		data = waitingForMonitorPacket();  
    		
    		System.out.println("Parsing " + data);
    		
    		dvcContext = dvcContextManagement.parseMonitorData(data);
  
    		/* Monitor data that yields no device context is skipped */
    		if (null == dvcContext) continue;
    		
        	// The connectivity thread scans this same manager instance, so a fresh context written
        	// here is what it next checks for staleness.
        	dvcContextManagement.updateDevicesHT(dvcContext.getMobileHostMacAddress(), dvcContext);
        	
    		// Each context is published on its own thread so a slow publish does not delay
    		// receiving the next monitor datagram.
    		dispatcher = new EventDispatcherThread(eventServer, dvcContext);
    		new Thread(dispatcher).start();     		
    	} 
    }
        
    
    public static void main(String args[]) {
       
         int _monitorPort = DEFAULT_MONITOR_PORT;
         int _eventServerPort = DEFAULT_EVENT_SERVER_PORT;
         int _serverPort = DEFAULT_SERVER_PORT;
         String _cisLocalAddress = DEFAULT_CIS_LOCAL_ADDRESS;
         
    	// Throwable is caught because a bundle that fails to load surfaces as an Error from
    	// CISConfiguration's class initialization, not as an exception.
    	try {
    		
    		 // All four keys are read before any value is assigned, so a missing key keeps every
    		 // default; a bad number keeps defaults only from that point on. For example, a valid
    		 // monitor port with a non-numeric event port keeps the configured monitor port but
    		 // the default event port, server port and address.
    		 String monitorPort = CISConfiguration.getString("cis.monitor.port");
    		 String eventServerPort = CISConfiguration.getString("cis.event_server.port");
    		 String serverPort = CISConfiguration.getString("cis.server.port");
    		 String cisLocalAddress = CISConfiguration.getString("cis.server.address");
    		 
	         _monitorPort = Integer.parseInt(monitorPort);
	         _eventServerPort = Integer.parseInt(eventServerPort);
	         _serverPort = Integer.parseInt(serverPort);
	         _cisLocalAddress = cisLocalAddress;
	         
    	} catch(Throwable e) {
    		
    		cat.error("There was some error when reading cis.properties file!", e);
    		System.out.println("There was some error when reading cis.properties file." +
    						   " \nThe default configuration will be utilised.\n");
    	}

    	CIS cis = new CIS(_monitorPort, _eventServerPort, _serverPort, _cisLocalAddress); 
          
        System.out.println("CIS Server running..." );    
        cis.runCIS();        
    }
    
}
