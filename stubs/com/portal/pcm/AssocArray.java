/*
 * Stand-in for the billing system's client library (com.portal.pcm): elements keyed by element
 * id, walked in id order through Pair and PairEnumeration.
 */
package com.portal.pcm;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AssocArray {
    protected final TreeMap<Integer, Object> mElements = new TreeMap<Integer, Object>();

    public PairEnumeration getPairs() {
        return new PairEnumeration(mElements.entrySet().iterator());
    }

    public static class Pair {
        private final Object mKey;
        private final Object mValue;

        Pair(Object key, Object value) {
            mKey = key;
            mValue = value;
        }

        public Object key() {
            return mKey;
        }

        public Object value() {
            return mValue;
        }
    }

    public static class PairEnumeration implements Enumeration<Object> {
        private final Iterator<Map.Entry<Integer, Object>> mIterator;

        PairEnumeration(Iterator<Map.Entry<Integer, Object>> iterator) {
            mIterator = iterator;
        }

        public boolean hasMoreElements() {
            return mIterator.hasNext();
        }

        public Object nextElement() {
            Map.Entry<Integer, Object> entry = mIterator.next();
            return new Pair(entry.getKey(), entry.getValue());
        }
    }
}
