/*
 * Subscribes to the running CIS's event server with CisSubscriber or a bare ECIClient, sends
 * monitor datagrams and waits on Collectors for the published DeviceContexts. The server delivers
 * an event to every subscription whose subject matches and whose expression holds, so these tests
 * check which properties the CIS publishes, including the device profile StaticContext loads, and
 * the off-line event for a silent device.
 */
package moca.service.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import moca.protocol.eci.client.ECIClient;
import moca.service.cis.RunningCis.Collector;
import moca.service.cis.client.CisSubscriber;
import moca.service.cis.context.ContextInformation;
import moca.service.cis.util.DeviceContext;
import moca.util.eci.ECIConstants;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Publishing, device profiles and the connectivity watch, through the running CIS and subscribers
 * of its event server.
 */
public class EventPublishingTest {

	@BeforeClass
	public static void startCis() throws Exception {
		RunningCis.start();
	}

	@Test
	public void contextIsPublishedOnItsSubjectAndOnAllDevices() throws Exception {
		// freeLocalAddress gives a port free at that moment, on which the subscriber then listens
		// for events.
		CisSubscriber subscriber = new CisSubscriber(ECIConstants.TCP, RunningCis.eventServer(), RunningCis.freeLocalAddress());
		Collector online = new Collector();
		Collector properties = new Collector();
		Collector all = new Collector();
		// No expression: the device's own subject with its events as CisSubscriber.subscribe
		// filters them.
		subscriber.addListener(online, subscriber.subscribe("00:0B:00:00:00:01"));
		// Every term matches a value of monitorLine: CPU 30, energy 70, memory 12000, on line and
		// the current AP.
		subscriber.addListener(properties, subscriber.subscribe("00:0B:00:00:00:01",
				"CPU = 30 and EnergyLevel = 70 and FreeMemory = 12000 and OnLine = True and APMacAddress = \"00:60:1D:F0:AA:01\""));
		// AllDevices carries events of every device, so contexts of other tests' devices may come
		// first; the loop below skips them.
		subscriber.addListener(all, subscriber.subscribe("AllDevices", "OnLine = True"));
		RunningCis.sendMonitor(RunningCis.monitorLine("00:0B:00:00:00:01", "Vendor=HP#Model=iPAQ"));

		// Waits up to 10 seconds; null would mean no event came.
		DeviceContext dvc = online.next(10);
		assertEquals("00:0B:00:00:00:01", dvc.getMobileHostMacAddress());
		assertEquals(30, dvc.getCpuUsage());
		assertTrue(dvc.isOnLine());
		assertNotNull(properties.next(10));
		DeviceContext fromAll;
		do {
			fromAll = all.next(10);
		} while (!"00:0B:00:00:00:01".equals(fromAll.getMobileHostMacAddress()));
		subscriber.freeResources();
	}

	@Test
	public void silentDeviceIsPublishedOffLine() throws Exception {
		// UDP this time, so events arrive as datagrams at the subscriber's address.
		CisSubscriber subscriber = new CisSubscriber(ECIConstants.UDP, RunningCis.eventServer(), RunningCis.freeLocalAddress());
		Collector online = new Collector();
		Collector offline = new Collector();
		subscriber.addListener(online, subscriber.subscribe("00:0B:00:00:00:02"));
		// The device sends once and then falls silent, so after more than 3000 ms without data the
		// CIS must publish it off line.
		subscriber.addListener(offline, subscriber.subscribe("00:0B:00:00:00:02", "OnLine = False and DeltaT > 3000"));
		RunningCis.sendMonitor(RunningCis.monitorLine("00:0B:00:00:00:02", "Vendor=HP#Model=iPAQ"));

		assertTrue(online.next(10).isOnLine());
		// 15 seconds leaves room for the silence to pass the 3000 ms the expression asks for.
		DeviceContext silent = offline.next(15);
		assertFalse(silent.isOnLine());
		assertTrue(silent.getDeltaT() > 3000);
		// poll with zero wait returns at once; the on-line collector must not have been given the
		// off-line event.
		assertNull("CisSubscriber.subscribe passes on-line events only", online.next(0));
		subscriber.freeResources();
	}

