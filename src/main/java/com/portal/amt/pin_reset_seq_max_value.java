package com.portal.amt;

/*
 * 
 * Dummy class.
 */
class pin_reset_seq_max_value implements Conversion {
	/**
	 * Dummy method.
	 * 
	 * @see com.portal.amt.Conversion#convert(String)
	 */
	@Override
	public String convert(String value) throws ConversionException {
		return value;
	}
}
