/*
 * Checks that CISProperties, given a directory, reads cis.properties there and uses its default
 * values for each key the file leaves out.
 */
package moca.service.cis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CISPropertiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheCisSettingsWithDefaultsForAbsentKeys() throws Exception {
		FileWriter writer = new FileWriter(new File(folder.getRoot(), "cis.properties"));
		// Only the publisher and server ports are written, so the monitor port and host checked
		// below must come from defaults, 55010 and "localhost".
		writer.write("cis.event_server.port=56000\ncis.server.port=56001\n");
		writer.close();
		CISProperties properties = new CISProperties(folder.getRoot().getPath());
		assertEquals(56000, properties.getCisPublisherPort());
		assertEquals(56001, properties.getCisServerPort());
		assertEquals(55010, properties.getCisMonitorPort());
		assertEquals("localhost", properties.getCisServerHost());
	}
}
