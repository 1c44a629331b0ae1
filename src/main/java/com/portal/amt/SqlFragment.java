package com.portal.amt;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *******************************************************************************
 *
 * This class represents a SQL fragment line.
 * <p>
 * A SqlFragment contains one or more variables.
 *<p>
 * This class has public methods to:
 *<ul>
 *<li>parse the text line and create variables
 *<li>initialize the variable(s)
 *<li>return the text line with expanded variables
 *</ul>
 *<p>
 *******************************************************************************
 */
public class SqlFragment {
	private String mFragmentText;
	private int varNum = 0;
	private int varDefined = 0;
	private ArrayList<SqlVariable> sqlVariableList;
	private HashMap<String, SqlVariable> mVariableHash; // a reference to
														// container hash table
	private String mFileName; // SQL fragment file name container
	private int mLineNumber; // where this line appears in file

	/**
	 * 
	 * @param line
	 *            the text line ot parse from a SQL fragment file
	 * @param variableHash
	 *            a list of SQL variables for this fragment
	 * @param filename
	 *            the name of the file that contains this fragment
	 * @param linenumber
	 *            the line number where this fragment appeared
	 * @throws ParseException
	 * @throws DynamicClassLoadException
	 */
	public SqlFragment(String line, HashMap<String, SqlVariable> variableHash,
			String filename, int linenumber) throws ParseException,
			DynamicClassLoadException {
		mFragmentText = line;
		mVariableHash = variableHash; // Save reference to container Hash table
		mFileName = filename;
		mLineNumber = linenumber;
		sqlVariableList = new ArrayList<SqlVariable>();
		parse();
	}

	// Increment the number of variables defined for this line.
	/**
	 *******************************************************************************
	 * 
	 * SqlFragment method
	 * <p>
	 * We keep track of how many variables have been defined against this
	 * fragment. This counter is incremented when the SqlVariable class
	 * convertValue method is called without an exception raised.
	 * <p>
	 *******************************************************************************
	 */
	public void incrVarDefinedCnt() {
		++varDefined;
	}

	// Parse this SQL fragment and create variables
	private void parse() throws ParseException, DynamicClassLoadException {
		boolean foundBrace = true;
		int braceIndex = 0;
		int endBraceIndex = 0;
		int fromIndex = 0;
		String variableName;
		SqlVariable svar; // newly create Variable

		String line = mFragmentText;

		while (foundBrace) {
			braceIndex = line.indexOf('{', fromIndex);
			if (braceIndex == -1) {
				foundBrace = false;
				break;
			}

			endBraceIndex = line.indexOf('}', braceIndex);
			if (endBraceIndex == -1)
				throw new ParseException(mFileName + ":" + mLineNumber + ": "
						+ "variable not terminated "
						+ "with closing bracket\n" + "\tmFragmentText="
						+ mFragmentText, 0);
			variableName = line.substring(braceIndex + 1, endBraceIndex);

			// Detect a variable name already present in the container hash table
			if (mVariableHash.containsKey(variableName))
				throw new ParseException(mFileName + ":" + mLineNumber + ": "
						+ "detected duplicate variable " + "name "
						+ variableName + "\n" + "\tmFragmentText="
						+ mFragmentText, 0);

			svar = new SqlVariable(variableName, braceIndex, endBraceIndex,
					mFileName, mLineNumber, this);
			mVariableHash.put(variableName, svar);
			sqlVariableList.add(svar);
			varNum++;
			fromIndex = endBraceIndex;
		}
	}

	// Assemble this SQL line with defined values for the variables
	/**
	 *******************************************************************************
	 * 
	 * SqlFragment method
	 *<p>
	 * Takes the static SQL fragment text and inserts variable values in the
	 * appropriate positions in the fragment.
	 *
	 *<p>
	 *******************************************************************************
	 */

	public String assemble() throws ParseException {
		int lastEndIndex = 0;
		SqlVariable var = null;
		StringBuffer assembledStmt = new StringBuffer();

		// Check that all variables have been defined
		if (varNum == varDefined) {
			for (int i = 0; i < sqlVariableList.size(); i++) {
				var = sqlVariableList.get(i);
				assembledStmt.append(mFragmentText.substring(lastEndIndex, var
						.getBeginIndex()));
				assembledStmt.append(var.getValue());
				lastEndIndex = var.getEndIndex() + 1;
			}
			if (lastEndIndex < mFragmentText.length()) {
				assembledStmt.append(mFragmentText.substring(lastEndIndex,
						mFragmentText.length()));
			}
		} else if (varDefined != 0) {
			throw new ParseException(mFileName + ":" + mLineNumber + ": "
					+ "partial definition of variables \n"
					+ "\tmFragmentText=" + mFragmentText, 0);
		}

		// an empty string is returned if no variable of this line was defined
		return assembledStmt.toString();
	}
}
