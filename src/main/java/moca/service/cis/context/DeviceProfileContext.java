/*
 * Holds the dotted tag names for a device's hardware profile. These names are the keys used to
 * read profile values from a device's context, and each one starts with the "DeviceProfile"
 * prefix. EventDispatcherThread looks up the DeviceType, ScreenSizeWidth, ScreenSizeHeight,
 * ColorCapable and BitsPerPixel tags, then publishes each value under an event property whose
 * literal name is the same string.
 */
package moca.service.cis.context;

/**
 * <p>Title:DeviceProfileContext</p>
 * <p>Description: This class represents the Context Record associated with the DeviceProfile.
 * This code is used to extract values from the DeviceContext Objects that contain resources of
 * ContextType DeviceProfile</p>
 */

public class DeviceProfileContext {
  /** Tag Names for parsing Context Information **/
  public final static String TAG_DeviceProfile_Prefix="DeviceProfile";
  /**
   * The full dotted path is the lookup key itself, with the prefix included; it is not split on
   * the dots. Renaming a constant changes what EventDispatcherThread looks up, but not the
   * property name it publishes, because that name is written there as a literal.
   */
  public final static String TAG_DeviceProfile_HardwarePlatform_DeviceType="DeviceProfile.HardwarePlatform.DeviceType";
  /**
   * EventDispatcherThread reads the width and height tags only as Integer; any other stored type
   * comes out as 0.
   */
  public final static String TAG_DeviceProfile_HardwarePlatform_ScreenSizeWidth="DeviceProfile.HardwarePlatform.ScreenSizeWidth";
  public final static String TAG_DeviceProfile_HardwarePlatform_ScreenSizeHeight="DeviceProfile.HardwarePlatform.ScreenSizeHeight";
  /**
   * Read as a Boolean by EventDispatcherThread; a missing value or one of another type comes out
   * as false.
   */
  public final static String TAG_DeviceProfile_HardwarePlatform_ColorCapable="DeviceProfile.HardwarePlatform.ColorCapable";
  public final static String TAG_DeviceProfile_HardwarePlatform_BitsPerPixel="DeviceProfile.HardwarePlatform.BitsPerPixel";
  public final static String TAG_DeviceProfile_HardwarePlatform_Model="DeviceProfile.HardwarePlatform.Model";
  public final static String TAG_DeviceProfile_HardwarePlatform_Vendor="DeviceProfile.HardwarePlatform.Vendor";
  public final static String TAG_DeviceProfile_HardwarePlatform_MemoryType="DeviceProfile.HardwarePlatform.MemoryType";
  public final static String TAG_DeviceProfile_HardwarePlatform_MemorySize="DeviceProfile.HardwarePlatform.MemorySize";
  public final static String TAG_DeviceProfile_HardwarePlatform_EnergySource="DeviceProfile.HardwarePlatform.EnergySource";
  public final static String TAG_DeviceProfile_HardwarePlatform_InputCharSet="DeviceProfile.HardwarePlatform.InputCharSet";
  public final static String TAG_DeviceProfile_HardwarePlatform_CpuModel="DeviceProfile.HardwarePlatform.CpuModel";
  public final static String TAG_DeviceProfile_HardwarePlatform_ImageCapable="DeviceProfile.HardwarePlatform.ImageCapable";
  public final static String TAG_DeviceProfile_HardwarePlatform_ScreenSizeWidthChar="DeviceProfile.HardwarePlatform.ScreenSizeWidthChar";
  public final static String TAG_DeviceProfile_HardwarePlatform_ScreenSizeHeightChar="DeviceProfile.HardwarePlatform.ScreenSizeHeightChar";
  public final static String TAG_DeviceProfile_HardwarePlatform_SoundOutputCapable="DeviceProfile.HardwarePlatform.SoundOutputCapable";
  public final static String TAG_DeviceProfile_HardwarePlatform_VoiceInputCapable="DeviceProfile.HardwarePlatform.VoiceInputCapable";
}
