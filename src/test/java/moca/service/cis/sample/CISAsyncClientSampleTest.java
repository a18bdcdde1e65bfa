/*
 * Runs CISAsyncClientSample in a thread with System.in fed from a pipe and System.out captured,
 * sends one monitor datagram to the running CIS, checks the printed event and profile, then
 * presses Enter to end it; a second test checks an unknown protocol is refused.
 */
package moca.service.cis.sample;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import moca.service.cis.RunningCis;

import org.junit.Test;

public class CISAsyncClientSampleTest {

	/**
	 * Polls up to 150 times at 100 ms, about 15 seconds, and fails if the condition still does not
	 * hold.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void printsTheMatchingEventsAndEndsOnEnter() throws Exception {
		RunningCis.start();
		PipedOutputStream keyboard = new PipedOutputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		// The sample waits for Enter on System.in, so a pipe lets the test press it later.
		System.setIn(new PipedInputStream(keyboard));
		System.setOut(new PrintStream(out, true));
		try {
			// Arguments are the protocol, then two host names.
			Thread sample = new Thread(() -> CISAsyncClientSample.main(new String[] { "TCP", RunningCis.HOST, RunningCis.HOST }));
			sample.start();
			// The datagram is sent only once the sample has printed its subscription, so the event
			// cannot go out before anyone listens.
			await(() -> out.toString().contains("Subscribing 00:02:2D:A5:06:46 to OnLine = False"));
			RunningCis.sendMonitor(RunningCis.monitorLine("00:02:2D:A5:06:46", "Vendor=HP#Model=iPAQ"));
			await(() -> out.toString().contains("DeviceProfile.HardwarePlatform.Vendor = HP"));
			// The newline ends the sample, which then prints its closing message.
			keyboard.write('\n');
			keyboard.flush();
			// join is bounded so a sample that never ends cannot hang the test.
			sample.join(15000);
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
		}
		String printed = out.toString();
		assertTrue(printed.contains("Event received for 00:02:2D:A5:06:46"));
		assertTrue(printed.contains("DeviceProfile.HardwarePlatform.DeviceType = PDA"));
		assertTrue(printed.contains("The application has been successfully finished."));
	}

	@Test
	public void otherProtocolIsRefused() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			// Run on the test thread: an unknown protocol makes main print its message and return
			// without reaching any server.
			CISAsyncClientSample.main(new String[] { "SCTP", "localhost", "localhost" });
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains("Invalid Protocol Argument. "));
	}
}
