package com.lanbelor.hl7v2.protocol;

/**
 * Constants associated with the MLLP protocol.
 * 
 */
public class MllpConstants {
	
	public static final char END_MESSAGE = 0x1C;
	public static final char START_MESSAGE = 0x0B;
	public static final char LAST_CHARACTER = 0x0D;
	public static final char JP_ESCAPE_CHARACTER = 0x1b;

}
