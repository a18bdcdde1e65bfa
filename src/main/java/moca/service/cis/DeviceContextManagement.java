/*
 * Turns the flat context strings sent by a monitor into a DeviceContext, attaches a cached device
 * profile, and keeps contexts per device key in a static table behind a single instance.
 * parseMonitorData drives the work: parseContextAttribute strips '#' padding, splits off one
 * "name=value" pair at a time and recurses on the rest, and searchForClosingBracket delimits
 * bracketed values. The deviceContextDataMapping overloads decide which names are kept and convert
 * their values to Integer, Long, Boolean or String. The profile step reads vendor and model back
 * from the parsed context, fetches the profile map from StaticContext, caches it per vendor.model
 * pair and copies it in through deviceProfileContextDataMapping. devicesHT is shared by all
 * callers and is written only through updateDevicesHT.
 */
package moca.service.cis;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import moca.service.cis.ccppprofiler.CCPPAttributeValue;
import moca.service.cis.ccppprofiler.StaticContext;
import moca.service.cis.context.ContextInformation;
import moca.service.cis.context.ContextInformationList;
import moca.service.cis.context.ContextPlainParsingException;
import moca.service.cis.util.DeviceContext;

import org.apache.log4j.Category;

/*
 Keeps the contexts of the known devices and parses the flat context strings
 ("name=value#name=[...]") received from the monitor.
*/


public class DeviceContextManagement {

    /**
     * Used by isLeafReferenceName: a leaf must follow this character to match the end of a full
     * reference.
     */
    public static final String TAG_Separator = ".";
    /**
     * parseMonitorData logs a failed parse here as a warning, together with the raw monitor data.
     */
    static Category cat = Category.getInstance(DeviceContextManagement.class.getName());

    //private - singleton, use getInstance()
    private DeviceContextManagement() {
        // Assigns the static table from the constructor. This works only because devicesHT is
        // declared above dvcContextMgt, so its null initializer runs before the instance is built
        // instead of wiping the table afterwards.
        devicesHT = new Hashtable(250);
        // Cache of device profile maps keyed by vendor + "." + model, filled lazily by
        // parseMonitorData.
        deviceProfiles = new Hashtable(5);
    }

    /**
     * Returns the instance built during class initialization, so it is never null once the class
     * is loaded.
     */
    protected static DeviceContextManagement getInstance() {
        return dvcContextMgt;
    }

    //UPDATE, RETURNS THE PREVIOUS CONTEXT STORED FOR THE KEY (OR NULL)
    protected DeviceContext updateDevicesHT(String key, DeviceContext dvcContext){

        // A null key or context stores nothing and returns null, the same result as a first
        // insert, so the return value cannot tell the two apart.
        if (key == null  ||  dvcContext == null )
            return null;    //illegal situation

        //Update the devices info table
        DeviceContext oldDvcData = (DeviceContext)devicesHT.put(key, dvcContext);

        return oldDvcData;
    }

    protected Enumeration getKeys(){
       return devicesHT.keys();
    }

    /**
     * Static, so it reads the shared table without getInstance. A null key and an unknown key both
     * give null.
     */
    public static DeviceContext getDeviceContextFromHashTable(String key) {
        DeviceContext dvc = null;
        if (key != null) {
            dvc =  (DeviceContext)devicesHT.get(key);
        }
        if ( dvc == null)
            return null;
        else
            return dvc;
    }

    /**
     * Strips every leading and trailing '#' but keeps inner ones: "##a=1#b=2#" becomes "a=1#b=2".
     * The second loop stops at posBegin, so "###" ends with posBegin 3 and posEnd 2 and yields "",
     * and "" comes back unchanged.
     */
    final private static String removesNullTerminals (String originalString)
    {
        String cleanedString = originalString;
        int posBegin, posEnd;
        char terminalChar = '#';
        
        for (posBegin=0; posBegin<cleanedString.length(); posBegin++)
        {
            if ( cleanedString.charAt(posBegin) != terminalChar )
            {
                break;
            }
        }
        for (posEnd=cleanedString.length()-1; posEnd>posBegin; posEnd--)
        {
            if ( cleanedString.charAt(posEnd) != terminalChar )
            {
                break;
            }
        }
        // A substring is built only when something was actually stripped.
        if (posEnd<cleanedString.length()-1 || posBegin>0)
        {
            cleanedString = cleanedString.substring(posBegin,posEnd+1);
        }
        
        return cleanedString;
    }
    
