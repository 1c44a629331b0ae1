/*
 * Stand-in for the billing system's client library (com.portal.pcm): a buffer field value held
 * in memory.
 */
package com.portal.pcm;

public class ByteBuffer {
    private final byte[] mBytes;
    private final boolean mRead;

    public ByteBuffer(byte[] bytes, boolean read) {
        mBytes = bytes;
        mRead = read;
    }

    public boolean isReadBuffer() {
        return mRead;
    }

    public int getSize() {
        return mBytes == null ? 0 : mBytes.length;
    }

    public int getOffset() {
        return 0;
    }

    public byte[] getBytes() {
        return mBytes;
    }
}
