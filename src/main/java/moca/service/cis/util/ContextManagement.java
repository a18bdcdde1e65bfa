package moca.service.cis.util;

public class ContextManagement {
	
	/**
	 * Integer division truncates toward zero: 1999 gives 1, -1500 gives -1.
	 */
	public static long convertMillisecondsToSeconds( long time ) {
		long seconds =  ( time / 1000 );
		return seconds;
	}

	/**
	 * Splits a duration in milliseconds into hours, minutes, seconds and
	 * milliseconds, plus a formatted "HH:MM:SS.mmm" string.
	 */
	public static ContextTime millisecondsToContextTime( long time ) {
		// Example: 3723004 ms gives 1 h, 2 min, 3 s, 4 ms and "01:02:03.004".
		int milliseconds = 0, seconds = 0, minutes = 0;
		long hours = 0;		
		String millisecondsStr, secondsStr, minutesStr, hoursStr, timeStr;
	    ContextTime ctxTime = new ContextTime();

		// Calculate amount of milliseconds
		milliseconds = (int)(time % 1000);
		// Calculate amount of seconds
	    seconds = (int)((time / 1000) % 60);
	    // Calculate amount of minutes
	    minutes = (int)((time / 60000) % 60);
	    // Calculate amount of hours
		hours = (time / 3600000);
		
	    // Now we have to convert these four values in a formatted string
	 	millisecondsStr = ((milliseconds < 10) ? "00" : ((milliseconds < 100)? "0" : "")) + milliseconds;
	 	secondsStr = ((seconds < 10) ? "0" : "") + seconds;  
	 	minutesStr= ((minutes < 10) ? "0" : "") + minutes;
	 	// Hours are never reduced modulo 24 and padding only adds zeros, so 90000000 ms prints as
	 	// "25:00:00.000".
	 	hoursStr = ((hours < 10) ? "0" : "") + hours;
	 	timeStr = new String( hoursStr + ":" + minutesStr + ":" + secondsStr + "." + millisecondsStr );
	
	 	ctxTime.setHours( hours );
		ctxTime.setMinutes( minutes );
	    ctxTime.setSeconds( seconds );
	    ctxTime.setMilliseconds( milliseconds );
	    ctxTime.setTimeStr( timeStr );
	 	
	    return( ctxTime );
	}

}
