/*
 * Stand-in for the Oracle driver's BLOB type (the real driver talks only to the real database,
 * which cannot be had here): it keeps its bytes in memory. Writing through
 * getBinaryOutputStream overwrites from the first byte, as a LOB write does.
 */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BLOB {
    private byte[] mBytes;

    public BLOB(byte[] bytes) {
        mBytes = bytes.clone();
    }

    public long length() {
        return mBytes.length;
    }

    public byte[] getBytes() {
        return mBytes.clone();
    }

    public void truncate(long length) {
        mBytes = java.util.Arrays.copyOf(mBytes, (int) length);
    }

    public InputStream getBinaryStream() {
        return new ByteArrayInputStream(mBytes);
    }

    public OutputStream getBinaryOutputStream() {
        return new ByteArrayOutputStream() {
            @Override
            public void flush() {
                byte[] written = toByteArray();
                byte[] merged = java.util.Arrays.copyOf(written, Math.max(written.length, mBytes.length));
                if (mBytes.length > written.length) {
                    System.arraycopy(mBytes, written.length, merged, written.length, mBytes.length - written.length);
                }
                mBytes = merged;
            }

            @Override
            public void close() {
                flush();
            }
        };
    }
}
