package com.lanbelor.hl7v2.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.uhn.hl7v2.llp.LLPException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class TmedLLPTest {

  private static final String MSG = "MSH|^~\\&|A|B|C|D|20261217||ADT^A01|1|P|2.5\rPID|1||4711\r";
  private static final String KANJI = "MSH|^~\\&|A|B|C|D|20261217||ADT^A01|1|P|2.5|||||JPN|ASCII~ISO IR87||ISO 2022-1994\r"
      + "PID|1||4711||\u5c71\u7530^\u592a\u90ce\r";

  @After
  public void clearSettings() {
    System.clearProperty("com.lanbelor.hl7.jpExtension");
    System.clearProperty("com.lanbelor.hl7.alternateEncoding");
    System.clearProperty("com.lanbelor.hl7.alternateCharacterSetHandlingScheme");
  }

  private static byte[] writeMessage(String message) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new TmedLLPWriter(out).writeMessage(message);
    return out.toByteArray();
  }

  private static String getMessage(byte[] bytes) throws Exception {
    return new TmedLLPReader(new ByteArrayInputStream(bytes)).getMessage();
  }

  @Test
  public void framesAndUnframesOneMessage() throws Exception {
    byte[] bytes = writeMessage(MSG);
    assertEquals(0x0B, bytes[0]);
    assertArrayEquals(new byte[] { 0x1C, 0x0D }, Arrays.copyOfRange(bytes, bytes.length - 2, bytes.length));
    assertEquals(MSG, getMessage(bytes));
  }

  @Test
  public void jpExtensionLeavesOutStartBlock() throws Exception {
    System.setProperty("com.lanbelor.hl7.jpExtension", "true");
    byte[] bytes = writeMessage(MSG);
    assertEquals('M', bytes[0]);
    assertEquals(MSG, getMessage(bytes));
  }

  @Test(expected = LLPException.class)
  public void missingStartBlockIsRefused() throws Exception {
    getMessage((MSG + "\u001c\r").getBytes("US-ASCII"));
  }

  @Test(expected = LLPException.class)
  public void streamEndingBeforeEndBlockIsRefused() throws Exception {
    getMessage(("\u000b" + MSG).getBytes("US-ASCII"));
  }

  @Test
  public void writesAndReadsWithoutDelimiters() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new TmedLLPWriter(out).write(MSG);
    assertArrayEquals(MSG.getBytes("ISO-8859-1"), out.toByteArray());
    assertEquals(MSG, new TmedLLPReader(new ByteArrayInputStream(out.toByteArray())).read());
  }

  @Test
  public void encodesKanjiWithIso2022Shifts() throws Exception {
    String bytes = new String(writeMessage(KANJI), "ISO-8859-1");
    assertTrue(bytes.contains("\u001b$B"));
    assertTrue(bytes.indexOf("\u001b(B") > bytes.indexOf("\u001b$B"));
    assertEquals(KANJI, getMessage(bytes.getBytes("ISO-8859-1")));
  }

  @Test(expected = LLPException.class)
  public void unknownCharsetFailsTheRead() throws Exception {
    getMessage(("\u000b" + MSG.replace("2.5\r", "2.5|||||DE|NO SUCH SET\r") + "\u001c\r").getBytes("US-ASCII"));
  }

  @Test
  public void charsetsComeFromMsh20MSh18OrSettings() throws Exception {
    assertEquals(Arrays.asList("UTF-8"),
        LLPUtil.retrieveJavaChasetFromMSH("MSH|^~\\&" + "|".repeat(18) + "UNICODE UTF-8", null));
    assertEquals(Arrays.asList("ISO-8859-1", "x-JIS0208"),
        LLPUtil.retrieveJavaChasetFromMSH("MSH|^~\\&" + "|".repeat(16) + "~ISO IR87", null));
    System.setProperty("com.lanbelor.hl7.alternateEncoding", "x-JIS0208");
    System.setProperty("com.lanbelor.hl7.alternateCharacterSetHandlingScheme", "ISO 2022-1994");
    assertEquals(Arrays.asList("ISO-8859-1", "x-JIS0208"), LLPUtil.retrieveJavaChasetFromMSH("MSH|^~\\&|A", null));
    assertEquals("ISO 2022-1994", LLPUtil.retrieveAlternateCharacterSetHandlingSchemeFromMSH("MSH|^~\\&|A", null));
  }

  @Test
  public void findsMshSplitsAndDumps() throws Exception {
    assertEquals("MSH|^~\\&|A", LLPUtil.retrieveMSHFromHL7("\u000bMSH|^~\\&|A\rPID|1".getBytes(), null));
    try {
      LLPUtil.retrieveMSHFromHL7("PID|1".getBytes(), null);
      throw new AssertionError("no MSH accepted");
    } catch (LLPException expected) {
    }
    assertArrayEquals(new String[] { "a", null, "b" }, LLPUtil.split("a||b", "|"));
    assertNull(LLPUtil.split("|a", "|")[0]);
    assertEquals("0x0bM0x0d", LLPUtil.printRawHL7Message(new byte[] { 0x0B, 'M', 0x0D }));
  }
}
