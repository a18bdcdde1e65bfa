package moca.service.cis;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class is in charge of reading CIS properties file. The following configuration is loaded from the file:
 * <ul>
 * 	<li>CIS SERVER HOST: IP or DNS where CIS Servers are running.</li>
 * 	<li>CIS SERVER PORT: Port number of the UDP and TCP servers.</li>
 * 	<li>CIS PUBLISHER PORT: TCP port where CIS publishes management events.</li>
 * 	<li>CIS MONITOR PORT: Port where monitors send information about devices.</li>
 * </ul>
 */
public class CISProperties extends Properties {

	private static final Logger logger = Logger.getLogger(CISProperties.class);
	
	private static final String DEFAULT_CIS_SERVER_HOST   = "localhost";
	private static final int DEFAULT_CIS_SERVER_PORT      = 55001;
	private static final int DEFAULT_CIS_PUBLISHER_PORT   = 55000;
	private static final int DEFAULT_CIS_MONITOR_PORT     = 55010;
	
	/**
	 * Default constructor. Opens the properties file and load its contents.
	 * @param dir Directory where properties file is.
	 */
	public CISProperties(String dir){
		
		// A load failure is only logged. The object stays empty and every getter returns its
		// default.
		// For example, dir "conf" reads "conf/cis.properties".
		try (FileInputStream in = new FileInputStream(dir + "/cis.properties")) {
			load(in);
		} catch (FileNotFoundException e) {
			logger.error("Properties file not found.", e);
		} catch (IOException e) {
			logger.error("Error while acessing properties file.", e);
		}
	}
	
	/**
	 * @return CIS SERVER HOST property from input file.
	 */
	public String getCisServerHost(){
		
		String cisServerHost = this.getProperty("cis.server.host");

		// The default applies only when the key is absent. An empty value is returned as is.
		cisServerHost = (cisServerHost != null)? cisServerHost : DEFAULT_CIS_SERVER_HOST;
		
		return cisServerHost;
	}

	/**
	 * @return CIS SERVER PORT property from input file.
	 */
	public int getCisServerPort(){
		
		String temp = this.getProperty("cis.server.port");
		
		// A present but non-numeric value, including one with trailing spaces, throws
		// NumberFormatException. It does not fall back to the default.
		int cisServerPort = (temp != null)? Integer.parseInt(temp) : DEFAULT_CIS_SERVER_PORT;
		
		return cisServerPort;
	}
	
	/**
	 * @return CIS PUBLISHER PORT property from input file.
	 */
	public int getCisPublisherPort(){
		
		String temp = this.getProperty("cis.event_server.port");
		
		int cisPublisherPort = (temp != null)? Integer.parseInt(temp) : DEFAULT_CIS_PUBLISHER_PORT;
		
		return cisPublisherPort;
	}
	
	/**
	 * @return CIS MONITOR PORT property from input file.
	 */
	public int getCisMonitorPort(){
		
		String temp = this.getProperty("cis.monitor.port");
		
		int cisMonitorPort = (temp != null)? Integer.parseInt(temp) : DEFAULT_CIS_MONITOR_PORT;
		
		return cisMonitorPort;
	}

}
