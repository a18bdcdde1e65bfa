package moca.service.cis;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import moca.protocol.eci.client.listenersmanager.EventListener;
import moca.protocol.net.TCPConnection;
import moca.protocol.net.sync.udp.UDPDatagram;
import moca.service.cis.util.DeviceContext;
import moca.service.cis.util.Reply;
import moca.service.cis.util.Request;
import moca.util.eci.Event;

/**
 * The one CIS of the test JVM (CIS.main, started on first use) and the ways the tests reach it.
 */
public class RunningCis {

	public static final String HOST = CISConfiguration.getString("cis.server.address");
	public static final int MONITOR_PORT = Integer.parseInt(CISConfiguration.getString("cis.monitor.port"));
	public static final int EVENT_SERVER_PORT = Integer.parseInt(CISConfiguration.getString("cis.event_server.port"));
	public static final int SERVER_PORT = Integer.parseInt(CISConfiguration.getString("cis.server.port"));

	private static boolean started = false;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		Thread cis = new Thread(() -> CIS.main(new String[0]));
		cis.setDaemon(true);
		cis.start();
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try (Socket probe = new Socket(HOST, SERVER_PORT)) {
				break;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(100);
			}
		}
		started = true;
	}

	/** A monitor datagram for the device, in the form of the example of the README. */
	public static String monitorLine(String mac, String vendorModel) {
		return "MacAddr=" + mac + "#CpuUsage=30#FreeMemory=12000#EnergyLevel=70#Periodicity=1#IpChange=0#ApChange=0#OnLine=1"
				+ "#CurrentApMacAddr=00:60:1D:F0:AA:01#" + vendorModel
				+ "#ApList=[[MacAddr=00:60:1D:F0:AA:01#Rssi=-50#Ssid=lab][MacAddr=00:60:1D:F0:AA:02#Rssi=-70#Ssid=hall]]";
	}

	public static void sendMonitor(String line) throws IOException {
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] data = line.getBytes();
			socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(HOST, MONITOR_PORT)));
		}
	}

	/** Waits until the CIS holds a context for the device. */
	public static DeviceContext awaitDevice(String mac) throws InterruptedException {
		for (int i = 0; i < 100 && DeviceContextManagement.getDeviceContextFromHashTable(mac) == null; i++)
			Thread.sleep(100);
		return DeviceContextManagement.getDeviceContextFromHashTable(mac);
	}

	public static Reply queryTcp(String deviceID) throws Exception {
		TCPConnection connection = new TCPConnection(new InetSocketAddress(HOST, SERVER_PORT));
		try {
			connection.send(new Request(deviceID));
			return (Reply) connection.receive();
		} finally {
			connection.close();
		}
	}

	public static Reply queryUdp(String deviceID) throws Exception {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(10000);
			byte[] request = UDPDatagram.convertObjectToByteArray(new Request(deviceID));
			socket.send(new DatagramPacket(request, request.length, new InetSocketAddress(HOST, SERVER_PORT)));
			DatagramPacket reply = new DatagramPacket(new byte[65507], 65507);
			socket.receive(reply);
			return (Reply) UDPDatagram.convertBytesArrayToObject(reply.getData());
		}
	}

	public static InetSocketAddress eventServer() {
		return new InetSocketAddress(HOST, EVENT_SERVER_PORT);
	}

	/** A local address on a port that is free now, for a subscriber. */
	public static InetSocketAddress freeLocalAddress() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return new InetSocketAddress(HOST, socket.getLocalPort());
		}
	}

	/** Collects the device contexts of the events delivered to it. */
	public static class Collector implements EventListener {
		private final BlockingQueue received = new LinkedBlockingQueue();

		public void onReceiveData(Event event) {
			received.add(event.getData());
		}

		/** The next context, waiting up to the given seconds; null if none came. */
		public DeviceContext next(int seconds) throws InterruptedException {
			return (DeviceContext) received.poll(seconds, TimeUnit.SECONDS);
		}
	}
}
