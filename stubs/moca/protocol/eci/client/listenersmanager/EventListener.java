/*
 * Stand-in for the listener interface of the outside event service library (ECI), which no
 * registry serves.
 */
package moca.protocol.eci.client.listenersmanager;

import moca.util.eci.Event;

public interface EventListener {

	/**
	 * Called for each event delivered for the topic the listener was added to.
	 */
	public void onReceiveData(Event event);
}
