/*
 * Singleton message-ID source. When useSpiritMsgIDGenerator is true, the default, it encodes the
 * server ident number plus a random number in base 36 as a prefix. It then appends a base-36
 * time-plus-6-digit-counter of at most 20 characters. Otherwise it uses HAPI's MessageIDGenerator.
 */
package com.lanbelor.hl7v3.util;

import ca.uhn.hl7v2.util.MessageIDGenerator;

import com.lanbelor.xds.codes.mapping.HL7CodeMapper;

import java.util.Random;

public class Hl7V2MsgIDGenerator extends Hl7IDGenerator {

	private Random random = new Random();
	/**
	 * Without a serverIdentNumber property, a random number from 0 to 998 is used.
	 */
	private int ident = Integer.parseInt(HL7CodeMapper.instance().getProp("serverIdentNumber",random.nextInt(999)+""));
	private boolean useSpiritMsgIDGenerator = Boolean.parseBoolean(HL7CodeMapper.instance().getProp("useSpiritMsgIDGenerator","true"));
	private static Hl7V2MsgIDGenerator instance = new Hl7V2MsgIDGenerator();

	public static Hl7V2MsgIDGenerator instance(){
		return instance;
	}

	public String createNewMsgID() throws Exception{
		if(useSpiritMsgIDGenerator){
			return generateNewID(toHarryHEX(36,Long.parseLong(ident+""+random.nextInt(9999999))), 6, 20,true,false);
		}
		return MessageIDGenerator.getInstance().getNewID();
	}
	
}
