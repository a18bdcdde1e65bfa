/*
 * Stand-in for the event server of the outside event service library (ECI), which no registry
 * serves. Subscribers register their topics over TCP at the server's address; each published
 * event goes to every subscription whose subject and expression match, by the subscriber's
 * protocol (a TCP connection, or a UDP datagram) to the subscriber's own address.
 */
package moca.protocol.eci.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import moca.protocol.net.TCPConnection;
import moca.protocol.net.sync.tcp.SyncTCPServer;
import moca.protocol.net.sync.udp.UDPDatagram;
import moca.util.eci.ECIConstants;
import moca.util.eci.Event;
import moca.util.eci.EventProperties;
import moca.util.eci.Topic;

import org.apache.log4j.Category;

public class ECIServer {

	static Category cat = Category.getInstance(ECIServer.class.getName());

	private SyncTCPServer subscriptionServer;

	private UDPDatagram udpSender;

	/**
	 * Subscription entries: { Topic, Integer protocol, InetSocketAddress subscriber }.
	 */
	private List subscriptions = new ArrayList();

	/**
	 * Takes subscriptions at the given address, in a thread of its own.
	 * @param daemon whether that thread is a daemon thread
	 */
	public ECIServer(InetSocketAddress address, boolean daemon) throws IOException {
		subscriptionServer = new SyncTCPServer(address);
		udpSender = new UDPDatagram();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				takeSubscriptions();
			}
		});
		thread.setDaemon(daemon);
		thread.start();
	}

	/**
	 * Each connection carries one request, { Boolean subscribe, Topic, Integer protocol,
	 * InetSocketAddress subscriber }, and is answered with Boolean.TRUE once it is done.
	 */
	private void takeSubscriptions() {
		while (true) {
			try {
				TCPConnection connection = subscriptionServer.waitNewConnection();
				try {
					Object[] request = (Object[]) connection.receive();
					Topic topic = (Topic) request[1];
					synchronized (subscriptions) {
						removeSubscription(topic.getId(), request[3]);
						if (((Boolean) request[0]).booleanValue())
							subscriptions.add(new Object[] { topic, request[2], request[3] });
					}
					connection.send(Boolean.TRUE);
				} finally {
					connection.close();
				}
			} catch (Exception e) {
				cat.warn("A subscription request failed", e);
			}
		}
	}

	private void removeSubscription(long topicId, Object subscriber) {
		for (Iterator it = subscriptions.iterator(); it.hasNext();) {
			Object[] subscription = (Object[]) it.next();
			if (((Topic) subscription[0]).getId() == topicId && subscription[2].equals(subscriber))
				it.remove();
		}
	}

	/**
	 * Delivers an Event holding data to every subscription of that subject whose expression
	 * holds for the properties. A null subject matches nothing.
	 */
	public void publish(String subject, EventProperties properties, Object data) {
		Object[] current;
		synchronized (subscriptions) {
			current = subscriptions.toArray();
		}
		for (int i = 0; i < current.length; i++) {
			Object[] subscription = (Object[]) current[i];
			Topic topic = (Topic) subscription[0];
			if (subject == null || !subject.equals(topic.getSubject()))
				continue;
			try {
				if (Filter.matches(topic.getExpression(), properties))
					deliver(new Event(topic, data), (Integer) subscription[1], (InetSocketAddress) subscription[2]);
			} catch (Exception e) {
				cat.warn("The event of " + subject + " could not be delivered to " + subscription[2], e);
			}
		}
	}

	private void deliver(Event event, Integer protocol, InetSocketAddress subscriber) throws IOException {
		if (ECIConstants.UDP.equals(protocol)) {
			udpSender.send(UDPDatagram.convertObjectToByteArray(event), subscriber);
			return;
		}
		TCPConnection connection = new TCPConnection(subscriber);
		try {
			connection.send(event);
		} finally {
			connection.close();
		}
	}

	/**
	 * How many subscriptions the subject has.
	 */
	public int getSubscriberRegistersNumber(String subject) {
		int number = 0;
		synchronized (subscriptions) {
			for (Iterator it = subscriptions.iterator(); it.hasNext();) {
				if (((Topic) ((Object[]) it.next())[0]).getSubject().equals(subject))
					number++;
			}
		}
		return number;
	}
}
