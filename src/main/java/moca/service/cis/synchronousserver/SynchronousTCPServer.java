package moca.service.cis.synchronousserver;

import java.io.IOException;

import moca.protocol.net.TCPConnection;
import moca.protocol.net.sync.tcp.SyncTCPServer;

import org.apache.log4j.Category;

public class SynchronousTCPServer implements Runnable {

	private volatile boolean isTCPServerRunning = true;
	/**
	 * The tcp server
	 */
	private SyncTCPServer tcpServer = null;
	
	static Category cat = Category.getInstance(SynchronousTCPServer.class.getName());
	
	/**
	 * Creates a runner that accepts connections on the given tcp server.
	 * @param tcpServer the tcp server to accept connections on
	 */
	
	public SynchronousTCPServer(SyncTCPServer tcpServer) {
		this.tcpServer = tcpServer;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 * It waits for a new connection and creates a new thread to
	 * process each client.
	 */
	public void run() {
	    TCPConnection tcpConnection = null;
	    NewTCPClient newTCPClient = null;

	    while (this.isTCPServerRunning) {
	    	try {
	    		tcpConnection = this.tcpServer.waitNewConnection();		  
	    	}catch(IOException e){
	    		cat.warn("Impossible to create one instance of the TCP Server.", e);
	    		continue;
	    	}
		
	    	newTCPClient = new NewTCPClient(tcpConnection);
	    	new Thread(newTCPClient).start();
	    }
	  } 
	
	/**
	 * @return Returns the isTCPServerRunning.
	 */
	public boolean isTCPServerRunning() {
		return isTCPServerRunning;
	}
	/**
	 * @param isTCPServerRunning The isTCPServerRunning to set.
	 */
	public void setTCPServerRunning(boolean isTCPServerRunning) {
		this.isTCPServerRunning = isTCPServerRunning;
	}
}
