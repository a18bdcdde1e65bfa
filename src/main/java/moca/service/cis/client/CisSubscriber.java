package moca.service.cis.client;

import java.io.IOException;
import java.net.InetSocketAddress;

import moca.protocol.eci.client.ECIClient;
import moca.util.eci.Topic;

/**
 * <p>Title: CisSubscriber</p>
 * <p>Description: ECIClient whose subscriptions are filtered to on-line devices.</p>
 */
public class CisSubscriber extends ECIClient {
    /**
     * Constructor
     * @param protocol the number of protocol, see ECIClient for more details.
     * @param eventServerAddress InetSocketAddress of the CIS server (ECIServer)
     * @param localAddress InetSocketAddress of the Event Subscriber (this client)
     * @throws IOException
     */
    public CisSubscriber(Integer protocol, InetSocketAddress eventServerAddress, InetSocketAddress localAddress) throws
            IOException {
        super(protocol, eventServerAddress, localAddress);
    }

    /**
     * Constructor
     * @param eventServerAddress InetSocketAddress of the CIS server (ECIServer)
     * @param localAddress InetSocketAddress of the Event Subscriber (this client)
     * @param udpSocketBufferSize Size of the UDP socket buffer in bytes.
     * @throws IOException
     */
    public CisSubscriber(InetSocketAddress eventServerAddress, InetSocketAddress localAddress, int udpSocketBufferSize) throws
    IOException {
        super(eventServerAddress, localAddress, udpSocketBufferSize);
    }

    /**
     * Subscribe on-line devices of the specified context type.
     * @param subject Context Type name.
     * @return topic subscribed.
     */
    public Topic subscribe(String subject) {
        // The filter "OnLine = True" matches the boolean "OnLine" property that
        // EventDispatcherThread sets on every event it publishes. That property is always true
        // there, so this filter passes every event that carries it.
        return super.subscribe(subject, "OnLine = True");
    }

}
