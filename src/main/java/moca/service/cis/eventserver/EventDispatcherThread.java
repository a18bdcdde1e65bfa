/*
 * Publishes one device's context to an ECIServer when run on a thread. run first sets the context
 * to a fresh, on-line state in place. It then flattens the context into EventProperties: short
 * names, "Device." dotted names, and "DeviceProfile." values found by tag. The same properties and
 * context go out twice, first under the device's own subject and then under "AllDevices". The
 * DeviceContext passed in is changed by run, so the object the creator holds also changes.
 */
package moca.service.cis.eventserver;

import moca.protocol.eci.server.ECIServer;
import moca.service.cis.context.ContextInformation;
import moca.service.cis.context.DeviceProfileContext;
import moca.service.cis.util.DeviceContext;
import moca.util.eci.EventProperties;

import org.apache.log4j.Category;

/**
 * <p>Title: EventDispatcherThread</p>
 * <p>Description: This class represents a thread that publishes Context Information to the EventServer</p>
 */

public class EventDispatcherThread implements Runnable {
    /**
     * Used both to publish and to count the subscribers of a subject for the info log.
     */
    private ECIServer eventServer;
    /**
     * Shared with whoever built this task and changed by run; if it is null, run returns without
     * publishing anything.
     */
    private DeviceContext data;
    
    /**
     * At info level, each publish also logs its delay and the number of subscribers.
     */
    static Category cat = Category.getInstance(EventDispatcherThread.class.getName());

    public EventDispatcherThread(ECIServer publisher, DeviceContext data) {
        this.eventServer = publisher;
        this.data = data;
    }

    /**
     * Most device values are set twice, under a short name and under a dotted path, so a
     * subscriber filter can use either form. For example, "CPU" and
     * "Device.LocalResources.CpuUsage" both carry getCpuUsage().
     */
    private static EventProperties buildObjectEventProperty(DeviceContext
            deviceContext) {
        EventProperties properties = new EventProperties();

        properties.setIntProperty("CPU", deviceContext.getCpuUsage());
        properties.setIntProperty("EnergyLevel", deviceContext.getEnergyLevel());
        properties.setIntProperty("AdvertisementPeriodicity",
                                  deviceContext.getAdvertisementPeriodicity());

        properties.setStringProperty("APMacAddress",
                                     deviceContext.getCurrentAPMacAddress());

        properties.setLongProperty("FreeMemory", deviceContext.getFreeMemory());
        properties.setLongProperty("DeltaT", deviceContext.getDeltaT());

        // run calls setOnLine(true) before this method, and this is the property that the
        // CisSubscriber filter "OnLine = True" tests.
        properties.setBooleanProperty("OnLine", deviceContext.isOnLine());
        properties.setBooleanProperty("IPChange", deviceContext.isIpChange());
        properties.setBooleanProperty("APChange", deviceContext.isApChange());
        properties.setBooleanProperty("Roaming", deviceContext.isApChange());

        properties.setIntProperty("Device.LocalResources.CpuUsage", deviceContext.getCpuUsage());
        properties.setIntProperty("Device.LocalResources.EnergyLevel",
                                  deviceContext.getEnergyLevel());
        properties.setIntProperty("Device.OperationParameters.Periodicity",
                                  deviceContext.getAdvertisementPeriodicity());

        properties.setStringProperty("Device.Connectivity.CurrentApMacAddr",
                                     deviceContext.getCurrentAPMacAddress());
        properties.setLongProperty("Device.LocalResources.FreeMemory",
                                   deviceContext.getFreeMemory());
        properties.setLongProperty("Device.OperationParameters.DeltaT",
                                   deviceContext.getDeltaT());
        properties.setBooleanProperty("Device.Connectivity.OnLine",
                                      deviceContext.isOnLine());
        properties.setBooleanProperty("Device.Connectivity.IpChange",
                                      deviceContext.isIpChange());
        properties.setBooleanProperty("Device.Connectivity.ApChange",
                                      deviceContext.isApChange());
        properties.setBooleanProperty("Device.Connectivity.Roaming",
                                      deviceContext.isApChange());

        // The profile getters fall back to null, 0 or false when a tag is missing or holds another
        // type, so these keys are set even for a device with no profile.
        properties.setStringProperty("DeviceProfile.HardwarePlatform.DeviceType",
            getStringProperty(deviceContext,
                              DeviceProfileContext.
                              TAG_DeviceProfile_HardwarePlatform_DeviceType));
        properties.setIntProperty("DeviceProfile.HardwarePlatform.ScreenSizeWidth",
            getIntProperty(deviceContext,
                           DeviceProfileContext.
                           TAG_DeviceProfile_HardwarePlatform_ScreenSizeWidth));
        properties.setIntProperty("DeviceProfile.HardwarePlatform.ScreenSizeHeight",
            getIntProperty(deviceContext,
                           DeviceProfileContext.
                           TAG_DeviceProfile_HardwarePlatform_ScreenSizeHeight));
        properties.setBooleanProperty("DeviceProfile.HardwarePlatform.ColorCapable",
            getBooleanProperty(deviceContext,
                               DeviceProfileContext.
                               TAG_DeviceProfile_HardwarePlatform_ColorCapable));
        properties.setIntProperty("DeviceProfile.HardwarePlatform.BitsPerPixel",
                                  getIntProperty(deviceContext,
            DeviceProfileContext.TAG_DeviceProfile_HardwarePlatform_BitsPerPixel));

        return properties;
    }

