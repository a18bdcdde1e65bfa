/*
 * Runs a command-line client that registers three subscriptions with a context server over TCP or
 * UDP, gives each one a printing listener, waits for Enter, then unsubscribes and releases the
 * subscriber. main takes the protocol, the local host and the server host from exactly three
 * arguments or falls back to defaults, and starts runClientApp only for TCP or UDP. runClientApp
 * has to create the subscriber first, subscribe before adding listeners, and unsubscribe before
 * freeResources. Received events reach MyEventListener.onReceiveData, which reads the event data
 * as a DeviceContext and prints selected attributes.
 */
package moca.service.cis.sample;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

import moca.protocol.eci.client.listenersmanager.EventListener;
import moca.service.cis.client.CisSubscriber;
import moca.service.cis.context.ContextInformation;
import moca.service.cis.util.DeviceContext;
import moca.service.cis.util.DeviceCtxManagement;
import moca.util.eci.ECIConstants;
import moca.util.eci.Event;
import moca.util.eci.Topic;

public class CISAsyncClientSample {
	
	/*
         * The port that CIS Server is listening for new subscriptions to the assynchronous server. 
	 */
	
	private final int ASSYNC_SERVER_PORT = 55000;
	/*
         * It is the port that this client will be listening for new notification messages received by the assynchronous server.
	 */
	private final int SUBSCRIBER_LOCAL_PORT = 52121;
	
	/**
	 * Milliseconds the thread pauses after printing the instructions and before contacting the
	 * server.
	 */
	private static final long TIMEOUT = 1000;

	
	
