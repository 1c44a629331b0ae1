package com.portal.amt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.StringTokenizer;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * The class provides methods for converting several blob fields to include
 * the new POID.
 */
public class MigrateBlob {
    /**
     * <p> This method converts the poid list(externalized).
     * The new poid is a sum of poidDbDelta and the old poid</p>
     * @param poidList externalized poid list 
     * @param poidDbDelta difference between old poid and the new poid
     * @return a new poid list
     */
    public static String convertPoidList( String poidList, long poidDbDelta ) 
    {
	StringBuffer poidListExternal = new StringBuffer();
	// Null or empty input returns an empty string, not null.
	if(poidList != null && !poidList.equals("")) {
	    long oldPoid = Long.parseLong(poidList.substring(6, poidList.indexOf('|')));
	    long newPoid = oldPoid + poidDbDelta;
	    //
	    // Replace the database part of the first poid and keep the rest
	    //
	    poidListExternal.append("0.0.0." 
		    + newPoid 
		    + poidList.substring(poidList.indexOf('|')));
	}
	return poidListExternal.toString();
    }

    /**
     * <p> This method converts the account LINEAGE(externalized).
     * The new poid is a sum of poidDbDelta and the old poid</p>
     * @param lineage externalized account lineage
     * @param poidDbDelta difference between old poid and the new poid
     * @return a new account lineage
     */
    public static String convertAccountLineage( String lineage, long poidDbDelta ) 
    {
	StringBuffer lineageExternal = new StringBuffer();
	if(lineage != null && !lineage.equals("")) {
	    StringTokenizer st = new StringTokenizer(lineage, "/");
	    if( st.hasMoreTokens()) {
		//
		// Account lineage has leading "/"
		//
		lineageExternal.append("/");
		while(st.hasMoreTokens()) {
		    String poidDef =  st.nextToken();
		    //
		    // Tokenize the POID definition itself
		    //
		    StringTokenizer poid = new StringTokenizer(poidDef, ":");
		    if( poid.hasMoreTokens() ) {
			long oldPoid = Long.parseLong((poid.nextToken()).substring(6));
			long newPoid = oldPoid + poidDbDelta;
			lineageExternal.append("0.0.0." + newPoid + ":");
			// Each entry must have the form "prefix:id". An entry without ':' makes this nextToken
			// throw NoSuchElementException.
			lineageExternal.append(poid.nextToken() + "/");
		    }
		}
	    }
	}
	return lineageExternal.toString();
    }

    /**
     * <p> This method converts the poid inside the item_transfer 
     * buffer.</p>
     * @param blobItem blob with the ITEM_TRANSFER buffer
     * @param poidDbDelta difference between old poid and the new poid
     * @return a converted blob
     */

    public static BLOB convertItemTransferBuffer(BLOB blobItem, long poidDbDelta) 
    throws IOException, SQLException 
    {
	InputStream stream = null;

	//
	// Read the content from blob
	//
	stream = blobItem.getBinaryStream();
	// The whole blob is read into one array, so its length must fit in an int. The bytes are
	// decoded with the platform default charset.
	int nSize = (int)blobItem.length();
	byte[] bytesIn = new byte[nSize];  
	new java.io.DataInputStream(stream).readFully(bytesIn);
	stream.close();
	//
	// Call the Flist converter
	//
	byte[] bytesOut = MigrateBlob.convertFlistString(new String(bytesIn), poidDbDelta, "7").getBytes();
	//
	// Write back
	//
	OutputStream out = blobItem.getBinaryOutputStream();
	out.write(bytesOut);
	out.flush();
	out.close();
	// A shorter result leaves no old bytes behind
	blobItem.truncate(bytesOut.length);
	return blobItem;
    }
    /**
     * <p> This method converts the poid inside the schedule_input 
     * buffer.</p>
     * @param blobItem blob with the schedule input buffer
     * @param poidDbDelta difference between old poid and the new poid
     * @return a converted blob
     */

