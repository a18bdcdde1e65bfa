package moca.service.cis.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import moca.service.cis.util.DeviceContext;

/**
 * <p>Title: ContextInformation</p>
 * <p>Description: This class represent an entity context stored on the CIS.
 * ContextInformation is composed by three fields basic fields:
 * <ul>
 *		<li>Type Name (e.g., "Device", "Printing")</li>
 *		<li>Reference Name (e.g., "D105", "CM23")</li>
 *		<li>Target Name</li>
 * </ul>
 * ContextInformation maintains all attributes that belongs to the context information.
 * In a plain XML context information is described as:
 * <Device:LivingColor:Curitiba>
 *			<ipAddress>203.0.113.1</ipAddress>
 *			<activity>turnLightOn</activity>
 * </Device: LivingColor: Curitiba>
 */
public class ContextInformation implements Serializable {

    // key=Context attribute name, value = Context attribute value
    private HashMap contextAttributes = new HashMap();

    // Context type name
    private String contextTypeName;

    // Context target object name
    private String target;

    // The serialized form stays the one that the clients of the CIS read.
    private static final long serialVersionUID = 2183903090556283649L;

    /**
     * ContextInformation constructor
     * @param referenceName Reference name of the context information (object identifier)
     * @param target String representing the target device or the user
     *	(e.g., "ipAddress=203.0.113.1")
     */
    public ContextInformation(String referenceName, String target) {
        // The reference name is kept in contextTypeName. getReferenceName, getContextTypeName and
        // isContextType all read this single field.
        this.contextTypeName = referenceName;
        this.target = target;
    }

    /**
     * Returns the hierarchy domain
     * @return null
     */
    public String getDomain() {
        return null;
    }

    /**
     * Set the value of a relative context information attribute
     * @param attributeName Name of the attribute
     * @param attributeValue Value of the Attribute as an Object
     */
    public void setAttribute(String attributeName, Object attributeValue) {
        contextAttributes.put(attributeName, attributeValue);
    }

    /**
     * Set the value of a Bag attribute (collection of attributes)
     * @param attributeName Name of the attribute
     * @param attributes The bag with all attributes values
     */
    public void setAttributeBag(String attributeName, java.util.List attributes) {
        contextAttributes.put(attributeName, attributes);
    }

    /**
     * Set the value of an attribute that is a list of context information elements
     * @param attributeName Name of the attribute
     * @param attributes The list of ContextInformation
     */
    public void setAttributeList(String attributeName, ContextInformationList attributes) {
        contextAttributes.put(attributeName, attributes);
    }

    /**
     * Insert a new item in an attribute that is a list of ContextInformation
     * @param attributeListName Name of the list attribute
     * @param newListItem New ContextInformation to be add into the list
     */
    public void insertAttributeList(String attributeListName, ContextInformation newListItem) {
        // An absent key gets a new one-item list. An existing key whose value is not a
        // ContextInformationList is left unchanged, and the new item is dropped.
        Object objectList = contextAttributes.get(attributeListName);
        if (objectList != null) {
            if (objectList instanceof ContextInformationList) {
                ( (ContextInformationList) objectList).add(newListItem);
            }
        }
        else {
            ContextInformationList newList = new ContextInformationList();
            newList.add(newListItem);
            contextAttributes.put(attributeListName, newList);
        }

    }

    /**
     * Return the value of the attribute with name
     * @param attributeName The name of the attribute searched (e.g., "ipAddress")
     * @return The value of the attribute (as an object) or null if it has not been defined
     */
    public Object getAttribute(String attributeName) {
        Object attributeValue = contextAttributes.get(attributeName);

        return attributeValue;
    }

    /**
     * Return the type of the attribute identified by attributeName
     * @param attributeName The name of the attribute
     * @return The type of the attribute or null if no attribute is found
     */
    public Class getAttributeType(String attributeName) {
        Object obj = contextAttributes.get(attributeName);

        if (obj == null) {
            return null;
        }
        // ContextInformationList is tested before Collection, so a ContextInformationList reports
        // its own class rather than Collection.
        if (obj instanceof ContextInformationList) {
            return ContextInformationList.class;
        }
        if (obj instanceof java.util.Collection) {
            return java.util.Collection.class;
        }
        // Any other value reports its runtime class. For example, a value set as Integer returns
        // Integer.class.
        return obj.getClass();
    }

