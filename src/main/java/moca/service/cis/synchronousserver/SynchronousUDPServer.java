package moca.service.cis.synchronousserver;

import java.io.IOException;
import java.net.DatagramPacket;

import moca.protocol.net.sync.udp.UDPDatagram;

import org.apache.log4j.Category;

public class SynchronousUDPServer implements Runnable {

	
	private UDPDatagram server = null;
	private volatile boolean isUDPServerRunning = true;
	
	static Category cat = Category.getInstance(SynchronousUDPServer.class.getName());
	
	/**
	 * Create a new udp server, that receives datagrams and redirect it to the
	 * UDP client of the synchronousserver.
	 * @param udpServer the udp socket to receive requests on
	 */
	public SynchronousUDPServer(UDPDatagram udpServer) {
		super();
		this.server = udpServer;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 * It waits for a new request and creates a new thread to
	 * process each client request.
	 */
	public void run() {
		DatagramPacket datagramPacket = null;
		NewUDPClient newUDPClient = null;
		
		while (this.isUDPServerRunning){
			try {
			  datagramPacket = this.server.receive();
			} catch (IOException e) {
				cat.error("Error when receivent request from udp client." , e);
				continue;
			}
			
			newUDPClient = new NewUDPClient(datagramPacket);
			new Thread(newUDPClient).start();
			
		}	
	}
	
	
	/**
	 * @return Returns the isUDPServerRunning.
	 */
	public boolean isUDPServerRunning() {
		return isUDPServerRunning;
	}
	/**
	 * @param isUDPServerRunning The isUDPServerRunning to set.
	 */
	public void setUDPServerRunning(boolean isUDPServerRunning) {
		this.isUDPServerRunning = isUDPServerRunning;
	}
}