    // From this point on, the code is used to extract values from the
    // DeviceContext Objects that contain resources of ContextType DeviceProfile

    /**
     * The profile values are kept in the "DeviceProfile" context of the device, where there is one.
     */
    private static Object getProfileAttribute(DeviceContext dvc, String tagName) {
        // If the "DeviceProfile" attribute is a ContextInformation, the full dotted tag is read
        // from its attribute map. Otherwise, whether the attribute is absent or of another type,
        // the tag is read straight from the device context.
        Object profile = dvc.getContextAttribute(DeviceProfileContext.TAG_DeviceProfile_Prefix);
        if (profile instanceof ContextInformation)
            return ((ContextInformation) profile).getAttribute(tagName);
        return dvc.getContextAttribute(tagName);
    }

    private static final String getStringProperty(DeviceContext dvc,
                                                  String tagName) {
        // A value of any type other than String makes the cast fail and gives null; for example,
        // an Integer stored under DeviceType yields null.
        Object attribute = getProfileAttribute(dvc, tagName);
        try {
            if (attribute == null) {
                return null;
            }
            return (String) attribute;
        }
        catch (ClassCastException e) {
            return null;
        }
    }

    private static final int getIntProperty(DeviceContext dvc, String tagName) {
        Object attribute = getProfileAttribute(dvc, tagName);
        try {
            if (attribute == null) {
                return 0;
            }
            // Only an exact Integer passes the cast. For example, 320 stored as an Integer gives
            // 320, but the String "320" or a Long gives 0, because the value is cast and never
            // parsed.
            return ( (Integer) attribute).intValue();
        }
        catch (ClassCastException e) {
            return 0;
        }
    }

    private static final boolean getBooleanProperty(DeviceContext dvc,
            String tagName) {
        Object attribute = getProfileAttribute(dvc, tagName);
        try {
            if (attribute == null) {
                return false;
            }
            return ( (Boolean) attribute).booleanValue();
        }
        catch (ClassCastException e) {
            return false;
        }
    }

    // End of DeviceProfile code

    private void publishContextData(String subject, DeviceContext context,
                                    EventProperties eventProperties) {
        // Publishes to the device's own subject first. The delay logged below is measured after
        // this call returns, so it includes the time spent publishing.
        eventServer.publish(subject, eventProperties, context);
        System.out.println("[EventServer] Publishing " + subject + "(" + (eventProperties.getBooleanProperty("OnLine")) +
                           ")");
        if (cat.isInfoEnabled()) {
            long delayTime = System.currentTimeMillis() - context.
                    getTimestamp();
            // This counts the subscribers of the device's own subject only, not those of
            // "AllDevices".
            int subscriberNumber = eventServer.getSubscriberRegistersNumber(
                    subject);
            cat.info("Subject: " + subject + ", Delay Time: " + delayTime +
                     " ms" + " Number of subscribers: " + subscriberNumber);
        }
         // Sends the same properties and context object a second time, so subscribers of
         // "AllDevices" receive every device's event.
         eventServer.publish("AllDevices", eventProperties, context);
    }

    public void run() {

        DeviceContext deviceContext = null;
        EventProperties eventProperties = null;
        String subject = null;

        // Obtain data context
        deviceContext = this.data;

        // Nothing to publish without context data
        if (deviceContext == null)
            return;

        // Set additional context values

        this.setOtherContextParameters(deviceContext);

        // Built after setOtherContextParameters, so the published DeltaT, OnLine and related
        // values reflect the reset that was just applied.
        eventProperties = buildObjectEventProperty(deviceContext);
        subject = deviceContext.getSubject();

        System.out.println("Publishing " + subject + ":" + deviceContext);

        // Publish the real context
        publishContextData(subject, deviceContext, eventProperties);

    }

    /**
     * Changes the shared context in place: DeltaT becomes 0, OnLine becomes true and the WLAN
     * connectivity level becomes 0. It has to run before buildObjectEventProperty reads these
     * values.
     */
    private void setOtherContextParameters(DeviceContext deviceContext) {
        deviceContext.setDeltaT(0L);
        deviceContext.setOnLine(true);
        deviceContext.setWlanConnectivityLevel(0);
    }
}
