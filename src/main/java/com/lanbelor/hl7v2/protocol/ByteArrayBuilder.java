package com.lanbelor.hl7v2.protocol;

/**
 * An interface for structures containing an array of bytes which support
 * dynamic growth.
 */
public interface ByteArrayBuilder {
    void addElement(byte b);
    
    /**
     * Returns an array of the elements of this builder.
     */
    byte[] getarray();
}
