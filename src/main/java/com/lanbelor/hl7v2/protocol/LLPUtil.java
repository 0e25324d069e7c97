package com.lanbelor.hl7v2.protocol;

import ca.uhn.hl7v2.llp.LLPException;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.hl7.charset.CharsetMapper;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.DtoOutputListner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class LLPUtil {

  /**
   * Extract the first MSH segment that is found in the well formatted hl7 message,
   * without parsing the complete message.
   * <p>
   * @param data the raw bytes to be transformed.
   * @param log not used
   * @return the MSH Segfment
   * @throws LLPException Thrown when the MSH segment could not be found
   */
  public static String retrieveMSHFromHL7(byte[] data, DtoOutputListner log) throws LLPException {
    String rawdata;
    try {
      rawdata = new String(data, "US-ASCII");
    } catch (UnsupportedEncodingException e) {
      LLPException eb = new LLPException(e.getMessage(), e);
      eb.setStackTrace(e.getStackTrace());

      throw eb;
    }

    int locStartMSH = rawdata.indexOf("MSH");
    if (locStartMSH < 0) {
      throw new LLPException("Message not starting with MSH segment.");
    }

    int locEndMSH  = rawdata.indexOf('\r', locStartMSH + 1);
    if (locEndMSH < 0) {
      locEndMSH = rawdata.length();
    }

    return rawdata.substring(locStartMSH, locEndMSH);
  }

  /**
   * With the MSH segment at his disposal, retrieve the Java Character Set.
   * <p>
   * @param msh The string containing the MSH segment
   * @param log logging activities
   * @return the java Chaset to use (it could be a list)
   * @throws LLPException declared for callers
   */
  public static List<String> retrieveJavaChasetFromMSH(String msh, ArchiveLogMessage log) throws LLPException {
    String defaultJavaCharsetName = SSysCfgImpl.instance().getHL7Encoding();

    String fieldSep = String.valueOf(msh.charAt(3));
    String splitteddata[] = split(msh, fieldSep);

    if ((splitteddata.length > 19) && (splitteddata[19] != null)) {
      String mappedCharset = CharsetMapper.hl72java(splitteddata[19]);
      if(mappedCharset != null){
        return  Arrays.asList(new String[]{mappedCharset});
      }
    }
    List<String> charsets = new ArrayList<String>();
    if ((splitteddata.length > 17) && (splitteddata[17] != null) && (splitteddata[17].trim().length() > 0)) {
      String charsetValue = splitteddata[17];
      if(log != null){
        log.addFine("LLPUtil.retrieveJavaChasetFromHL7: Found a charset encoding in MSH-18:" + charsetValue);
      }
      String repetitionSign = String.valueOf(msh.charAt(5));
      String[] charsetRepetitions = split(charsetValue, repetitionSign);
      if ((charsetRepetitions[0] == null) || (charsetRepetitions[0].trim().length() == 0)) {
        charsets.add(defaultJavaCharsetName);
        for (int i = 1; i < charsetRepetitions.length; i++) {
          if ((charsetRepetitions[i] == null) || (charsetRepetitions[i].trim().length() <= 0)) {
            continue;
          }
          charsets.add(CharsetMapper.hl72java(charsetRepetitions[i].trim()));
        }
      } else {
        for (int i = 0; i < charsetRepetitions.length; i++) {
          if ((charsetRepetitions[i] == null) || (charsetRepetitions[i].trim().length() <= 0)) {
            continue;
          }
          charsets.add(CharsetMapper.hl72java(charsetRepetitions[i].trim()));
        }
      }
    }else{
      charsets.add(defaultJavaCharsetName);
      String alternateEncoding = SSysCfgImpl.instance().getHL7AlternateEncoding();
      if(alternateEncoding != null){
        charsets.add(alternateEncoding);
      }
      if(log != null){
        log.addFine("LLPUtil.retrieveJavaChasetFromHL7:MSH-18 is empty, no charset encoding found. Use default Java encoding:"+Arrays.toString(charsets.toArray()));
      }
    }

    return charsets;
  }

  /**
   * With the MSH segment at his disposal, retrieve the Alternate Character Set Handling Scheme
   * <p>
   * @param msh The string containing the MSH segment
   * @param log logging activities
   * @return the alternate Character Set Handling Scheme
   * @throws LLPException declared for callers
   */
  public static String retrieveAlternateCharacterSetHandlingSchemeFromMSH(String msh, ArchiveLogMessage log) throws LLPException {
    
    String ret = null;
    
    String fieldSep = String.valueOf(msh.charAt(3));
    String splitteddata[] = split(msh, fieldSep);
    
    if ((splitteddata.length > 19)
        && (splitteddata[19] != null) 
        && (splitteddata[19].trim().length() > 0)) {
    	if(log != null){
    	      log.addFine("LLPUtil.retrieveJavaChasetFromHL7: Found an Alternate Character Set Handling Scheme in MSH-18:" + splitteddata[19]);
    	}
    	ret = splitteddata[19];
    }else{
    	String defaultAlternateCharacterSetHandlingScheme = SSysCfgImpl.instance().getAlternateCharacterSetHandlingScheme();
    	if(log != null){
    		log.addFine("LLPUtil.retrieveAlternateCharacterSetHandlingSchemeFromMSH:MSH-20 is empty. Use default Alternate Character Set Handling Scheme:"+defaultAlternateCharacterSetHandlingScheme);
    	}
    	ret = defaultAlternateCharacterSetHandlingScheme;
    }
    return ret;
  }

  /**
   * Splits composite into tokens separated by the delimiter. The delimiter itself is not
   * returned as a token; empty fields are returned as null.
   */
  public static String[] split(String composite, String delim) {
    ArrayList components = new ArrayList();

    if (composite == null) {
      composite = "";
    }

    if (delim == null) {
      delim = "";
    }

    StringTokenizer tok = new StringTokenizer(composite, delim, true);
    boolean previousTokenWasDelim = true; // account for fields starting with blank

    while (tok.hasMoreTokens()) {
      String thisTok = tok.nextToken();

      if (thisTok.equals(delim)) {
        if (previousTokenWasDelim) {
          components.add(null);
        }

        previousTokenWasDelim = true;
      } else {
        components.add(thisTok);
        previousTokenWasDelim = false;
      }
    }

    String ret[] = new String[components.size()];

    for (int i = 0; i < components.size(); i++) {
      ret[i] = (String) components.get(i);
    }

    return ret;
  }
  
  /**
   * Dump the raw Message print unprintable character in hexadecimal 
   * 
   * @param bytes
   * @return the string format o fthe message
   */
  public static String printRawHL7Message(byte[] bytes){
    String ret = null;
    if(bytes != null){
      StringBuilder sb = new StringBuilder();
      for (byte c : bytes) {
        if ((c > 0x1F) && (c < 0x80)) {
          sb.append((char) c);
        } else {
          sb.append("0x" + String.format("%02x", c & 0xFF));
        }
      }
      ret = sb.toString();
    }
    return ret;
  }
}
