package com.portal.amt;

/**
 *******************************************************************************
 *
 * SQL fragment variable
 *<p>
 *SQL variables are read form SQL fragment files.
 *<p>
 *After parsing the SQL file, the list of SQL variables is populated, along with
 *their begin and end positions in the associated SQL file line.
 *<p>
 *A separate mechanism will load the same SQL fragment
 * files, and associate each SQL file variable with a value and a variable type.
 *<p>
 * Having determined the variable type, the SQL variable will dynamically load
 * the correlrated class file, perform any conversion/validation that is
 * required, and return an end-value that will be inserted into the final SQL
 * statement.
 *<p>
 * The reference to the parent SqlFragment is needed in order to increase the
 * parents variable definition count. If this value is not equal to the number
 * of variables associated with the line, the SQL line will not be processed by
 * the final assembly.
 *<p>
 *******************************************************************************
 *
 */
public class SqlVariable {
	/**
	 * *
	 * <p>
	 * Conversion class interface reference <BR>. A concrete class associated
	 * with this variable is dynamically assigned. The class implements the
	 * Conversion interface. The variable name is prefixed with
	 * com.portal.amt. to find the class at runtime.
	 */
	private Conversion mConverter;

	/** Variable name */
	private String mName;

	/** Variable value assigned by previous GUI interface */
	private String mValue;

	/** position in SQL fragment */
	private int mBeginIndex = 0;
	private int mEndIndex = 0;

	/** Parent SQL line containing the variable */
	private SqlFragment mSqlFragment;

	public SqlVariable(String name, int beginIndex, int endIndex,
			String filename, int linenumber, SqlFragment sqlFragment)
			throws DynamicClassLoadException {

		mName = name;
		mBeginIndex = beginIndex;
		mEndIndex = endIndex;

		// Try to instantiate corresponding Conversion class.
		try {
			mConverter = (Conversion) Class.forName("com.portal.amt." + name)
					.newInstance();
		} catch (Exception e) {
			throw new DynamicClassLoadException(filename + ":" + linenumber
					+ ": " + "dynamic loading of class com.portal.amt." + name
					+ " failed\n");
		}
		mSqlFragment = sqlFragment;
	}

	// Convert the value that it defined by the end-user (via a GUI interface)
	/**
	 *******************************************************************************
	 * 
	 * SqlVariable method
	 * <p>
	 * Set the end value for this variable.
	 * <p>
	 *******************************************************************************
	 */
	public void convertValue(String value) throws ConversionException {
		mValue = mConverter.convert(value);
		mSqlFragment.incrVarDefinedCnt();
	}

	// Return the begin index of this variable in a SQL line
	/**
	 *******************************************************************************
	 * 
	 * SqlVariable method
	 * <p>
	 * .assemble() will need substring index
	 * <p>
	 *******************************************************************************
	 */
	public int getBeginIndex() {
		return mBeginIndex;
	}

	// Return the end index of this variable in a SQL line
	/**
	 *******************************************************************************
	 * 
	 * SqlVariable method
	 * <p>
	 * See above doc
	 * <p>
	 *******************************************************************************
	 */
	public int getEndIndex() {
		return mEndIndex;
	}

	// Return the value of this variable (to be quoted in the final SQL
	// statement)
	/**
	 *******************************************************************************
	 * 
	 * SqlVariable method
	 * <p>
	 * See above doc.
	 * <p>
	 *******************************************************************************
	 */
	public String getValue() {
		return mValue;
	}

	/** debug */
	@Override
	public String toString() {
		return "name=" + mName + ", beginIndex=" + mBeginIndex + ", endIndex="
				+ mEndIndex;
	}
}
