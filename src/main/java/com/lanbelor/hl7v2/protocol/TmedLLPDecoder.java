/*
 * Turns a raw HL7 byte message into a string using the character set named in its MSH segment.
 * decode first pulls out the MSH as ASCII text. It then reads the handling scheme (MSH-20) and the
 * Java charset list through LLPUtil. Finally it chooses between EncodingHandler's multi-charset
 * decode, driven by shift sequences, and a plain single-charset decode.
 */
package com.lanbelor.hl7v2.protocol;

import ca.uhn.hl7v2.llp.LLPException;

import com.melvitro.archive.log.ArchiveLogMessage;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.List;

public class TmedLLPDecoder {
  private ArchiveLogMessage log;
  public TmedLLPDecoder(ArchiveLogMessage log) {
    this.log = log;
  }

  /**
   * Decode the Array of bytes to a string using the charset information in the MSH
   *
   * @param bytes
   * @return
   * @throws LLPException
   *           if the MSH segment is missing or the message cannot be decoded
   */
  public String decode(byte[] bytes) throws LLPException {
    // Null input skips all work and returns null.
    String ret = null;
    if (bytes != null) {

      String msh = LLPUtil.retrieveMSHFromHL7(bytes, log);
      String encodingScheme = LLPUtil.retrieveAlternateCharacterSetHandlingSchemeFromMSH(
          msh, log);
      List<String> charsets = LLPUtil.retrieveJavaChasetFromMSH(msh, log);

      if (log != null) {
        log.addInfo("TmedLLPDecoder decoding Message using charset:" + Arrays.toString(charsets.toArray()));
      }
      try {
        // With a known scheme and several charsets, e.g. US-ASCII and x-JIS0208 under ISO
        // 2022-1994, EncodingHandler switches decoders at escape sequences. A single charset
        // always takes the plain path. Index 6 of the MSH is the escape character in the usual
        // MSH|^~\& layout.
        if ((charsets.size() != 1) && (encodingScheme != null)) {
          ret = EncodingHandler.decode(bytes, charsets, (byte) msh.charAt(6),
              encodingScheme);
        } else {
          Charset charset = Charset.forName(charsets.get(0));
          ByteBuffer res = ByteBuffer.wrap(bytes);
          
          // A fresh decoder reports malformed or unmappable bytes by default, so bad input reaches
          // the catch block instead of being silently replaced.
          CharsetDecoder decoder = charset.newDecoder();
          CharBuffer cbuf = decoder.decode(res);

          ret = cbuf.toString();
        }
      } catch (CharacterCodingException e) {
        // Log the incorrectly formatted message as ASCII, replacing undecodable bytes.
        CharsetDecoder decoder = Charset.forName("US-ASCII").newDecoder();

        decoder.onMalformedInput(CodingErrorAction.REPLACE);
        decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

        try {
          if (log != null) {
            log.error("An error occured when decoding the HL7 message:\n"
                    + decoder.decode(ByteBuffer.wrap(bytes)));
          }
        } catch (CharacterCodingException e1) {
          throw new LLPException(
                  "An error occured when decoding the HL7 message using ASCII!!",e1);
        }

        // The original decoding error is still thrown after logging, so callers never receive a
        // partially decoded string.
        throw new LLPException(
            "An error occured when decoding the HL7 message",e);
      }

      if (log != null) {
        log.addInfo("TmedLLPDecoder Message decoded. length:" + ret.length());
      }
    }
    return ret;
  }
}
