/*
 * Stand-in for the event of the outside event service library (ECI), which no registry serves:
 * the published data, delivered for one topic.
 */
package moca.util.eci;

import java.io.Serializable;

public class Event implements Serializable {

	private Topic topic;

	private Object data;

	public Event(Topic topic, Object data) {
		this.topic = topic;
		this.data = data;
	}

	public Topic getTopic() {
		return topic;
	}

	public Object getData() {
		return data;
	}
}
