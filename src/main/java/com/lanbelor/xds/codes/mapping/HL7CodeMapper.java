package com.lanbelor.xds.codes.mapping;

/**
 * HL7 settings, read from system properties.
 */
public class HL7CodeMapper {

	private static HL7CodeMapper instance = new HL7CodeMapper();

	public static HL7CodeMapper instance(){
		return instance;
	}

	/**
	 * Returns the system property key when it is set, else defaultValue.
	 */
	public String getProp(String key, String defaultValue){
		return System.getProperty(key, defaultValue);
	}
}