    public static BLOB convertScheduleInputBuffer(BLOB blobItem, long poidDbDelta) 
    throws IOException, SQLException 
    {
	InputStream stream = null;

	//
	// Read the content from blob
	//
	stream = blobItem.getBinaryStream();
	int nSize = (int)blobItem.length();
	byte[] bytesIn = new byte[nSize];  
	new java.io.DataInputStream(stream).readFully(bytesIn);
	stream.close();
	//
	// Call the Flist converter
	//
	byte[] bytesOut = MigrateBlob.convertFlistString(new String(bytesIn), poidDbDelta, "POID").getBytes();
	//
	// Write back
	//
	OutputStream out = blobItem.getBinaryOutputStream();
	out.write(bytesOut);
	out.flush();
	out.close();
	// A shorter result leaves no old bytes behind
	blobItem.truncate(bytesOut.length);
	return blobItem;
    }
    /**
     * <p> This method converts the FLIST content of an
     * item_transfer buffer or schedule_input buffer. Lines with three or
     * fewer tokens that are not comments or empty are dropped.</p>
     * @param flistString the FLIST content
     * @param poidDbDelta difference between old poid and the new poid
     * @param fieldId the field type to look for. Only
     * "7" or "POID" are expected here.
     * @return a converted FLIST string
     */
    public static String convertFlistString(String flistString, long poidDbDelta, String fieldId) 
    throws IOException
    {
	StringBuffer converted = new StringBuffer();
	//
	// Use a BufferedReader to read in the content
	//
	BufferedReader reader = new BufferedReader(new StringReader(flistString));
	//
	// Scan the content line by line, converting the poid of matching fields
	//
	String inputStr = null;
	// readLine drops line terminators and each line is written back with "\n", so the output
	// always ends in a newline.
	while((inputStr = reader.readLine()) != null) {
		//
		// Process non-comment lines only
		//
		if(!inputStr.startsWith("#") && !inputStr.equals("") 
		&& inputStr.length() != 1 ) 
		{
		    // The default delimiters include tabs, so tab-aligned and space-aligned columns split
		    // the same way.
		    StringTokenizer st = new StringTokenizer(inputStr);
		    // Lines of three or fewer tokens are never appended, so they drop out of the output.
		    if( st.countTokens() > 3 ) {
			String level = st.nextToken();
			String fieldName = st.nextToken();
			String field = st.nextToken();
			String element = st.nextToken();
			//
			// We are interested only in fields of type fieldId
			//
			if( field.equals(fieldId)) {
		            String poidStringOld = st.nextToken();
		            long poidOld = Long.parseLong(poidStringOld.substring(6));
		            long poidNew = poidOld + poidDbDelta;
			    String poidStringNew = "0.0.0." + poidNew;
			    StringBuffer temp = new StringBuffer(inputStr);
			    temp.replace(inputStr.indexOf(poidStringOld), 
					 inputStr.indexOf(poidStringOld) + poidStringOld.length(),
					 poidStringNew);
			    converted.append(temp + "\n");
			}
			//
			// For all other fields, just append the original
			// input string
			//
			else {
			    converted.append(inputStr + "\n");
			}
		    }
		}
		else {
		    converted.append(inputStr + "\n");
		}
	}
	return converted.toString();
    }

    /**
     * <p> This method converts the BALANCES string by adjusting the
     * element digit that precedes the first ';'.</p>
     * @param balances externalized BALANCES value
     * @param deltaElement an adjustement to the ELEMENT
     * @return the updated balances
     */
    public static String updateBalancesSmall( String balances, long deltaElement ) 
    {
	StringBuffer converted = new StringBuffer();
	long newElement = -1;
	if(balances != null && !balances.equals("")) {
	    int endElement = balances.indexOf(';');
	    // Only the one character before the first ';' is read, e.g. "x1;" with delta 2 becomes
	    // "x3;". A result of 10 or more lengthens the string.
	    long oldElement = Long.parseLong(balances.substring(endElement - 1, endElement));
	    newElement = oldElement + deltaElement;
	    //
	    //Append the new balances string and include the beginning of the original string
	    //
	    converted.append(balances.substring(0, endElement - 1)
		    + newElement + balances.substring(endElement));
	}
	return converted.toString();
    }
    /**
     * <p> This method converts the BALANCES stored in a CLOB by adjusting
     * the element digit that precedes the first ';'.</p>
     * @param clobBalance CLOB object
     * @param deltaElement an adjustement to the ELEMENT
     * @return a reference to an updated CLOB
     */

    public static CLOB updateBalancesLarge(CLOB clobBalance, long deltaElement) 
    throws IOException, SQLException 
    {
	if( clobBalance.length() != 0 ) {
	    // CLOB positions are 1-based, and the digit before the first ';' is overwritten in place.
	    // The new element must stay one digit, or the ';' is overwritten.
	    long currentIndex = clobBalance.position( ";", 1L );
	    long oldElement = Long.parseLong(clobBalance.getSubString(currentIndex - 1, 1) );
	    long newElement = oldElement + deltaElement;
	    clobBalance.putString(currentIndex - 1, String.valueOf(newElement) );
	}
	return clobBalance;
    }
}