    /** Parses a "flat" String used to represent a Context in String.
     */
    
    public final static void parseContextAttribute (ContextInformation ctx, String contextString)
      throws ContextPlainParsingException
    {
        // Padding is stripped again at each recursion level, so "a=1##b=2" recurses on "#b=2" and
        // still reads b.
        contextString = removesNullTerminals (contextString);
        
        // A piece without '=' is a parsing error; "name=" at the end gives the empty value.
        // A null string fails with NullPointerException.
        int refIndex = contextString.indexOf("=");
        if (refIndex < 0)
            throw new ContextPlainParsingException ("Device", "No '=' in " + contextString);
        // The name is everything before the first '=', so a name never contains '=', while a value
        // may.
        String attribName = contextString.substring(0, refIndex);
        String attribValue = "null";
        
        // The character right after '=' decides the shape: '[' starts a bracketed value, and
        // anything else starts a simple value that ends at the next '#'.
        if (!contextString.startsWith("[", refIndex+1)) {
          int attribBlockEnd = contextString.indexOf('#', refIndex);
          // With no later '#', the whole remainder is the value, as in "CpuUsage=42".
          if (attribBlockEnd<0 || attribBlockEnd==contextString.length()-1){
            // simple attribute, last of the block
            attribValue = contextString.substring(refIndex+1);
            deviceContextDataMapping (ctx, attribName, attribValue);
            return;
          }
          else {
            // simple attribute followed by more attributes
            attribValue = contextString.substring(refIndex+1, attribBlockEnd);
            deviceContextDataMapping (ctx, attribName, attribValue);
            // Recursion handles the remaining pairs one by one: "a=1#b=2" maps a with "1" and then
            // parses "b=2".
            parseContextAttribute (ctx, contextString.substring(attribBlockEnd+1));
            return;
          }  
        }
        else {
          // Skips "=[", so the value starts just after the opening bracket.
          int endAttrib = refIndex+2;
          // The value ends at the matching ']' or, if there is none, at the end of the string.
          // Nothing after that bracket is parsed, so a bracketed attribute has to be the last pair
          // of its string: "a=[x#y]#b=1" yields the list [x, y] and drops b.
          int nextClosingCheck = searchForClosingBracket (contextString, refIndex+2);
          String stringAggregated = contextString.substring(endAttrib, nextClosingCheck);
          // Empty brackets leave an empty string here, which becomes an empty list of strings.
          stringAggregated = removesNullTerminals (stringAggregated);
          
          // A value that itself starts with '[' is a list of bracketed entities.
          if (stringAggregated.startsWith("[")) {
            ContextInformationList ctxList = new ContextInformationList();
            // contextAttribute is a list of entities (ContextInformationList)
              
              int beginAggregated = 1; // removes the first char ("[")
              // For "[a1=0#b1=4][a1=3#b1=5]" (length 22), the search from 1 returns 10 and
              // "a1=0#b1=4" is parsed. The search from 12 returns 21, and the search from 23
              // returns 23, which ends the loop.
              int endAggregated = searchForClosingBracket (stringAggregated, beginAggregated);
              
              // The test is <= because searchForClosingBracket returns the length for an unclosed
              // last entity, which must still be parsed. The next search then starts past the end
              // and returns its own start, ending the loop.
              while (endAggregated <= stringAggregated.length())
              {
              // each entity becomes a new ContextInformation
                  ContextInformation newCtx = new ContextInformation (attribName, null);
                  parseContextAttribute (newCtx, stringAggregated.substring(beginAggregated, endAggregated));
                  ctxList.add (newCtx);
                  
                  beginAggregated = endAggregated + 2; // jump the entity separator "]["
                  endAggregated = searchForClosingBracket (stringAggregated, beginAggregated);           

              }              
            // The list is kept only when the mapping matches the ApList leaf on a "Device"
            // context; otherwise it is silently discarded.
            deviceContextDataMapping (ctx, attribName, ctxList);
          }
          else if (stringAggregated.indexOf('=') != -1 && (stringAggregated.indexOf('#') == -1 || stringAggregated.indexOf('=') <= stringAggregated.indexOf('#')))
          {
              // contextAttribute is a composite entity (ContextInformation)
              ContextInformation newCtx = new ContextInformation (attribName, null);
              // This branch is taken when '=' appears and comes before any '#': "x=1#y=2" is an
              // entity, while "a#b=c" falls through to the string list [a, b=c]. The inner pairs
              // still go through deviceContextDataMapping against newCtx, but the entity itself is
              // stored under the raw attribName.
              parseContextAttribute (newCtx, stringAggregated);
              ctx.setAttribute (attribName, newCtx);

          }            
          else {
          // contextAttribute is a list of simple strings (ArrayList)
              
              ArrayList itemList = new ArrayList();
              // StringTokenizer skips empty tokens, so "x##y" gives [x, y].
              StringTokenizer tokenizer = new StringTokenizer(stringAggregated, "#");
              while (tokenizer.hasMoreTokens())
              {
                  itemList.add( tokenizer.nextToken() );
              }

              ctx.setAttribute (attribName, itemList);
           
          } 
        } 
    
    }

