/*
 * Holds one DER element's tag byte, length and content bytes, and reads it either as a constructed
 * container or as an integer.
 */
package com.fentenix.utils;

import java.io.IOException;
import java.math.BigInteger;

class DerElement {
    protected final byte[] content;
    protected final int length;
    protected final int tagByte;

    protected final int tagNumber;

    public DerElement(int tagByte, int length, byte[] content) {
        this.tagByte = tagByte;
        // The low five bits of the tag byte are the tag number, where 2 means INTEGER.
        this.tagNumber = (tagByte & 0x1f);

        this.length = length;
        this.content = content;
    }

    public int getTagNumber() {
        return this.tagNumber;
    }

    public boolean isConstructed() {
        // Bit 0x20 of the tag byte marks a constructed element, whose content holds further
        // elements.
        return (this.tagByte & 0x20) == 32;
    }

    public DerInputStream getParser()
            throws IOException {
        if (!isConstructed()) {
            throw new IOException("Invalid DER: can't parse primitive entity");
        }

        return new DerInputStream(this.content);
    }

    public BigInteger getInteger()
            throws IOException {
        if (this.tagNumber != 2) {
            throw new IOException("Invalid DER: object is not integer");
        }

        // BigInteger reads the content as big-endian two's complement, so a set top bit gives a
        // negative value.
        return new BigInteger(this.content);
    }
}
