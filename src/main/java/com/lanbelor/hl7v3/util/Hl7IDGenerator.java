/*
 * Makes time-based IDs from the current millis followed by a rolling counter. The result is either
 * prefixed with an identifier or turned into base 36 with toHarryHEX. The string overload reads
 * "what,prefix,counterLen,maxIdLen", and a single value is a plain prefix with defaults. The
 * synchronized worker keeps counter, lastTime and mapIDs consistent per instance. It rejects IDs
 * longer than maxIdLen and retries after 1 ms when an ID repeats within one millisecond.
 */
package com.lanbelor.hl7v3.util;

import java.util.HashMap;
import java.util.Random;

import org.apache.log4j.Category;

abstract public class Hl7IDGenerator {

	private final Category sysLog = Category.getInstance(Hl7IDGenerator.class);	
	/**
	 * -1 means unseeded; the first call with a counter length seeds it randomly.
	 */
	private int counter = -1;
	/**
	 * Holds only the IDs issued in the current millisecond, as the map is cleared when the time
	 * changes.
	 */
	private HashMap<String, Object> mapIDs = new HashMap<String, Object>(3);
	private long lastTime = -1;

	String generateNewID(String ident) throws Exception{
		if(ident == null){
			throw new Exception("No Identifier given");
		}
		// E.g. "HEXTIME,001.,2,15" selects hexTime with prefix "001.", a 2-digit counter and at
		// most 15 characters.
		String[] values = ident.split(",");
		if(values.length == 1){// compatibility
			return createNewIDOldStyle(ident);
		}
		if(values.length != 4){
			throw new Exception("need four values [WhatID,Prefix,counterLen,maxIdLen],eg. LONG,001.,2,20 OR HEXTIME,001.,2,15 OR HEX,001,2,15");
		}
		String what = values[0];
		String prefix = values[1];
		int maxCounterLen = Integer.parseInt(values[2]);
		int maxIdLen = Integer.parseInt(values[3]);
		boolean hexTime = false;
		boolean hexCompleteID = false;
		if(what.equalsIgnoreCase("HEXTIME")){
			hexTime = true;
		}
		if(what.equalsIgnoreCase("HEX")){
			hexCompleteID = true;
		}
		return generateNewID(prefix, maxCounterLen, maxIdLen,hexTime,hexCompleteID);
	}

	private String createNewIDOldStyle(String ident) throws Exception {
		int maxCounterLen = 2;
		int maxIdLen = 20;
		return generateNewID(ident, maxCounterLen, maxIdLen, false,false);
	}

	protected synchronized String generateNewID(String ident,int maxCounterLen,int maxIdLen,boolean hexTime,boolean hexCompleteID) throws Exception {
		long time = System.currentTimeMillis();
		if(lastTime != time){
			if(mapIDs.size() > 0){
				mapIDs.clear();
			}
		}
		lastTime = time;
		if(counter == -1 && maxCounterLen > 0){
			// For maxCounterLen 2, cnt is "99", so the start is random in [0, 99).
			String cnt = "";while(cnt.length()<maxCounterLen){cnt+="9";}
			counter = new Random().nextInt(Integer.parseInt(cnt));
			sysLog.debug("Hl7IDGenerator init with random :"+counter+", hash :"+this.hashCode());
		}
		counter++;
		// With length 2 the counter goes 99 → 100 → 0; it is not zero-padded, so the ID length
		// varies.
		if((counter+"").length() > maxCounterLen){counter = 0;}
		String timeS = time+"";
		if(maxCounterLen >0){
			timeS = timeS+counter;
		}
		String s = null;
		if(hexCompleteID){
			// In HEX mode the prefix is joined to the digits and parsed as a long, so a non-digit
			// prefix or an overflow throws NumberFormatException.
			s = toHarryHEX(36,Long.parseLong(ident+timeS));
		}else {
			if(hexTime){
				s = ident+toHarryHEX(36,Long.parseLong(timeS));
			}else{
				s = ident+timeS;
			}
		}
		if(s.length() > maxIdLen ){
			throw new Exception("Hl7IDGenerator.createNewPatID: patID > maxIdLen:"+maxIdLen+", ID len :"+s.length()+" !!!!");
		}
		if(mapIDs.containsKey(s)){
			if(sysLog.isDebugEnabled()){
				sysLog.debug("Hl7IDGenerator.createNewPatID: ID duplication :" + s + ", wait one milli ...");
			}
			// After the sleep the clock has moved, so the retry clears the map and gets a new
			// time.
			Thread.sleep(1);
			return generateNewID(ident, maxCounterLen, maxIdLen,hexTime,hexCompleteID);
		}
		if(sysLog.isDebugEnabled()){
			sysLog.debug("Hl7IDGenerator created newID ID :"+s+"(ident:"+ident+", time:"+time+", counter :"+counter+")");
		}
		mapIDs.put(s,null);
		return s;
	}

	/**
	 * Converts recursively, most significant digit first, using 0-9 then uppercase letters from
	 * 'A'; in base 36, 35 gives "Z" and 36 gives "10".
	 */
	protected String toHarryHEX(int base,long number){
		long rest = number % base;
		String singleDigit;
		if (rest < 10) {
			singleDigit = String.valueOf(rest);
		} else {
			singleDigit = String.valueOf((char) (65 + rest - 10));
		}
		if (number > (base-1)) {
			return toHarryHEX(base, number / base) + singleDigit;
		} else {
			return singleDigit;
		}
	}

}
