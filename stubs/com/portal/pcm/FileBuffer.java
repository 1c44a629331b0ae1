/*
 * Stand-in for the billing system's client library (com.portal.pcm): a buffer field value kept
 * in a file.
 */
package com.portal.pcm;

import java.io.File;

public class FileBuffer extends ByteBuffer {
    private final String mFilename;

    public FileBuffer(String filename, boolean read) {
        super(null, read);
        mFilename = filename;
    }

    @Override
    public int getSize() {
        return (int) new File(mFilename).length();
    }

    public String getFilename() {
        return mFilename;
    }
}
