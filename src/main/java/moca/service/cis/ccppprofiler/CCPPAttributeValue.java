package moca.service.cis.ccppprofiler;

/**
 * One attribute value of a device profile: an Integer, a Boolean or a String.
 */
public class CCPPAttributeValue {

    public Object value;

    public CCPPAttributeValue(Object value) {
        this.value = value;
    }
}
