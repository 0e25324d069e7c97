package com.lanbelor.hl7v2.protocol;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayBuilder that uses a ByteArrayOutputStream internally.
 */
public class ByteArrayBuilderOutputStream extends ByteArrayOutputStream implements ByteArrayBuilder {
    public void addElement(byte b) {
        write(b);
    }

    public byte[] getarray() {
        return toByteArray();
    }
}
