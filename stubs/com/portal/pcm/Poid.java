/*
 * Stand-in for the billing system's client library (com.portal.pcm): an object id made of a
 * database number, an id and a type, printed as "0.0.0.<db> <type> <id> <rev>".
 */
package com.portal.pcm;

public class Poid {
    private final long mDb;
    private final long mId;
    private final String mType;

    public Poid(long db, long id, String type) {
        mDb = db;
        mId = id;
        mType = type;
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    /** Reads the form that toString writes. */
    static Poid valueOf(String text) {
        String[] parts = text.trim().split("\\s+");
        return new Poid(Long.parseLong(parts[0].substring(parts[0].lastIndexOf('.') + 1)),
                Long.parseLong(parts[2]), parts[1]);
    }

    @Override
    public String toString() {
        return "0.0.0." + mDb + " " + mType + " " + mId + " 0";
    }
}
