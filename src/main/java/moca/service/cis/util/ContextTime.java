/*
 * Holds a duration split into hours, minutes, seconds and milliseconds beside its text; the
 * setters only store values, so the text never follows from the parts and whoever fills them sets
 * both.
 */
package moca.service.cis.util;

/**
 * A duration split into hours, minutes, seconds and milliseconds, with its "HH:MM:SS.mmm" text.
 */
public class ContextTime {
	private long hours = 0;
	private int minutes = 0;
	private int seconds = 0;
	private int milliseconds = 0;
	/**
	 * Stays null until setTimeStr is called, since no setter of the parts builds it.
	 */
	private String timeStr = null;

	public void setHours( long hours ) {
		this.hours = hours;
	}

	public void setMinutes( int minutes ) {
		this.minutes = minutes;
	}

	public void setSeconds( int seconds ) {
		this.seconds = seconds;
	}

	public void setMilliseconds( int milliseconds ) {
		this.milliseconds = milliseconds;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr( String timeStr ) {
		this.timeStr = timeStr;
	}
}
