package com.lanbelor.hl7.charset;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the character set names of HL7 table 0211 (MSH-18) to Java charset names.
 */
public class CharsetMapper {

  private static final Map<String, String> HL7_TO_JAVA = new HashMap<String, String>();

  static {
    HL7_TO_JAVA.put("ASCII", "US-ASCII");
    HL7_TO_JAVA.put("ISO IR6", "US-ASCII");
    for (int i = 1; i <= 9; i++) {
      HL7_TO_JAVA.put("8859/" + i, "ISO-8859-" + i);
    }
    HL7_TO_JAVA.put("8859/15", "ISO-8859-15");
    HL7_TO_JAVA.put("ISO IR14", "JIS_X0201");
    HL7_TO_JAVA.put("ISO IR13", "JIS_X0201");
    HL7_TO_JAVA.put("ISO IR87", "x-JIS0208");
    HL7_TO_JAVA.put("ISO IR159", "JIS_X0212-1990");
    HL7_TO_JAVA.put("GB 18030-2000", "GB18030");
    HL7_TO_JAVA.put("KS X 1001", "EUC-KR");
    HL7_TO_JAVA.put("BIG-5", "Big5");
    HL7_TO_JAVA.put("UNICODE", "UTF-16");
    HL7_TO_JAVA.put("UNICODE UTF-16", "UTF-16");
    HL7_TO_JAVA.put("UNICODE UTF-8", "UTF-8");
    HL7_TO_JAVA.put("UNICODE UTF-32", "UTF-32");
  }

  /**
   * @param hl7CharsetName a name from HL7 table 0211, e.g. 8859/1
   * @return the Java charset name, or null when the name is not in the table
   */
  public static String hl72java(String hl7CharsetName) {
    return HL7_TO_JAVA.get(hl7CharsetName);
  }
}
