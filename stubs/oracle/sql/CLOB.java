/*
 * Stand-in for the Oracle driver's CLOB type (the real driver talks only to the real database,
 * which cannot be had here): it keeps its characters in memory, positions counting from 1.
 */
package oracle.sql;

public class CLOB {
    private final StringBuilder mText;

    public CLOB(String text) {
        mText = new StringBuilder(text);
    }

    public long length() {
        return mText.length();
    }

    /** The position of pattern at or after start, or 0 when it does not occur. */
    public long position(String pattern, long start) {
        return mText.indexOf(pattern, (int) start - 1) + 1;
    }

    public String getSubString(long position, int length) {
        return mText.substring((int) position - 1, (int) position - 1 + length);
    }

    /** Overwrites from position on, lengthening the text where needed. */
    public int putString(long position, String text) {
        int from = (int) position - 1;
        mText.replace(from, Math.min(from + text.length(), mText.length()), text);
        return text.length();
    }

    @Override
    public String toString() {
        return mText.toString();
    }
}
