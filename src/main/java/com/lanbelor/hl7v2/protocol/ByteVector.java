package com.lanbelor.hl7v2.protocol;

import java.util.Arrays;

/**
 * The older ByteArrayBuilder: a byte array that grows as elements are added.
 */
public class ByteVector implements ByteArrayBuilder {
    private byte[] elements;
    private int size = 0;

    public ByteVector(int initialCapacity) {
        elements = new byte[initialCapacity];
    }

    public void addElement(byte b) {
        if (size == elements.length) {
            elements = Arrays.copyOf(elements, Math.max(1, size * 2));
        }
        elements[size++] = b;
    }

    public byte[] getarray() {
        return Arrays.copyOf(elements, size);
    }
}
