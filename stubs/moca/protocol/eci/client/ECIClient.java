/*
 * Stand-in for the subscriber client of the outside event service library (ECI), which no
 * registry serves. It registers topics at the event server over TCP and listens on its own
 * address for the events, by its protocol (TCP connections or UDP datagrams).
 */
package moca.protocol.eci.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import moca.protocol.eci.client.listenersmanager.EventListener;
import moca.protocol.net.TCPConnection;
import moca.protocol.net.sync.tcp.SyncTCPServer;
import moca.protocol.net.sync.udp.UDPDatagram;
import moca.util.eci.ECIConstants;
import moca.util.eci.Event;
import moca.util.eci.Topic;

import org.apache.log4j.Category;

public class ECIClient {

	static Category cat = Category.getInstance(ECIClient.class.getName());

	private Integer protocol;

	private InetSocketAddress serverAddress;

	private InetSocketAddress localAddress;

	private SyncTCPServer tcpListener = null;

	private UDPDatagram udpListener = null;

	/**
	 * Topic id (Long) to the List of its EventListeners.
	 */
	private Map listeners = new HashMap();

	private volatile boolean running = true;

	public ECIClient(Integer protocol, InetSocketAddress serverAddress, InetSocketAddress localAddress) throws IOException {
		this.protocol = protocol;
		this.serverAddress = serverAddress;
		this.localAddress = localAddress;
		if (ECIConstants.UDP.equals(protocol))
			udpListener = new UDPDatagram(localAddress);
		else
			tcpListener = new SyncTCPServer(localAddress);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				receiveEvents();
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * A UDP subscriber whose socket has the given receive buffer.
	 */
	public ECIClient(InetSocketAddress serverAddress, InetSocketAddress localAddress, int udpSocketBufferSize) throws IOException {
		this(ECIConstants.UDP, serverAddress, localAddress);
		udpListener.setReceiveBufferSize(udpSocketBufferSize);
	}

	private void receiveEvents() {
		while (running) {
			try {
				Event event;
				if (udpListener != null) {
					event = (Event) UDPDatagram.convertBytesArrayToObject(udpListener.receive().getData());
				} else {
					TCPConnection connection = tcpListener.waitNewConnection();
					try {
						event = (Event) connection.receive();
					} finally {
						connection.close();
					}
				}
				Object[] targets;
				synchronized (listeners) {
					List topicListeners = (List) listeners.get(new Long(event.getTopic().getId()));
					targets = (topicListeners == null) ? new Object[0] : topicListeners.toArray();
				}
				for (int i = 0; i < targets.length; i++)
					((EventListener) targets[i]).onReceiveData(event);
			} catch (Exception e) {
				if (running)
					cat.warn("An event could not be received", e);
			}
		}
	}

	/**
	 * Registers the topic at the server and returns it once it is registered.
	 */
	public Topic subscribe(String subject, String expression) {
		Topic topic = new Topic(subject, expression);
		try {
			request(true, topic);
		} catch (Exception e) {
			throw new IllegalStateException("The subscription could not be registered at " + serverAddress, e);
		}
		return topic;
	}

	/**
	 * The extra subscription options are accepted; this stand-in does not use them.
	 */
	public Topic subscribe(String subject, String expression, Integer option, Boolean flag) {
		return subscribe(subject, expression);
	}

	public void addListener(EventListener listener, Topic topic) {
		synchronized (listeners) {
			Long id = new Long(topic.getId());
			if (!listeners.containsKey(id))
				listeners.put(id, new ArrayList());
			((List) listeners.get(id)).add(listener);
		}
	}

	public void unsubscribe(Topic topic) {
		synchronized (listeners) {
			listeners.remove(new Long(topic.getId()));
		}
		try {
			request(false, topic);
		} catch (Exception e) {
			cat.warn("The unsubscription could not be sent to " + serverAddress, e);
		}
	}

	private void request(boolean subscribe, Topic topic) throws IOException, ClassNotFoundException {
		TCPConnection connection = new TCPConnection(serverAddress);
		try {
			connection.send(new Object[] { new Boolean(subscribe), topic, protocol, localAddress });
			connection.receive();
		} finally {
			connection.close();
		}
	}

	/**
	 * Closes the listening socket, which ends the receiving thread.
	 */
	public void freeResources() throws IOException {
		running = false;
		if (udpListener != null)
			udpListener.closeSocket();
		else
			tcpListener.close();
	}
}
