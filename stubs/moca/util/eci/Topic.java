/*
 * Stand-in for the topic of the outside event service library (ECI), which no registry serves:
 * one subscription, a subject and the expression that filters its events.
 */
package moca.util.eci;

import java.io.Serializable;

public class Topic implements Serializable {

	private static long lastId = 0;

	private String subject;

	private String expression;

	/**
	 * Tells the topics of one subscriber apart.
	 */
	private long id;

	public Topic(String subject, String expression) {
		this.subject = subject;
		this.expression = expression;
		synchronized (Topic.class) {
			id = ++lastId;
		}
	}

	public String getSubject() {
		return subject;
	}

	public String getExpression() {
		return expression;
	}

	public long getId() {
		return id;
	}
}
