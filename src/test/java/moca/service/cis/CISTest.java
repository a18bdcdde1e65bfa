/*
 * Runs against the one CIS of the JVM that RunningCis starts, checking its ports, the storing of
 * monitor datagrams and the TCP and UDP answers to a Request; each test uses its own MAC so
 * contexts stored by other tests cannot meet its checks.
 */
package moca.service.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;

import moca.protocol.net.TCPConnection;
import moca.protocol.net.sync.udp.UDPDatagram;
import moca.service.cis.util.DeviceContext;
import moca.service.cis.util.ErrorMessage;
import moca.service.cis.util.Reply;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CIS server, monitor ingestion and the synchronous queries over TCP and UDP.
 */
public class CISTest {

	@BeforeClass
	public static void startCis() throws Exception {
		// RunningCis.start returns at once if the CIS is already up, so every test class can call
		// it.
		RunningCis.start();
	}

	@Test
	public void bindsItsConfiguredPorts() throws Exception {
		new Socket(RunningCis.HOST, RunningCis.SERVER_PORT).close();
		new Socket(RunningCis.HOST, RunningCis.EVENT_SERVER_PORT).close();
		// A port the CIS holds makes the bind throw BindException; a bind that succeeds means the
		// port was free, which fails the test.
		int[] udpPorts = { RunningCis.MONITOR_PORT, RunningCis.SERVER_PORT };
		for (int i = 0; i < udpPorts.length; i++) {
			try {
				new DatagramSocket(new InetSocketAddress(RunningCis.HOST, udpPorts[i])).close();
				fail("UDP port " + udpPorts[i] + " is not bound by the CIS");
			} catch (BindException expected) {
			}
		}
	}

	@Test
	public void tcpQueryAnswersTheStoredContext() throws Exception {
		RunningCis.sendMonitor(RunningCis.monitorLine("00:0A:00:00:00:05", "Vendor=HP#Model=iPAQ"));
		// Monitor datagrams are handled on the CIS's own thread, so the query waits until the
		// context is stored, up to about ten seconds.
		RunningCis.awaitDevice("00:0A:00:00:00:05");
		// Asked in lower case, the device must still be found, and the reply carries the
		// upper-case ID it was sent under.
		Reply reply = RunningCis.queryTcp("00:0a:00:00:00:05");
		assertEquals("00:0A:00:00:00:05", reply.getDeviceID());
		DeviceContext dvc = ((moca.service.cis.util.ContextInformation) reply).getDvcContext();
		// 30, 12000 and the two access points are the values monitorLine puts in the datagram.
		assertEquals(30, dvc.getCpuUsage());
		assertEquals(12000, dvc.getFreeMemory());
		assertEquals(2, dvc.getApList().size());
	}

	@Test
	public void udpQueryAnswersTheStoredContextToTheSender() throws Exception {
		RunningCis.sendMonitor(RunningCis.monitorLine("00:0A:00:00:00:06", "Vendor=HP#Model=iPAQ"));
		RunningCis.awaitDevice("00:0A:00:00:00:06");
		Reply reply = RunningCis.queryUdp("00:0A:00:00:00:06");
		assertEquals("00:0A:00:00:00:06", reply.getDeviceID());
		assertEquals(30, ((moca.service.cis.util.ContextInformation) reply).getDvcContext().getCpuUsage());
	}

	@Test
	public void unknownDeviceIsAnsweredWithAnErrorMessage() throws Exception {
		// The same unknown MAC is asked over both transports, and each reply must be an
		// ErrorMessage carrying the asked ID.
		Reply[] replies = { RunningCis.queryTcp("00:0A:FF:FF:FF:FF"), RunningCis.queryUdp("00:0A:FF:FF:FF:FF") };
		for (int i = 0; i < replies.length; i++) {
			assertEquals("Unknown Device: 00:0A:FF:FF:FF:FF", ((ErrorMessage) replies[i]).getMessage());
			assertEquals("00:0A:FF:FF:FF:FF", replies[i].getDeviceID());
		}
	}

	/** A serializable object that is not a Request; it notes when one is built from bytes. */
	static class NotARequest implements Serializable {
		/**
		 * Volatile because readObject would run on a server thread while the test reads the flag.
		 */
		static volatile boolean built = false;

		private void readObject(ObjectInputStream in) {
			built = true;
		}
	}

	@Test
	public void synchronousServersBuildNothingButARequest() throws Exception {
		TCPConnection connection = new TCPConnection(new InetSocketAddress(RunningCis.HOST, RunningCis.SERVER_PORT));
		// RequestInputStream refuses this class before it is loaded, so no reply comes and receive
		// fails once the connection is closed.
		connection.send(new NotARequest());
		try {
			connection.receive();
			fail("A reply was sent for an object that is not a Request");
		} catch (IOException closedWithoutReply) {
		}
		connection.close();
		// The same refused object is sent as a datagram; no reply is expected, so nothing is read.
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] data = UDPDatagram.convertObjectToByteArray(new NotARequest());
			socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(RunningCis.HOST, RunningCis.SERVER_PORT)));
		}
		// A later UDP query still gets its ErrorMessage, so the refused datagram did not stop the
		// server, and the flag shows readObject never ran.
		assertTrue(RunningCis.queryUdp("00:0A:FF:FF:FF:FE") instanceof ErrorMessage);
		assertFalse(NotARequest.built);
	}

	@Test
	public void malformedDatagramsAreSkippedOrKeptAndTheNextIsTaken() throws Exception {
		// A non-numeric CpuUsage leaves the device unstored, as the first null check below
		// expects.
		RunningCis.sendMonitor("MacAddr=00:0A:00:00:00:07#CpuUsage=abc#Periodicity=1");
		// A key with no "=" also leaves the device unstored.
		RunningCis.sendMonitor("MacAddr=00:0A:00:00:00:09#CpuUsage");
		// An empty value is kept, as an empty current AP address.
		RunningCis.sendMonitor("MacAddr=00:0A:00:00:00:0A#CurrentApMacAddr=");
		// An empty bracketed list is accepted and the device is stored.
		RunningCis.sendMonitor("MacAddr=00:0A:00:00:00:0B#ApList=[]");
		// The test waits for this well-formed datagram before checking the four devices sent
		// earlier.
		RunningCis.sendMonitor(RunningCis.monitorLine("00:0A:00:00:00:08", "Vendor=HP#Model=iPAQ"));
		assertTrue(RunningCis.awaitDevice("00:0A:00:00:00:08") != null);
		assertNull(DeviceContextManagement.getDeviceContextFromHashTable("00:0A:00:00:00:07"));
		assertNull(DeviceContextManagement.getDeviceContextFromHashTable("00:0A:00:00:00:09"));
		assertEquals("", DeviceContextManagement.getDeviceContextFromHashTable("00:0A:00:00:00:0A").getCurrentAPMacAddress());
		assertNotNull(DeviceContextManagement.getDeviceContextFromHashTable("00:0A:00:00:00:0B"));
	}
}
