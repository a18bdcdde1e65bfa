/*
 * Stand-in for the UDP transport of the outside networking library, which no registry serves:
 * a datagram socket, and the Java serialization of the objects that datagrams carry.
 */
package moca.protocol.net.sync.udp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UDPDatagram {

	/**
	 * The largest payload of a UDP datagram.
	 */
	private static final int MAX_DATAGRAM_SIZE = 65507;

	private DatagramSocket socket;

	/**
	 * Binds the socket to the given address.
	 */
	public UDPDatagram(InetSocketAddress address) throws SocketException {
		socket = new DatagramSocket(address);
	}

	/**
	 * Binds the socket to any free port.
	 */
	public UDPDatagram() throws SocketException {
		socket = new DatagramSocket();
	}

	/**
	 * Blocks until the next datagram arrives. Each packet gets a buffer of its own.
	 */
	public DatagramPacket receive() throws IOException {
		byte[] buffer = new byte[MAX_DATAGRAM_SIZE];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		socket.receive(packet);
		return packet;
	}

	public void send(byte[] data, InetSocketAddress address) throws IOException {
		socket.send(new DatagramPacket(data, data.length, address));
	}

	public void setReceiveBufferSize(int size) throws SocketException {
		socket.setReceiveBufferSize(size);
	}

	public void closeSocket() {
		socket.close();
	}

	public static byte[] convertObjectToByteArray(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return bytes.toByteArray();
	}

	public static Object convertBytesArrayToObject(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		return in.readObject();
	}
}
