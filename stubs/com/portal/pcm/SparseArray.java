/*
 * Stand-in for the billing system's client library (com.portal.pcm): the elements of an array
 * field of an FList, each an FList (or null) under its element id.
 */
package com.portal.pcm;

public class SparseArray extends AssocArray {
    void add(int elementId, FList element) {
        mElements.put(elementId, element);
    }
}
