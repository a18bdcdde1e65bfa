package moca.service.cis.synchronousserver;

import java.io.IOException;

import moca.protocol.net.TCPConnection;
import moca.service.cis.DeviceContextManagement;
import moca.service.cis.util.ContextInformation;
import moca.service.cis.util.DeviceContext;
import moca.service.cis.util.ErrorMessage;
import moca.service.cis.util.Reply;
import moca.service.cis.util.Request;

import org.apache.log4j.Category;

public class NewTCPClient implements Runnable {

	/**
	 * The tcp connection to the client
	 */
	private TCPConnection tcpConnection = null;
	
	static Category cat = Category.getInstance(NewTCPClient.class.getName());
	
	
	/**
	 * Creates a handler for the given tcp connection
	 * @param conn The TCP Connection
	 */
	protected NewTCPClient(TCPConnection conn){
		this.tcpConnection = conn;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 * It receives and processes the request from the
	 * client.
	 */
	public void run(){
		
		String key = null;
		ContextInformation ctx;
		DeviceContext dvcContext = null;
		Request request = null;
		Reply reply = null;
		
		try {
			/**
			 * Getting the object from the incoming stream
			 */
			request = (Request)new RequestInputStream(tcpConnection.getInputStream()).readObject();
			key = request.getDeviceID();
			/**
			 * look for the requested context data
			 */
			dvcContext = DeviceContextManagement.getDeviceContextFromHashTable(key);
			
			if (dvcContext == null){
				reply = new ErrorMessage("Unknown Device: " + request.getDeviceID());
				((ErrorMessage) reply).setDeviceID(request.getDeviceID());
			}
			else {
				ctx = new ContextInformation(dvcContext);
				ctx.setDeviceID(request.getDeviceID());
				reply = ctx;
			}
			
			tcpConnection.send(reply);
			
		}catch(IOException e){
			String msg = "The server could not send an answer to the TCP client";
			cat.error(msg, e);
		}catch(ClassNotFoundException e){
			String msg = "The server could not send an answer to the TCP client";
			cat.error(msg, e);
		}finally{
			try{
				this.tcpConnection.close();
				this.tcpConnection = null;
			}catch (IOException e){
				cat.error("Error to close the client socket.", e);
			}
		}
	}
}