    /**
     * Returns the index of the ']' closing the current level, counting from start, which is
     * expected just after a '['. Only one pending '[' is remembered: each '[' sets the flag and
     * the next ']' clears it. With no match it returns str.length(), and a start at or past the
     * end comes back unchanged.
     */
    private final static int searchForClosingBracket (String str, int start)
    {
      // contextString.charAt(start), first char after the initial "["
      int end = start;
      int nextClosingCheck = end;
      boolean closingBracketNotFound = true;
      boolean ignoreNextClosingBracket = false;
      
      while (closingBracketNotFound && nextClosingCheck < str.length())
      {
        if ( str.charAt(nextClosingCheck) == ']' )
        {
          if ( ignoreNextClosingBracket ) {
            ignoreNextClosingBracket = false;
          }           
          else {
            closingBracketNotFound = false;
            return nextClosingCheck;
          }     
        }
        else if ( str.charAt(nextClosingCheck) == '[' )
        {
          ignoreNextClosingBracket = true;
        }
        nextClosingCheck++;
      }
     
      // no closing bracket found
      return nextClosingCheck;      
    }
        
    /**
     * A list value is kept only for the ApList leaf of a "Device" context and is stored under the
     * full reference; every other list is dropped.
     */
    public final static void deviceContextDataMapping(ContextInformation ctx, String attributeName,
        ContextInformationList attributeValue){

        if ( ctx.getContextTypeName().equals("Device") ){
            if ( isLeafReferenceName("Device.Connectivity.ApList", attributeName) ){
                ctx.setAttribute("Device.Connectivity.ApList", attributeValue);
            }
        }
        return;
    }
    
