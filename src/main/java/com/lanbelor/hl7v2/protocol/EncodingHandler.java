package com.lanbelor.hl7v2.protocol;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

public class EncodingHandler {
  /**
   * @param message
   * @param javaEncoding
   * @param handlingScheme
   * @return
   * @throws IllegalCharsetNameException -
   *           If a specific charset has an illegal name
   *
   * @throws UnsupportedCharsetException -
   *           If a specific charset is not supported in this instance of the
   *           Java virtual machine
   */
  public static byte[] encode(String message,
      List<String> javaEncoding, String handlingScheme) throws Exception {

    List<CharsetEncoder> encoders = new ArrayList<CharsetEncoder>();

    for (int i = 0; i < javaEncoding.size(); i++) {
      encoders.add(Charset.forName(javaEncoding.get(i)).newEncoder());
    }

    ByteVector byteVector = new ByteVector(1024);
    CharsetEncoder lastEncoder = encoders.get(0);
    int lastEncodedCharIndex = 0;// inclusive

    for (int i = 0; i < message.length(); i++) {
      char currentChar = message.charAt(i);
      if (!lastEncoder.canEncode(currentChar)) {
        // encode from last encoded character and this one
        ByteBuffer byteBuffer = lastEncoder.charset().encode(
            message.substring(lastEncodedCharIndex, i));
        while (byteBuffer.hasRemaining()) {
          byteVector.addElement(byteBuffer.get());
        }
        lastEncodedCharIndex = i; // start encoding from this one

        // find the new encoding to use
        boolean found = false;
        for (CharsetEncoder encoder : encoders) {
          if (encoder.canEncode(currentChar)) {
            SHIFT shift = SHIFT.getSHIFT(encoder.charset().name(), handlingScheme);
            if (shift == null) {
              throw new Exception("Parser Unable to handle the following Character "
                  + currentChar);
            }
            lastEncoder = encoder;

            // write the shift sequence announcing the new charset
            byte[] shiftBytes = shift.bytes;
            for (int k = 0; k < shiftBytes.length; k++) {
              byteVector.addElement(shiftBytes[k]);
            }

            found = true;
            break;
          }
        }
        if (!found) {
          throw new Exception("Parser Unable to handle the following Character "
              + currentChar);
        }

      }
    }
    CharBuffer charBuffer = CharBuffer.wrap(message.substring(
        lastEncodedCharIndex, message.length()).toCharArray());
    ByteBuffer byteBuffer = lastEncoder.encode(charBuffer);
    while (byteBuffer.hasRemaining()) {
      byteVector.addElement(byteBuffer.get());
    }

    return byteVector.getarray();
  }

  /**
   * @param bytes
   * @param javaEncoding
   * @param handlingScheme
   * @return
   * @throws IllegalCharsetNameException
   *           - If a specific charset has an illegal name
   * @throws UnsupportedCharsetException
   *           - If a specific charset is not supported in this instance of the
   *           Java virtual machine
   * @throws CharacterCodingException
   */
  public static String decode(byte[] bytes, List<String> javaEncoding,
      byte escapeCharacter, String handlingScheme)
      throws CharacterCodingException {
    List<CharsetDecoder> decoders = new ArrayList<CharsetDecoder>();

    for (int i = 0; i < javaEncoding.size(); i++) {
      decoders.add(Charset.forName(javaEncoding.get(i)).newDecoder());
    }
    StringBuffer buffer = new StringBuffer();

    int lastEncodedCharIndex = 0;// inclusive
    CharsetDecoder lastDecoder = decoders.get(0);
    for (int i = 0; i < bytes.length;) {
      if (bytes[i] == MllpConstants.JP_ESCAPE_CHARACTER || bytes[i] == escapeCharacter) {
        // the reference output could look like this:
        // Received Message (Raw):
        //
        // MSH|^~\
        // &|XXX||Local||20021120000000||ACK^N01^RIR_P07|000026|P|2.3||||||8859/1|ASCII&&ISO$DLD 2
        // MSA|AA|0
        //
        // Decoded Message:
        //
        // MSH|^~\&|XXX||Local||20021120000000||ACK^N01^RIR_P07|000026|P|2.3||||||8859/1|ASCII&&ISO$DLD ?
        // MSA|AA|0
        byte[] tmp = Arrays.copyOfRange(bytes, lastEncodedCharIndex, i);
        SHIFT shift = SHIFT.getSHIFT(bytes, i, handlingScheme);
        if (shift != null) {
          CharBuffer charBuffer = lastDecoder.decode(ByteBuffer.wrap(tmp));
          buffer.append(charBuffer);
          lastDecoder = shift.charset.newDecoder();
          i += shift.bytes.length;
          lastEncodedCharIndex = i;
        } else {
          i++;
        }
      } else {
        i++;
      }
    }
    byte[] tmp = Arrays.copyOfRange(bytes, lastEncodedCharIndex, bytes.length);
    CharBuffer charBuffer = lastDecoder.decode(ByteBuffer.wrap(tmp));
    buffer.append(charBuffer);
    return buffer.toString();
  }

  /**
   * Convert hex data to a byte[]
   * 
   * @param hex
   * @return
   */
  public static byte[] hexToBytes(String hex) {
    return new HexBinaryAdapter().unmarshal(hex);
  }

  private enum SHIFT {
    ASCII_ISO_2022("ISO 2022-1994", new byte[] { 0x1b, 0x28, 0x42 },
        "US-ASCII"), JIS0208_ISO_2022("ISO 2022-1994", new byte[] { 0x1b, 0x24,
        0x42 }, "x-JIS0208"), JIS0201_ISO_2022("ISO 2022-1994", new byte[] {
        0x1b, 0x29, 0x49 }, "JIS_X0201");

    private String handlingScheme;
    private byte[] bytes;
    private Charset charset;

    private SHIFT(String handlingScheme, byte[] bytes, String charset) {
      this.handlingScheme = handlingScheme;
      this.bytes = bytes;
      this.charset = Charset.forName(charset);
    }

    /**
     * Get the Shift associated to the Charset name
     * 
     * @param charset
     * @param handlingScheme
     * @return
     */
    public static SHIFT getSHIFT(String charset, String handlingScheme) {
      SHIFT ret = null;
      for (SHIFT shift : values()) {
        if ((shift.charset.name().equals(charset))
            && (shift.handlingScheme.equals(handlingScheme))) {
          ret = shift;
          break;
        }
      }
      return ret;
    }

    /**
     * Try to find a Shift in the Array of bytes from the current offset
     * 
     * @param bytes
     * @param offset
     * @param handlingScheme
     * @return
     */
    public static SHIFT getSHIFT(byte[] bytes, int offset,
        String handlingScheme) {
      SHIFT ret = null;
      for (SHIFT shift : values()) {
        if (offset + shift.bytes.length > bytes.length) {
          continue;
        }
        byte[] bytesToCompare = new byte[shift.bytes.length];
        System.arraycopy(bytes, offset, bytesToCompare, 0, shift.bytes.length);
        if ((Arrays.equals(shift.bytes, bytesToCompare))
            && (shift.handlingScheme.equals(handlingScheme))) {
          ret = shift;
          break;
        }
      }
      return ret;
    }
  }
}
