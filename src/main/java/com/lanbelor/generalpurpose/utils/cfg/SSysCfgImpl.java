package com.lanbelor.generalpurpose.utils.cfg;

/**
 * The HL7 protocol settings. Each getter reads its system property on every call.
 */
public class SSysCfgImpl {

  private static SSysCfgImpl instance = new SSysCfgImpl();

  public static SSysCfgImpl instance() {
    return instance;
  }

  /** Java charset used when MSH-18 is empty. */
  public String getHL7Encoding() {
    return System.getProperty("com.lanbelor.hl7.encoding", "ISO-8859-1");
  }

  /** Second Java charset used beside getHL7Encoding() when MSH-18 is empty, or null. */
  public String getHL7AlternateEncoding() {
    return System.getProperty("com.lanbelor.hl7.alternateEncoding");
  }

  /** Handling scheme used when MSH-20 is empty (e.g. ISO 2022-1994), or null. */
  public String getAlternateCharacterSetHandlingScheme() {
    return System.getProperty("com.lanbelor.hl7.alternateCharacterSetHandlingScheme");
  }

  /** With the JP extension the MLLP start block (0x0B) is left out. */
  public boolean isJPExtensionEnabled() {
    return Boolean.getBoolean("com.lanbelor.hl7.jpExtension");
  }
}
