/*
 * Adds ADT^A40 messages to an STL as STLHL7V2Content and checks which context IDs the STL takes
 * for each handling. It reads the STL logger's output, through a log4j appender, for the index IDs
 * and the content encoding. The appender is added before and removed after each test, so each test
 * sees only its own log lines.
 */
package com.lanbelor.hl7v2.stl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v2.stl.STLHL7V2Content.STLHL7V2ContentHandling;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLCfg;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.StringWriter;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class STLHL7V2ContentTest {

	/**
	 * MSH-14 holds the context as "contextID,contextRefID", and adt() replaces that part. The two
	 * PID/MRG groups carry patient IDs P1 and P2 (PID-3 repeats) and P3, and merge IDs M1 and M2.
	 */
	private static final String ADT = "MSH|^~\\&|A|B|C|D|20261217||ADT^A40^ADT_A39|CTRL7|P|2.5||ctx1,ref1\r"
			+ "EVN|A40\rPID|1||P1^^^X~P2^^^X\rMRG|M1\rPID|2||P3^^^X\rMRG|M2\r";

	private StringWriter log = new StringWriter();
	private WriterAppender appender = new WriterAppender(new SimpleLayout(), log);

	@Before
	public void captureLog() {
		Logger.getLogger(STL.class).addAppender(appender);
	}

	@After
	public void releaseLog() {
		Logger.getLogger(STL.class).removeAppender(appender);
	}

	private static Message adt(String mshContext) throws Exception {
		return new PipeParser().parse(ADT.replace("ctx1,ref1", mshContext));
	}

	@Test
	public void serverRequestTakesContextAndIndexesIDs() throws Exception {
		STL stl = new STL(null, STLLevel.NOTICE);
		stl.add(new STLHL7V2Content(adt("ctx1,ref1"), "in", STLHL7V2ContentHandling.SERVER_REQUEST), STLLevel.NOTICE);
		assertEquals("ctx1", stl.contextID());
		assertEquals("ref1", stl.contextRefID());
		// Index IDs are MSH-10 followed by the first component of each PID-3 repetition in both
		// groups; MRG values are not included here.
		assertTrue(log.toString().contains("indexIDs: [CTRL7, P1, P2, P3]"));
	}

	@Test
	public void clientRequestStartsContextAndMarksNewRef() throws Exception {
		STL stl = new STL(null, STLLevel.TRACE);
		// MSH-14 is left empty for the client request to fill in. The test then expects a
		// comma-separated value: its first part is the STL's context ID and its second part is the
		// ref written by the marker.
		Message msg = adt("");
		STLHL7V2Content content = new STLHL7V2Content(msg, "out", STLHL7V2ContentHandling.CLIENT_REQUEST);
		stl.add(content, STLLevel.NOTICE);
		String[] context = new Terser(msg).get("/MSH-14-1").split(",");
		assertEquals(stl.contextID(), context[0]);
		content.addSubTransactionMarker(stl);
		assertTrue(log.toString().contains("sub transaction marker: " + context[1]));
	}

	@Test
	public void responseKeepsContext() throws Exception {
		// A RESPONSE leaves both context IDs null. The ERROR threshold is above NOTICE, so nothing
		// is logged.
		STL stl = new STL(null, STLLevel.ERROR);
		stl.add(new STLHL7V2Content(adt("ctx1,ref1"), "ack", STLHL7V2ContentHandling.RESPONSE), STLLevel.NOTICE);
		assertNull(stl.contextID());
		assertNull(stl.contextRefID());
		assertEquals("", log.toString());
	}

	@Test
	public void contentIsLoggedAsXmlWhenCfgAsks() throws Exception {
		// With the STLCfg flag set the content is logged as XML, without it as ER7; both STLs pass
		// NOTICE.
		new STL(new STLCfg(true), STLLevel.NOTICE).add(
				new STLHL7V2Content(adt("ctx1,ref1"), "xml", STLHL7V2ContentHandling.RESPONSE), STLLevel.NOTICE);
		assertTrue(log.toString().contains("<MSH.10>CTRL7</MSH.10>"));
		new STL(new STLCfg(false), STLLevel.NOTICE).add(
				new STLHL7V2Content(adt("ctx1,ref1"), "er7", STLHL7V2ContentHandling.RESPONSE), STLLevel.NOTICE);
		assertTrue(log.toString().contains("|ADT^A40^ADT_A39|CTRL7|"));
	}

	@Test
	public void unreadableSpecIsLoggedAndOthersStillIndex() throws Exception {
		STL stl = new STL(null, STLLevel.NOTICE);
		// The spec "PID" has no field, so it is logged as an error and skipped, while "MRG-1-1-1"
		// still adds M1 and M2 after the default IDs.
		stl.add(new STLHL7V2Content(adt("ctx1,ref1"), "in", STLHL7V2ContentHandling.SERVER_REQUEST,
				Arrays.asList("PID", "MRG-1-1-1")), STLLevel.NOTICE);
		assertTrue(log.toString().contains("ERROR - unable to read value from PID"));
		assertTrue(log.toString().contains("indexIDs: [CTRL7, P1, P2, P3, M1, M2]"));
	}
}
