/*
 * Stand-in for the synchronous TCP server of the outside networking library, which no registry
 * serves: a server socket that hands each accepted client on as a TCPConnection.
 */
package moca.protocol.net.sync.tcp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import moca.protocol.net.TCPConnection;

public class SyncTCPServer {

	private ServerSocket serverSocket;

	public SyncTCPServer(InetSocketAddress address) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(address);
	}

	/**
	 * Blocks until the next client connects.
	 */
	public TCPConnection waitNewConnection() throws IOException {
		return new TCPConnection(serverSocket.accept());
	}

	public void close() throws IOException {
		serverSocket.close();
	}
}
