package moca.service.cis.ccppprofiler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * Reads the static profile of a device from the classpath resource ccpp/VENDOR.MODEL.properties
 * (keys such as "HardwarePlatform.DeviceType").
 */
public class StaticContext {

    static Category cat = Category.getInstance(StaticContext.class.getName());

    /**
     * Returns the profile as a Map from attribute name to CCPPAttributeValue. A whole number
     * becomes an Integer, Yes or No a Boolean, anything else stays a String. A device with no
     * profile gives an empty map.
     */
    public Map getDeviceProfile(String vendor, String model) {
        Map profile = new HashMap();
        InputStream in = StaticContext.class.getResourceAsStream("/ccpp/" + vendor + "." + model + ".properties");
        if (in == null) {
            cat.warn("No device profile for " + vendor + "." + model);
            return profile;
        }
        Properties properties = new Properties();
        try {
            properties.load(in);
            in.close();
        } catch (IOException e) {
            cat.warn("Error reading the device profile of " + vendor + "." + model, e);
        }
        for (Enumeration names = properties.propertyNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            profile.put(name, new CCPPAttributeValue(toValue(properties.getProperty(name).trim())));
        }
        return profile;
    }

    private static Object toValue(String text) {
        if (text.equalsIgnoreCase("Yes") || text.equalsIgnoreCase("No"))
            return new Boolean(text.equalsIgnoreCase("Yes"));
        try {
            return new Integer(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
