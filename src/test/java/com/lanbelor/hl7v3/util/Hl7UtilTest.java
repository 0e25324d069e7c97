/*
 * Checks three utilities: value specs of ER7ValueExtractor on a message with two PID groups, the
 * formats of patient IDs from Hl7PatIDCreator and the refused idents, and whether
 * Hl7V2MsgIDGenerator gives distinct IDs of at most 20 characters.
 */
package com.lanbelor.hl7v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class Hl7UtilTest {

	@Test
	public void extractsValuesBySpec() throws Exception {
		Message msg = new PipeParser().parse("MSH|^~\\&|A|B|C|D|20261217||ADT^A40^ADT_A39|CTRL7|P|2.5\r"
				+ "EVN|A40\rPID|1||P1^^^X~P2^^^X\rMRG|M1\rPID|2||P3^^^X~P4^^^X\rMRG|M2\r");
		// Without indexes a spec collects from every segment and repetition: two PIDs with two
		// repetitions each give four values. PID(1)-3(0) picks only the second PID's first
		// repetition, P3.
		assertEquals(Arrays.asList("P1", "P2", "P3", "P4"), ER7ValueExtractor.extract(msg, "PID-3-1-1"));
		assertEquals(Arrays.asList("P3"), ER7ValueExtractor.extract(msg, "PID(1)-3(0)-1-1"));
		assertEquals(Arrays.asList("CTRL7"), ER7ValueExtractor.extract(msg, "MSH(0)-10(0)-1-1"));
		try {
			ER7ValueExtractor.extract(msg, "PID");
			fail("spec without field accepted");
		} catch (HL7Exception expected) {
		}
	}

	@Test
	public void createsPatientIDs() throws Exception {
		String id = Hl7PatIDCreator.instance().createNewPatID("001.");
		// The prefix "001." is followed by 14 or 15 digits, and the whole ID stays within 20
		// characters.
		assertTrue(id, id.matches("001\\.\\d{14,15}") && id.length() <= 20);
		assertTrue(Hl7PatIDCreator.instance().createNewPatID("HEX,001,2,15").matches("[0-9A-Z]{1,15}"));
		assertTrue(Hl7PatIDCreator.instance().createNewPatID("HEXTIME,P.,2,15").matches("P\\.[0-9A-Z]{1,13}"));
		// a fresh generator whose first ID has no counter digits
		assertTrue(new Hl7IDGenerator() {}.generateNewID("LONG,001.,0,20").matches("001\\.\\d{13}"));
		// A null ident, one with too few parts, and "LONG,123456789,2,15" must each throw.
		for (String ident : new String[] { null, "LONG,001", "LONG,123456789,2,15" }) {
			try {
				Hl7PatIDCreator.instance().createNewPatID(ident);
				fail("accepted " + ident);
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void createsDistinctMessageIDs() throws Exception {
		Set<String> ids = new HashSet<String>();
		// 200 IDs created in quick succession must all differ and fit in 20 characters.
		for (int i = 0; i < 200; i++) {
			String id = Hl7V2MsgIDGenerator.instance().createNewMsgID();
			assertTrue(id, id.length() <= 20);
			ids.add(id);
		}
		assertEquals(200, ids.size());
	}
}
