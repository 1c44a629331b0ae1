package com.portal.amt;

/**
 *  The <code>Conversion</code> interface provides a field mapping
 *	conversion method.
 */

public interface Conversion {
    String convert(String fieldToBeConverted) throws ConversionException;
}
