package moca.service.cis.util;

import java.io.Serializable;

/**
 * Reply sent when a request cannot be answered, e.g. "Unknown Device: X".
 */
public class ErrorMessage extends Reply implements Serializable {
	private String message;

	public ErrorMessage( String message ) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