	/**
	 * Subscriptions that must not match are registered first, so a wrong delivery would arrive
	 * before the ones that must match.
	 */
	@Test
	public void profileIsAttachedAndPublishedForExpressions() throws Exception {
		// A bare ECIClient, so the expressions reach the server unchanged.
		ECIClient client = new ECIClient(ECIConstants.TCP, RunningCis.eventServer(), RunningCis.freeLocalAddress());
		String subject = "00:0B:00:00:00:03";
		Collector wrong = new Collector();
		// Energy 70 is not below 50 and memory 12000 not below 10000, so this never holds.
		client.addListener(wrong, client.subscribe(subject, "(EnergyLevel < 50 or FreeMemory < 10000) and OnLine = True"));
		// An unknown name must make its comparison false, and the device type is PDA, not Phone.
		client.addListener(wrong, client.subscribe(subject, "NoSuchName = 1 or DeviceProfile.HardwarePlatform.DeviceType = \"Phone\""));
		// Even <> on an unknown name must be false.
		client.addListener(wrong, client.subscribe(subject, "NoSuchName <> 1"));
		Collector pda = new Collector();
		// 70 < 80 holds and the profile says PDA, so this must be delivered.
		client.addListener(pda, client.subscribe(subject,
				"(EnergyLevel < 80 or FreeMemory < 15000) and (DeviceProfile.HardwarePlatform.DeviceType = \"PDA\")"));
		Collector screen = new Collector();
		// Profile values are compared as numbers and a Boolean, the types StaticContext builds
		// from whole numbers and Yes or No.
		client.addListener(screen, client.subscribe(subject,
				"DeviceProfile.HardwarePlatform.ScreenSizeWidth < 300 and DeviceProfile.HardwarePlatform.ScreenSizeHeight = 320"
				+ " and DeviceProfile.HardwarePlatform.BitsPerPixel >= 16 and DeviceProfile.HardwarePlatform.ColorCapable = TRUE"));
		RunningCis.sendMonitor(RunningCis.monitorLine(subject, "Vendor=HP#Model=iPAQ"));

		// The profile hangs under "DeviceProfile" as a ContextInformation keyed by full dotted
		// names.
		ContextInformation profile = (ContextInformation) pda.next(10).getContextAttribute("DeviceProfile");
		assertEquals("PDA", profile.getAttribute("DeviceProfile.HardwarePlatform.DeviceType"));
		// An Integer, since StaticContext turns whole-number text into Integer.
		assertEquals(new Integer(240), profile.getAttribute("DeviceProfile.HardwarePlatform.ScreenSizeWidth"));
		assertNotNull(screen.next(10));
		// Checked last with no wait, after the matching events that were queued behind any wrong
		// delivery have come.
		assertNull(wrong.next(0));
		client.freeResources();
	}

	@Test
	public void unknownModelGetsAnEmptyProfileAndTheCisGoesOn() throws Exception {
		// No resource exists for ACME.Nothing, so StaticContext logs a warning and the device gets
		// an empty profile.
		RunningCis.sendMonitor(RunningCis.monitorLine("00:0B:00:00:00:04", "Vendor=ACME#Model=Nothing"));
		// A second, known device shows the CIS goes on after the missing profile.
		RunningCis.sendMonitor(RunningCis.monitorLine("00:0B:00:00:00:05", "Vendor=HP#Model=iPAQ"));
		ContextInformation profile = (ContextInformation) RunningCis.awaitDevice("00:0B:00:00:00:04").getContextAttribute("DeviceProfile");
		assertTrue(profile.getAttributeNames().isEmpty());
		assertNotNull(RunningCis.awaitDevice("00:0B:00:00:00:05"));
	}
}
