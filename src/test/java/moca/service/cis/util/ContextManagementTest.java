/*
 * 3723004 ms is 3600000 + 120000 + 3000 + 4, giving 1 h, 2 min, 3 s, 4 ms as zero-padded fields.
 */
package moca.service.cis.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContextManagementTest {

	@Test
	public void millisecondsAreSplitIntoAPaddedTime() {
		assertEquals("01:02:03.004", ContextManagement.millisecondsToContextTime(3723004).getTimeStr());
	}
}
