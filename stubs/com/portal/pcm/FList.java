/*
 * Stand-in for the billing system's client library (com.portal.pcm): a field list holding
 * values, array elements and nested FLists. asString() prints one line a field,
 *   <level> <PIN_FLD_NAME> <TYPE> [<element id>] <value>
 * and createFromString() reads that text back into an equal FList.
 */
package com.portal.pcm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FList {
    private final LinkedHashMap<Field<?>, Object> mFields = new LinkedHashMap<Field<?>, Object>();

    public <T> void set(Field<T> field, T value) {
        mFields.put(field, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Field<T> field) {
        return (T) mFields.get(field);
    }

    public void setElement(Field<?> field, int elementId, FList element) {
        Object array = mFields.get(field);
        if (!(array instanceof SparseArray)) {
            array = new SparseArray();
            mFields.put(field, array);
        }
        ((SparseArray) array).add(elementId, element);
    }

    public Object getField(Field<?> field) throws EBufException {
        if (!mFields.containsKey(field)) {
            throw new EBufException("field " + field + " not in flist");
        }
        return mFields.get(field);
    }

    public Enumeration<Field<?>> getFields() {
        return Collections.enumeration(new ArrayList<Field<?>>(mFields.keySet()));
    }

    public int getSize() {
        return mFields.size();
    }

    public String asString() {
        StringBuilder s = new StringBuilder();
        print(s, 0);
        return s.toString();
    }

    private void print(StringBuilder s, int level) {
        for (Map.Entry<Field<?>, Object> entry : mFields.entrySet()) {
            Field<?> field = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof SparseArray) {
                SparseArray array = (SparseArray) value;
                AssocArray.PairEnumeration pairs = array.getPairs();
                while (pairs.hasMoreElements()) {
                    AssocArray.Pair pair = (AssocArray.Pair) pairs.nextElement();
                    line(s, level, field, (Integer) pair.key()).append("\n");
                    if (pair.value() != null) {
                        ((FList) pair.value()).print(s, level + 1);
                    }
                }
            } else if (value instanceof FList) {
                line(s, level, field, 0).append("\n");
                ((FList) value).print(s, level + 1);
            } else {
                line(s, level, field, 0).append(' ').append(format(value)).append("\n");
            }
        }
    }

    private static StringBuilder line(StringBuilder s, int level, Field<?> field, int elementId) {
        s.append(level).append(' ');
        for (int i = 0; i < level; i++) {
            s.append("    ");
        }
        return s.append(field.getName()).append(' ').append(Field.typeName(field.getTypeID()))
                .append(" [").append(elementId).append(']');
    }

    private static String format(Object value) {
        if (value == null) {
            return "NULL";
        } else if (value instanceof String) {
            return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n") + '"';
        } else if (value instanceof Date) {
            return "(" + ((Date) value).getTime() / 1000 + ") " + value;
        }
        return value.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static FList createFromString(String text) throws EBufException {
        FList top = new FList();
        List<FList> parents = new ArrayList<FList>();
        parents.add(top);
        for (String line : text.split("\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] tokens = line.trim().split("\\s+", 5);
            if (tokens.length < 4) {
                throw new EBufException("bad flist line: " + line);
            }
            int level = Integer.parseInt(tokens[0]);
            Field field = Field.forName(tokens[1]);
            int elementId = Integer.parseInt(tokens[3].substring(1, tokens[3].length() - 1));
            String value = tokens.length > 4 ? tokens[4] : "";
            if (level >= parents.size()) {
                throw new EBufException("bad flist level: " + line);
            }
            FList parent = parents.get(level);
            while (parents.size() > level + 1) {
                parents.remove(parents.size() - 1);
            }
            if (field.getTypeID() == Field.ARRAY || field.getTypeID() == Field.SUBSTRUCT) {
                FList child = new FList();
                if (field.getTypeID() == Field.ARRAY) {
                    parent.setElement(field, elementId, child);
                } else {
                    parent.set(field, child);
                }
                parents.add(child);
            } else {
                parent.set(field, parse(field.getTypeID(), value));
            }
        }
        return top;
    }

    private static Object parse(int type, String value) {
        if (value.equals("NULL")) {
            return null;
        }
        switch (type) {
            case Field.INT:
            case Field.ENUM:
                return Integer.valueOf(value);
            case Field.POID:
                return Poid.valueOf(value);
            case Field.TSTAMP:
                return new Date(Long.parseLong(value.substring(1, value.indexOf(')'))) * 1000);
            default:
                return value.substring(1, value.length() - 1).replace("\\n", "\n")
                        .replace("\\\"", "\"").replace("\\\\", "\\");
        }
    }
}
