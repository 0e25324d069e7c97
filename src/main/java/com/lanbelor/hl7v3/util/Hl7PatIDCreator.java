/*
 * Singleton that creates patient IDs from an identifier spec using the shared generator logic.
 */
package com.lanbelor.hl7v3.util;

public class Hl7PatIDCreator extends Hl7IDGenerator {

	private static Hl7PatIDCreator instance = new Hl7PatIDCreator();

	public static Hl7PatIDCreator instance(){
		return instance;
	}

	public String createNewPatID(String ident) throws Exception{
		return instance().generateNewID(ident);
	}

}
