/*
 * Stand-in for the TCP transport of the outside networking library, which no registry serves:
 * one TCP connection that carries serialized objects, over a java.net.Socket.
 */
package moca.protocol.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TCPConnection {

	private Socket socket;

	private ObjectOutputStream out;

	private ObjectInputStream in = null;

	/**
	 * Opens a connection to the given address.
	 */
	public TCPConnection(InetSocketAddress address) throws IOException {
		this(new Socket(address.getAddress(), address.getPort()));
	}

	/**
	 * Carries objects over a socket already connected.
	 */
	public TCPConnection(Socket socket) throws IOException {
		this.socket = socket;
		// The output header goes out at once, so the peer's input stream never waits for it.
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
	}

	public void send(Object object) throws IOException {
		out.writeObject(object);
		out.flush();
	}

	public Object receive() throws IOException, ClassNotFoundException {
		if (in == null)
			in = new ObjectInputStream(socket.getInputStream());
		return in.readObject();
	}

	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	public void close() throws IOException {
		socket.close();
	}
}