    /**
     * Maps one simple pair onto its full reference name and type, matching by leaf through
     * isLeafReferenceName; unknown names and context types are ignored. Branch order matters: a
     * bare "MacAddr" matches Device.Connectivity.MacAddr first, so the ApList entry is reached
     * only as "ApList.MacAddr".
     */
    public final static void deviceContextDataMapping(ContextInformation ctx, String attributeName,
        String attributeValue) throws ContextPlainParsingException
    {
        // Any failure, such as a NumberFormatException from new Integer("abc"), is rethrown as
        // ContextPlainParsingException with the original message, which parseMonitorData catches.
        try {
            
        if ( ctx.getContextTypeName().equals("Device") ){ 
            if ( isLeafReferenceName("Device.LocalResources.CpuUsage", attributeName) ){
                ctx.setAttribute ("Device.LocalResources.CpuUsage", new Integer(attributeValue));
            }
            else if ( isLeafReferenceName("Device.LocalResources.FreeMemory", attributeName) ){
                ctx.setAttribute("Device.LocalResources.FreeMemory", new Long(attributeValue));
            }
            else if ( isLeafReferenceName("Device.LocalResources.EnergyLevel", attributeName) ){
                ctx.setAttribute("Device.LocalResources.EnergyLevel", new Integer(attributeValue));
            }
            else if ( isLeafReferenceName("Device.OperationParameters.Periodicity", attributeName) ){
                ctx.setAttribute("Device.OperationParameters.Periodicity", new Integer(attributeValue));
            }
            else if ( isLeafReferenceName("Device.Connectivity.IpChange", attributeName) ){
                // Only the exact string "0" means false; "", "false" or "00" all give true.
                if (attributeValue.equals("0"))
                    ctx.setAttribute("Device.Connectivity.IpChange", new Boolean(false));
                else
                    ctx.setAttribute("Device.Connectivity.IpChange", new Boolean(true));
            }
            else if ( isLeafReferenceName("Device.Connectivity.ApChange", attributeName) ){
                if (attributeValue.equals("0"))
                    ctx.setAttribute("Device.Connectivity.ApChange", new Boolean(false));
                else
                    ctx.setAttribute("Device.Connectivity.ApChange", new Boolean(true));
            }
            else if ( isLeafReferenceName("Device.Connectivity.OnLine", attributeName) ){
                if (attributeValue.equals("0"))
                    ctx.setAttribute("Device.Connectivity.OnLine", new Boolean(false));
                else
                    ctx.setAttribute("Device.Connectivity.OnLine", new Boolean(true));
            }
            else if ( isLeafReferenceName("Device.OperationParameters.Timestamp", attributeName) ){
                ctx.setAttribute("Device.OperationParameters.Timestamp", new Long(attributeValue));
            }
            else if ( isLeafReferenceName("Device.OperationParameters.DeltaT", attributeName) ){
                // ignored
            }
            else if ( isLeafReferenceName("Device.WLanConnectivityLevel", attributeName) ){
                ctx.setAttribute("Device.WLanConnectivityLevel", new Integer(attributeValue));
            }
            else if ( isLeafReferenceName("Device.Connectivity.Roaming", attributeName) ){
                // ignored
            }
            else if ( isLeafReferenceName("Device.Connectivity.CurrentApMacAddr", attributeName) ){
                ctx.setAttribute("Device.Connectivity.CurrentApMacAddr", attributeValue);
            }
            else if ( isLeafReferenceName("Device.Connectivity.NetworkMask", attributeName) ){
                ctx.setAttribute("Device.Connectivity.NetworkMask", attributeValue);
            }
            else if ( isLeafReferenceName("Device.Connectivity.MacAddr", attributeName) ){
                ctx.setAttribute("Device.Connectivity.MacAddr", attributeValue);
            }
        
            // special case, flat list
        
            else if ( isLeafReferenceName("Device.Connectivity.ApList.MacAddr", attributeName) ){
                // Inside a "Device" context these ApList values stay Strings, whereas the "ApList"
                // branch turns Rssi into an Integer.
                ctx.setAttribute("Device.Connectivity.ApList.MacAddr", attributeValue);
            }
            else if ( isLeafReferenceName("Device.Connectivity.ApList.Rssi", attributeName) ){
                ctx.setAttribute("Device.Connectivity.ApList.Rssi", attributeValue);
            }
            else if ( isLeafReferenceName("Device.Connectivity.ApList.Ssid", attributeName) ){
                ctx.setAttribute("Device.Connectivity.ApList.Ssid", attributeValue);
            }
            else if ( isLeafReferenceName("DeviceProfile.HardwarePlatform.Model", attributeName) ){
                ctx.setAttribute("DeviceProfile.HardwarePlatform.Model", attributeValue);
            }
            else if ( isLeafReferenceName("DeviceProfile.HardwarePlatform.Vendor", attributeName) ){
                ctx.setAttribute("DeviceProfile.HardwarePlatform.Vendor", attributeValue);
            }
            
        }
        else if ( ctx.getContextTypeName().equals("ApList") ){
            if ( isLeafReferenceName("Device.Connectivity.ApList.MacAddr", attributeName) ){
                ctx.setAttribute("Device.Connectivity.ApList.MacAddr", attributeValue);
            }
            else if ( isLeafReferenceName("Device.Connectivity.ApList.Rssi", attributeName) ){
                ctx.setAttribute("Device.Connectivity.ApList.Rssi", new Integer(attributeValue));
            }
            else if ( isLeafReferenceName("Device.Connectivity.ApList.Ssid", attributeName) ){
                ctx.setAttribute("Device.Connectivity.ApList.Ssid", attributeValue);
            }
        }
        
        } catch (Throwable e) {
            throw new ContextPlainParsingException ("Device", e.getMessage ());
        }
        
    }


    
    /*  ** fields ** */

    private static Hashtable devicesHT = null;
    private static DeviceContextManagement dvcContextMgt = new DeviceContextManagement();
   
    /**
     * Created on first use in parseMonitorData and reused for later profile lookups.
     */
    private StaticContext ccPpProfiler;
    private java.util.Hashtable deviceProfiles;
    
