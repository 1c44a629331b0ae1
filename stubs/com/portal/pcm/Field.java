/*
 * Stand-in for the billing system's client library (com.portal.pcm), which is not served:
 * a field of an FList, with its name id, type id and PIN_FLD_ name. Written from its callers.
 */
package com.portal.pcm;

import java.lang.reflect.Method;

public class Field<T> {
    public static final int INT = 1;
    public static final int ENUM = 3;
    public static final int STR = 5;
    public static final int POID = 7;
    public static final int TSTAMP = 8;
    public static final int ARRAY = 9;
    public static final int SUBSTRUCT = 10;

    private final int mNameId;
    private final int mTypeId;
    private final String mName;

    protected Field(int nameId, int typeId, String name) {
        mNameId = nameId;
        mTypeId = typeId;
        mName = name;
    }

    public int getNameID() {
        return mNameId;
    }

    public int getTypeID() {
        return mTypeId;
    }

    public String getName() {
        return mName;
    }

    static String typeName(int typeId) {
        switch (typeId) {
            case INT: return "INT";
            case ENUM: return "ENUM";
            case STR: return "STR";
            case POID: return "POID";
            case TSTAMP: return "TSTAMP";
            case ARRAY: return "ARRAY";
            default: return "SUBSTRUCT";
        }
    }

    /** The field class for a name such as PIN_FLD_JOB_OBJ is com.portal.pcm.fields.FldJobObj. */
    static Field<?> forName(String name) throws EBufException {
        StringBuilder cls = new StringBuilder("com.portal.pcm.fields.Fld");
        for (String part : name.substring("PIN_FLD_".length()).split("_")) {
            cls.append(part.charAt(0)).append(part.substring(1).toLowerCase());
        }
        try {
            Method getInst = Class.forName(cls.toString()).getMethod("getInst");
            return (Field<?>) getInst.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new EBufException("unknown field " + name);
        }
    }

    @Override
    public String toString() {
        return mName;
    }
}
