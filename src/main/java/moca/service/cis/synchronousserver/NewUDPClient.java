/*
 * Answers one request datagram by deserializing a Request from the packet bytes, looking up the
 * device context for the request's device ID, and sending back either a ContextInformation built
 * from that context or an ErrorMessage naming the unknown device. The constructor opens a separate
 * UDPDatagram for the reply, and run sends from it to the sender's address and port, then closes
 * it and clears its references, so each instance serves a single run.
 */
package moca.service.cis.synchronousserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import moca.protocol.net.sync.udp.UDPDatagram;
import moca.service.cis.DeviceContextManagement;
import moca.service.cis.util.ContextInformation;
import moca.service.cis.util.DeviceContext;
import moca.service.cis.util.ErrorMessage;
import moca.service.cis.util.Reply;
import moca.service.cis.util.Request;

import org.apache.log4j.Category;

public class NewUDPClient implements Runnable {
 
	
	/**
	 * Held only until run ends; the finally block clears it.
	 */
	private DatagramPacket datagramPacket;
	private UDPDatagram udp;
	
	static Category cat = Category.getInstance(NewUDPClient.class.getName());
	
	/**
	 * Creates a new client UDP.
	 * @param dtg the received request datagram
	 */
	protected NewUDPClient(DatagramPacket dtg) {
		
		this.datagramPacket = dtg;
		
		try {
			this.udp = new UDPDatagram();
			
		} catch (SocketException e) {
			// Failure to open the reply socket is only logged here.
			cat.warn("It was impossible to create one instance of the UDP client", e);
		}
		
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 * It receives the request from the client and
	 * processes it.
	 */
	public void run(){
		
		InetSocketAddress clientAddress = null;
		Request request = null;
		Reply reply = null;
		int clientPort = 0;
		String key = null;
		byte[] replyBuffer = null;
		DeviceContext dvcContext = null;
		
        try {
           // The reply goes back to the packet's source address and port.
           clientPort = this.datagramPacket.getPort();
           clientAddress = new InetSocketAddress(this.datagramPacket.getAddress(),clientPort);
          
           // getData returns the whole receive buffer rather than only the received length; the
           // object stream reads just the one object at its start.
           request = (Request) new RequestInputStream(new ByteArrayInputStream(this.datagramPacket.getData())).readObject();
           
           key = request.getDeviceID();
           dvcContext = DeviceContextManagement.getDeviceContextFromHashTable(key);
  			
           // An unknown device still gets an answer, carrying the requested ID so the client can
           // match it.
           if (dvcContext == null){
        	   reply = new ErrorMessage("Unknown Device: " + request.getDeviceID());
        	   ((ErrorMessage) reply).setDeviceID(request.getDeviceID());
           }else{
        	   reply = new ContextInformation(dvcContext);
        	   reply.setDeviceID(request.getDeviceID());
           }
           
           // The reply is serialized into one byte array and sent as a single datagram.
           replyBuffer = UDPDatagram.convertObjectToByteArray(reply);
           this.udp.send(replyBuffer, clientAddress);
          
        } catch (UnknownHostException e) {
        	// This catch must precede the IOException catch, because UnknownHostException is a
        	// subclass of it.
        	cat.error("Host name unknown", e);
        }catch (ClassNotFoundException e){
        	cat.error("It happened some error during the conversion of the Request Class", e);
        } catch (IOException e) {
        	String msg =  "The server could not send an answer to the client: " + 
        				  clientAddress.getAddress().getHostAddress() + " Port: " +
						  clientAddress.getPort();
        	cat.error(msg, e);
		} finally {
		  // Runs after success and after every caught failure alike.
		  this.udp.closeSocket();
		  this.udp = null;
		  this.datagramPacket = null;
		}
	}
}