    /**
     * Demonstrates searchForClosingBracket on a list of two entities. With '=' at 10 and brackets
     * at 11, 12, 22, 23, 33 and 34, starting at 12 skips the inner pair and prints 34, starting at
     * 13 prints 22, and starting at 24 prints 33.
     */
    public static void main (String[] args)
    {
        final String attribList="attribList=[[a1=0#b1=4][a1=3#b1=5]]";
        ContextInformation ctx = new ContextInformation ("Device", null);
        System.out.println (ctx);

        System.out.println ("End[11] = " + searchForClosingBracket (attribList, 12));
        System.out.println ("End[12] = " + searchForClosingBracket (attribList, 13));
        System.out.println ("End[23] = " + searchForClosingBracket (attribList, 24));
    }


     
    /**
     * Parses one monitor string into a new DeviceContext stamped with the current time and, when a
     * model was reported, adds a "DeviceProfile" attribute. dvc is reassigned only after parsing
     * succeeds, so a parse failure is logged and an empty DeviceContext is returned. Exceptions
     * other than ContextPlainParsingException propagate to the caller.
     */
    public final DeviceContext parseMonitorData(String monitorData){
        DeviceContext dvc = new DeviceContext();
        ContextInformation ctx = new ContextInformation("Device", null);
        try {
            parseContextAttribute (ctx, monitorData);
            dvc = new DeviceContext(ctx);
            dvc.setTimestamp (System.currentTimeMillis ());
            // add the device profile
            String vendor = (String)dvc.getContextAttribute("DeviceProfile.HardwarePlatform.Vendor");
            String model = (String)dvc.getContextAttribute("DeviceProfile.HardwarePlatform.Model");
            if (ccPpProfiler==null)
                ccPpProfiler = new StaticContext();
            if (model != null) {     
              // The cache key is vendor + "." + model, so a missing vendor gives a key such as
              // "null.X".
              Map mapAttr = (Map)deviceProfiles.get (vendor+"."+model);
              if (mapAttr == null)
              {
                  mapAttr = ccPpProfiler.getDeviceProfile (vendor, model);
                  deviceProfiles.put (vendor+"."+model, mapAttr);
              }
           
              if (mapAttr != null) {
                  ContextInformation deviceProfCtx = new ContextInformation ("DeviceProfile", null);
                  java.util.Set entries = mapAttr.entrySet();
                  Iterator it = entries.iterator();
                  while (it.hasNext())
                  {
                      java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
                      // Only the value field of each CCPPAttributeValue is copied.
                      DeviceContextManagement.deviceProfileContextDataMapping( deviceProfCtx, (String)entry.getKey(), ((CCPPAttributeValue)entry.getValue()).value );
                  }
                  // The whole profile is stored as one nested context under "DeviceProfile".
                  dvc.setAttribute ("DeviceProfile", deviceProfCtx);
              }
            }
        } catch (ContextPlainParsingException e){
            String msg = ("Error at the PARSE implemented on data received from the Monitor: " + monitorData);
            cat.warn (msg, e);
        }
       
       return dvc;
    }
    
    /**
     * Acts only on a "DeviceProfile" context with a non-null value. A name without the
     * "DeviceProfile." prefix gets it, so "HardwarePlatform.Model" is stored as
     * "DeviceProfile.HardwarePlatform.Model", and Set values are copied into an ArrayList in
     * iteration order.
     */
    public final static void deviceProfileContextDataMapping ( ContextInformation ctx, String attributeName, Object attributeValue)
    {
        if ( ctx.getContextTypeName().equals("DeviceProfile") ){
            if (attributeValue !=null) {
              if (!attributeName.startsWith( "DeviceProfile." ))
              {
                  attributeName = "DeviceProfile." + attributeName;
              }
              if (attributeValue instanceof Set) {
                  // convert to ArrayList
                  ArrayList items = new ArrayList();
                  Iterator itItems = ((Set) attributeValue).iterator();
                  while (itItems.hasNext())
                  {
                      items.add( itItems.next() );
                  }
                  ctx.setAttribute (attributeName, items); 
              }
              else
                  ctx.setAttribute (attributeName, attributeValue); 
            }
        }
    }
    
    
    
   /**
    * True when the leaf equals the full reference or is a whole trailing part after a '.':
    * "CpuUsage" and "LocalResources.CpuUsage" match "Device.LocalResources.CpuUsage", but "Usage"
    * does not.
    */
   private final static boolean isLeafReferenceName(String fullReference, String leafReference){
        return ( fullReference.equals(leafReference) || fullReference.endsWith(TAG_Separator+leafReference));
    }

}