	/**
	 * arg arrives upper-cased from main; host is the local address the server sends notifications
	 * to, and cisaddr is the server host, each paired with its fixed port.
	 */
	private void runClientApp(String arg, String host, String cisaddr) {
		
		//Server address which this client subscribe at.
		InetSocketAddress serverAddr = null;
		/* Possible address that can be used from this client to receive messages from the assynch server.
		 * That is, the CIS sever will send messages to this address. 
		 */
		InetSocketAddress localAddress = null;
				
		CisSubscriber subscriber = null;		
		
		Topic topic1 = null; //Topic_1
		Topic topic2 = null; //Topic_2
		Topic topic3 = null; //Topic_3
		
		EventListener listener = null;
		
		// Filter expression for the second subscription, also echoed in the banner.
		String sql1 = "(EnergyLevel < 80 or FreeMemory < 15000) and (DeviceProfile.HardwarePlatform.DeviceType = \"PDA\")";
		// Filter expression for the third subscription.
		String sql2 = "OnLine = False";
		
		System.out.println(
				"\nThis application subscribes at CIS server as interested in receiving " +
				"events for the following subscriptions:\n\n" +
				"Subscription 1 -  Subject: 00:02:2D:A5:06:46\n\n" +
				"Subscription 2 -  Subject: 00:02:2D:A5:06:46 Expression: " +
				sql1 +"\n\n" +
				"Subscription 3 -  Subject: 00:02:2D:A5:06:46 Expression: " +
				sql2 +"\n\n"
			);
		
		System.out.println("\n\nHit [ENTER] to unsubscribe the subscriptions registered by the application at CIS Server.");
		
		// An interrupted pause is only printed, and the client still goes on to subscribe.
		try {
			Thread.sleep(TIMEOUT);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	

		// A host name that cannot be resolved does not throw here; InetSocketAddress just marks
		// the address as unresolved.
		serverAddr = new InetSocketAddress(cisaddr, ASSYNC_SERVER_PORT);
		localAddress = new InetSocketAddress(host, SUBSCRIBER_LOCAL_PORT);
		
		Integer protocol;
		// Only the exact text UDP selects UDP; anything else uses TCP, though main already limits
		// arg to these two values.
		if(arg.equals("UDP"))
			protocol = ECIConstants.UDP;
		else
			protocol = ECIConstants.TCP;
		
		try {
			System.out.println("Subscribing for on " + serverAddr + " from " + localAddress);
			subscriber = new CisSubscriber(protocol, serverAddr, localAddress);
		} catch (IOException e) {
			e.printStackTrace();
			// Returning here skips subscribing, unsubscribing and freeResources, because no
			// subscriber exists.
			return;
		}
		
		/* 
		 * Subscribing to an established ECI subject only.
		 */
		topic1 = subscriber.subscribe("00:02:2D:A5:06:46");
		System.out.println("Subscribing " + topic1.getSubject() + " to " +  topic1.getExpression() );
		
		/* 
		 * Subscribing to an established ECI subject and an established expression.
		 */
		topic2 = subscriber.subscribe("00:02:2D:A5:06:46", sql1);
		System.out.println("Subscribing " + topic2.getSubject() + " to " +  topic2.getExpression() );			    
		
		/* 
		 * Subscribing to an established ECI subject, an established expression and extra subscription options.
		 */
		topic3 = subscriber.subscribe("00:02:2D:A5:06:46", sql2, new Integer(1), new Boolean(true));
		System.out.println("Subscribing " + topic3.getSubject() + " to " +  topic3.getExpression() );
		
		// Each topic gets its own listener whose label names that subscription, so the printed
		// events can be told apart; the local variable is reused, and only the subscriber keeps
		// each listener.
		listener = new MyEventListener(topic1.getSubject());
		subscriber.addListener(listener, topic1);
		
		listener = new MyEventListener(topic2.getSubject() + "   Expression: " + topic2.getExpression());
		subscriber.addListener(listener, topic2);		
		
		listener = new MyEventListener(topic3.getSubject() + "   Expression:  " + topic3.getExpression());
		subscriber.addListener(listener, topic3);
		
		// Blocks until a line, end of input or a read error; the returned text is ignored.
		readKeyboard();
		
		// Topics are removed in the order they were added, all before the subscriber's resources
		// are freed.
		subscriber.unsubscribe(topic1);
		subscriber.unsubscribe(topic2);
		subscriber.unsubscribe(topic3);
		

		// A failure here is only printed, and the success message below still appears.
		try {
			subscriber.freeResources();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		System.out.println("The application has been successfully finished.");
		
		
	}

	/*
	 * This listener is added to each subscription. When new messages are received for a topic,
	 * the subscriber client receives them automatically in the method onReceiveData.
	 */	
	class MyEventListener implements EventListener {
		/**
		 * Label printed with every event so the output shows which subscription fired.
		 */
		private String listenerMsg;
		/**
		 * @param msg text identifying the subscription in the output
		 */
		public MyEventListener(String msg) {
			super();
			this.listenerMsg = msg;
		}
		
		public void onReceiveData(Event evt) {
			// The cast expects every event on these topics to carry a DeviceContext; any other
			// payload throws ClassCastException.
			DeviceContext dvcContext = (DeviceContext)evt.getData();
			System.out.println("\nEvent received for " + listenerMsg);
			DeviceCtxManagement.printOutDeviceContext(dvcContext);
			System.out.println("Device.LocalResources.CpuUsage = " + dvcContext.getContextAttribute("Device.LocalResources.CpuUsage"));
			System.out.println("Device.LocalResources.EnergyLevel = " + dvcContext.getContextAttribute("Device.LocalResources.EnergyLevel"));	

			ContextInformation deviceProfile;
			System.out.println("Device Profile Attributes:");
			System.out.println("------------------------- ");
			// The profile is stored as one nested ContextInformation attribute, read with the full
			// dotted attribute names below.
			deviceProfile = (ContextInformation)dvcContext.getContextAttribute("DeviceProfile");
			System.out.println("DeviceProfile.HardwarePlatform.BitsPerPixel = " + deviceProfile.getAttribute("DeviceProfile.HardwarePlatform.BitsPerPixel"));
			System.out.println("DeviceProfile.HardwarePlatform.ColorCapable = " + deviceProfile.getAttribute("DeviceProfile.HardwarePlatform.ColorCapable"));
			System.out.println("DeviceProfile.HardwarePlatform.Model = " + deviceProfile.getAttribute("DeviceProfile.HardwarePlatform.Model"));
			System.out.println("DeviceProfile.HardwarePlatform.ScreenSizeHeight = " + deviceProfile.getAttribute("DeviceProfile.HardwarePlatform.ScreenSizeHeight"));
			System.out.println("DeviceProfile.HardwarePlatform.ScreenSizeWidth = " + deviceProfile.getAttribute("DeviceProfile.HardwarePlatform.ScreenSizeWidth"));
			System.out.println("DeviceProfile.HardwarePlatform.DeviceType = " +	deviceProfile.getAttribute("DeviceProfile.HardwarePlatform.DeviceType"));
			System.out.println("DeviceProfile.HardwarePlatform.Vendor = " +	deviceProfile.getAttribute("DeviceProfile.HardwarePlatform.Vendor"));
		}
	}	 

	
	/**
	 * Wraps System.in in a new reader on each call; returns null at end of input and a fixed
	 * marker string on IOException.
	 */
	public static String readKeyboard() {
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		try {
			return br.readLine();
		} catch (IOException e) {
			return "$$$$$ - ERROR - $$$$$";
		}
	}
	
	public static void main(String[] args) {
		
		String arg;
		String host;
		String cisaddr;
		CISAsyncClientSample app = null;
		// Any argument count other than three replaces all arguments with defaults; for example,
		// two given arguments are discarded and TCP is used.
		if (args.length != 3)
		{
			args = new String[3];
			args[0] = "TCP";
			args[1] = "localhost";
			args[2] = "localhost";

			System.out.println("None Arguments. Assumed default values.");
			System.out.println("You can use the following arguments: \nprotocol (UDP or TCP), Host Address, CIS Address\n" +
					"For example: java CISAssyncClientSample tcp myhost.mydomain.com.br cis_address.mydomain.com.br");
		}
		
		// Upper-casing lets lowercase input pass the check below, e.g. udp becomes UDP.
		arg = args[0].toUpperCase();
		host = args[1];
		cisaddr = args[2];
		
		// Any other protocol prints the error and exits without contacting the server.
		if (arg != null && (arg.equals("TCP") || arg.equals("UDP")))  {
			app = new CISAsyncClientSample();
			app.runClientApp(arg,host,cisaddr);
		}	
		else
			System.out.println("Invalid Protocol Argument. The application must be initialized whith " +
					"one the following arguments: TCP or UDP\n");
	}	
	
	
}
