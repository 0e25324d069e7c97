package com.lanbelor.translog.log.msg;

/**
 * The configuration of a transaction log.
 */
public class STLCfg {

	private boolean hl7v2XmlParser;

	public STLCfg(boolean hl7v2XmlParser) {
		this.hl7v2XmlParser = hl7v2XmlParser;
	}

	/**
	 * Tells whether HL7 v2 contents are logged as XML instead of ER7.
	 */
	public boolean isHl7v2XmlParser() {
		return hl7v2XmlParser;
	}
}
