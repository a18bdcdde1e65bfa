/*
 * Calls DeviceContextManagement directly, with no server: its main method's printed output, and
 * parseMonitorData for lists, bracketed single pairs and a value read from one context and set on
 * another.
 */
package moca.service.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import moca.service.cis.context.ContextInformation;
import moca.service.cis.util.AccessPoint;
import moca.service.cis.util.DeviceContext;

import org.junit.Test;

public class DeviceContextManagementTest {

	@Test
	public void parserCheckPrintsAnEmptyContextAndTheClosingBrackets() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// main prints to System.out, so output is captured in a buffer and the console is put back
		// in finally.
		System.setOut(new PrintStream(out, true));
		try {
			DeviceContextManagement.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// \R splits on any line break, whatever the platform prints.
		String[] lines = out.toString().split("\\R");
		// The first line is the empty context; the next three are the bracket pairs main reports
		// for its sample.
		assertEquals("[]", lines[0]);
		assertEquals("End[11] = 34", lines[1]);
		assertEquals("End[12] = 22", lines[2]);
		assertEquals("End[23] = 33", lines[3]);
	}

	@Test
	public void bracketedListBecomesAccessPoints() {
		DeviceContext dvc = DeviceContextManagement.getInstance().parseMonitorData(
				"MacAddr=00:0C:00:00:00:01#ApList=[[MacAddr=00:60:1D:F0:AA:01#Rssi=-50#Ssid=lab][MacAddr=00:60:1D:F0:AA:02#Rssi=-70#Ssid=hall]]");
		assertEquals(2, dvc.getApList().size());
		// contains uses equals, so these checks need AccessPoint to compare by MAC, RSSI and SSID.
		assertTrue(dvc.getApList().contains(new AccessPoint("00:60:1D:F0:AA:01", -50, "lab")));
		assertTrue(dvc.getApList().contains(new AccessPoint("00:60:1D:F0:AA:02", -70, "hall")));
	}

	@Test
	public void bracketedSinglePairIsAComposite() {
		// One pair inside brackets must become a ContextInformation, not a list.
		DeviceContext dvc = DeviceContextManagement.getInstance().parseMonitorData("MacAddr=00:0C:00:00:00:02#Position=[x=1]");
		assertTrue(dvc.getContextAttribute("Position") instanceof ContextInformation);
	}

	@Test
	public void freeMemoryReadFromOneContextCanBeSetOnAnother() {
		DeviceContext parsed = DeviceContextManagement.getInstance().parseMonitorData("MacAddr=00:0C:00:00:00:03#FreeMemory=12000");
		DeviceContext copy = new DeviceContext();
		// The value as getContextAttribute returns it must be accepted by setAttribute and read
		// back as 12000.
		copy.setAttribute(DeviceContext.TAG_Device_LocalResources_FreeMemory,
				parsed.getContextAttribute(DeviceContext.TAG_Device_LocalResources_FreeMemory));
		assertEquals(12000, copy.getFreeMemory());
	}
}