    /**
     * Returns the reference name of the context (e.g., "D105")
     * @return The String identifying
     */
    public String getReferenceName() {
        return contextTypeName;
    }

    /**
     * Returns true if this ContextInformation is of the given contextNameReference
     * @param contextNameReference Name of the context type
     * @return true if this ContextInformation is of the given contextNameReference
     */
    public boolean isContextType(String contextNameReference) {
        // Throws NullPointerException if the object was built with a null referenceName.
        return contextTypeName.equals(contextNameReference);
    }

    /**
     * Returns the target name (e.g., "ipAddress=203.0.113.1")
     * @return The target name
     */
    public String getTarget() {
        return target;
    }

    /**
     * Set the target value
     * @param target The target value (e.g., "ipAddress=203.0.113.1")
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /*
     * Get the set of all attributes as Map.Entry name/value pairs
     */
    public java.util.Set getAttributeNames() {
        // Returns the map's live entry set, so removing entries through it removes attributes from
        // this object.
        return contextAttributes.entrySet();
    }

    /**
     * Get the set of all attributes
     * @return Return a set containing all attributes, given as Map.Entry pairs
     * 	"name=value".
     */
    public Set getFullAttributeNames() {
        return getAttributeNames();
    }

    /**
     * Get the context type
     * @return The context type
     */
    public String getContextTypeName() {
        return this.contextTypeName;
    }

    /**
     * Return a text representation of the structure of a context object
     * @return A textual representation of the structure of our context record
     */
    public String getContextStructure() {
        StringBuffer contextStructure = new StringBuffer();
        Set attributeNames = contextAttributes.keySet();
        Object attribute;

        Iterator it = attributeNames.iterator();

        contextStructure.append(contextTypeName + " = {\n");

        while (it.hasNext()) {
            // Keys come in HashMap order, so the lines are not sorted. A value stored as null
            // makes attribute.toString() throw NullPointerException.
            attribute = getAttribute( (String) it.next());

            contextStructure.append("   ");

            contextStructure.append(attribute.toString());
            contextStructure.append("\n");
        }

        contextStructure.append("}\n");
        return contextStructure.toString();
    }

    /**
     * Return true if the attributeName represents an aggregated attribute (an attribute composed by other
     * attributes). If false, the attribute is primitive (e.g., String, Int etc) or it can not be found.
    */
    public boolean isAggregatedAttribute(String attributeName) {
        Object objAttribute = contextAttributes.get(attributeName);

        // instanceof is false for null, so a missing attribute counts as not aggregated.
        return ( (objAttribute instanceof DeviceContext) ||
                (objAttribute instanceof java.util.List) ||
                (objAttribute instanceof ContextInformationList));
    }

    public String toString() {
        StringBuffer stringRepres = new StringBuffer();

        stringRepres.append("[");

        Set keySet = contextAttributes.keySet();
        Iterator keyIt = keySet.iterator();

        while (keyIt.hasNext()) {
            java.lang.String keyName = (String) keyIt.next();
            Object entry = contextAttributes.get(keyName);

            stringRepres.append(keyName + "=");

            // Output format: a plain value v under key k gives "k=v#". A list of a and b under key
            // l gives "l=[a#b#]". Everything is wrapped in outer brackets, e.g. "[k=v#l=[a#b#]]".
            if (isAggregatedAttribute(keyName)) { // use isAggregatedAttribute in order to determine if this entry is
                // Aggregated or not
                stringRepres.append("[");
                if (entry instanceof ContextInformationList) {
                    ContextInformationList ctxList = (ContextInformationList)
                            entry;
                    for (int i = 0; i < ctxList.size(); i++) {
                        stringRepres.append(ctxList.get(i) + "#");
                    }

                }
                else if (entry instanceof java.util.List) {
                    java.util.Iterator itList = ( (java.util.List) entry).
                            iterator();
                    while (itList.hasNext()) {
                        stringRepres.append(itList.next() + "#");
                    }
                }
                else {
                    // Only DeviceContext can reach here, because isAggregatedAttribute admits just
                    // the three types tested above.
                    stringRepres.append( ( (DeviceContext) entry).toString());
                }
                stringRepres.append("]");
            }
            else {
                stringRepres.append(entry + "#");
            }
        }

        stringRepres.append("]");

        return stringRepres.toString();
    }
}
