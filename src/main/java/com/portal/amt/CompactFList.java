/*
 * Dumps an FList as indented text, one line per scalar field and one header line per nested FList
 * or array element, with nested content written one indent level deeper. toString starts the walk
 * at depth 0. toStringBuf enumerates the fields, picks a format from the runtime type of each
 * value and recurses into sub-FLists. fieldToString supplies the leading "indent nameID type"
 * prefix of every line. The date and decimal formatters are static and shared across threads, so
 * each use is wrapped in a lock on that formatter.
 */
package com.portal.amt;

import com.portal.pcm.ApplicationException;
import com.portal.pcm.AssocArray;
import com.portal.pcm.ByteBuffer;
import com.portal.pcm.DeterminateException;
import com.portal.pcm.EBufException;
import com.portal.pcm.FList;
import com.portal.pcm.Field;
import com.portal.pcm.FileBuffer;
import com.portal.pcm.IndeterminateException;
import com.portal.pcm.RetryableException;
import com.portal.pcm.SparseArray;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;

public class CompactFList {
    /**
     * Created lazily on the first Date field and then reused; it stays null until then.
     */
    static DateFormat mDateFormat = null;
    static DecimalFormat mDecimalFormat = 
    	new DecimalFormat("0.00");

	static {
		// With the "0.00" pattern a value always shows at least two decimals and at most 15, e.g.
		// 1.5 gives "1.50" and 0.125 gives "0.125".
		mDecimalFormat.setMaximumFractionDigits(15);
	}
	static final String NEWLINE =
		System.getProperty("line.separator", "\n");

    /**
     * Builds the text for every field of fList at the given depth, recursing with indent+1 for
     * nested FLists and array elements. An EBufException from the FList stops the walk, and the
     * text built so far is returned.
     */
    static StringBuffer toStringBuf(int indent, FList fList) {
		StringBuffer s = new StringBuffer(4096);

		try {
		    // For each field value in the FList, generate string data
		    // to describe the FList and recursively call for FList
		    // subfield values...
		    Enumeration e = fList.getFields();

		    while (e.hasMoreElements()) {
				Field field = (Field)e.nextElement();
				Object obj = fList.getField(field);

				// A null field value is written as element 0 followed by the word NULL.
				if (obj == null) {
				    s.append(fieldToString(indent, field));
				    s.append(" [0] NULL").append(NEWLINE);
				}
				else if (obj instanceof SparseArray) {

				    AssocArray.PairEnumeration pe =
							((SparseArray)obj).getPairs();

				    while (pe.hasMoreElements()) {
						AssocArray.Pair pair = 
							(AssocArray.Pair)pe.nextElement();
						// Array element keys are Integers: -1 is written as [*], -2 as [ASSIGN],
						// and any other key as its number.
						int ndx = ((Integer)pair.key()).intValue();

						s.append(fieldToString(indent, field));
						
						if (ndx == -1) {
							s.append(" [*]");
						}
					    else if (ndx == -2) {
					        s.append(" [ASSIGN]");
					    } else {
							s.append(" ").append(ndx);
						}

						// A null element gets a single NULL line; otherwise the header line ends
						// and the element's fields follow one level deeper.
						if (pair.value() == null) {
							s.append(" NULL").append(NEWLINE);
						}
						else {
							FList subf = (FList)pair.value();
							s.append(NEWLINE);
							s.append(toStringBuf(indent+1, subf).toString());
						}
				    }
				}
				else if (obj instanceof FList) {
				    s.append(fieldToString(indent, field));
					s.append(NEWLINE);
					s.append(toStringBuf(indent + 1, 
								(FList)obj).toString());
				}
				else {
						s.append(fieldToString(indent, field));
						// Scalar values are written as element 0 followed by the formatted value.
						s.append(" 0 ");

					if (obj instanceof String) {
					    s.append('\"').append(obj.toString()).append('\"');
					}
					else if (obj instanceof Date) {
						// Double-checked creation: only the first thread to take the class lock
						// builds the short date-time formatter.
						if (mDateFormat == null) {
							synchronized(DateFormat.class) {
								if (mDateFormat == null) {
									mDateFormat = DateFormat.
											getDateTimeInstance(DateFormat.
												SHORT,
												DateFormat.SHORT);
								}
							}
						}
						// Shows the epoch seconds, e.g. 1500 ms gives (1), followed by the
						// formatted local date and time; DateFormat is not thread-safe, hence the
						// lock.
						s.append('(').
							append(((Date)obj).getTime() / 1000).
							append(") ");

						synchronized(mDateFormat) {
							s.append(mDateFormat.format((Date)obj));
						}
					}
				    else if (obj instanceof FileBuffer) {
						FileBuffer f = (FileBuffer)obj;
						s.append("flag/size/offset/xbuf_file ");
						s.append("0x");
						// The flag text depends only on whether the buffer is a read buffer; the
						// size, offset and file name follow it.
						if (f.isReadBuffer()) {
					 	    s.append("03 ");
						}
						else {
					 	    s.append("01 ");
					    }

						// append the buffer size and offset...
						s.append(f.getSize()).append(' ').
						  append(f.getOffset()).append(' ').
						  append(f.getFilename());
				    }
				    else if (obj instanceof ByteBuffer) {
						ByteBuffer b = (ByteBuffer)obj;

						s.append("flag/size/offset ");

						// append the buffer flags...
						s.append("0x");
						if (b.isReadBuffer()) {
					 	    s.append("02 ");
						}
						else {
					 	    s.append("00 ");
					    }

						// append the buffer size and offset...
						s.append(b.getSize()).append(' ').
						  append(b.getOffset()).append(' ');

						byte byteBuf[] = b.getBytes();

						if (byteBuf == null) {
						    s.append("NULL data ptr");
						}
						else {

							// now output the actual bytes of data as
							// pairs of hex digits, 16 bytes per row
							// with a leading x

							s.append("data: ").append(NEWLINE);

							String paddingZeros = "000000";
							String paddingSpaces =
								"                                ";

							// Writes a hex dump in rows of up to 16 bytes: an x and a six-digit
							// hex offset, the bytes as two hex digits each, then the printable
							// ASCII. For example, the third row starts with x000020.
							for (int i = 0; i < byteBuf.length;) {
								s.append("x");

								// add leading zeros to the text...
								String numStr = 
									Integer.toHexString(i).toUpperCase();

								s.append(paddingZeros.
										substring(numStr.length())).
								  append(numStr).
								  append("  ");

								// add a row of hex digits...
								int stride = 16;
								int j;

								// The last row may be short, e.g. 20 bytes give a second row of 4.
								if (i + stride > byteBuf.length) {
								    stride = byteBuf.length - i;
								}

								for (j = i; j < i + stride; j++) {
									numStr =
										Integer.toHexString(byteBuf[j]);

									// Integer.toHexString sign-extends negative bytes, so -1 gives
									// ffffffff and only the last two digits, ff, are kept; 10
									// gives a and gets a leading zero.
									if (numStr.length() > 2) {
										numStr =
										  numStr.
											substring(numStr.
											  length() - 2);
									}

									if (numStr.length() == 1) {
									    // add leading zero...
									    s.append("0");
									}

									s.append(numStr.toUpperCase());
								}

								// add some white space between 
								// hex string and the ascii format data
								s.append("   ").
								  append(paddingSpaces.
										substring(2 * stride));

								// add an ascii representation...
								for (j = i; j < i + stride; j++) {
									// Bytes 32 to 126 are printed as characters; every other
									// value, including negative bytes, is printed as a dot.
									if ((byteBuf[j] <= 126) &&
										(byteBuf[j] >= 32)) {
										s.append((char)byteBuf[j]);
									}
									else {
										s.append(".");
									}
								}

								// separate rows with a line break...
								if (i + 16 < byteBuf.length) {
								    s.append(NEWLINE);
								}

								// move along to the next set of
								// data within the buffer..
								i += 16;
							}
						}
				    }
					else if (obj instanceof byte[]) {
						byte[] byteBytes = (byte[])obj;
						if (byteBytes == null) {
						    s.append("0");
						}
						else {
							// Raw byte arrays are written as their length, then the bytes as
							// unbroken two-digit uppercase hex, trimmed and padded as in the dump
							// above.
							s.append(byteBytes.length).append(" ");
							for (int i = 0; i < byteBytes.length; i++) {
								String numStr =
								  Integer.toHexString(byteBytes[i]);

								if (numStr.length() > 2) {
									numStr =
							 		  numStr.substring(numStr.length() - 2);
								}

								if (numStr.length() == 1) {
								    // add leading zero...
								    s.append("0");
								}

								s.append(numStr.toUpperCase());
							}
						}
				    }
					else if (obj instanceof BigDecimal) {

						synchronized(mDecimalFormat) {
							// The BigDecimal is formatted through its double value.
							double factor = ((BigDecimal)obj).doubleValue();
							s.append(mDecimalFormat.format(factor).toString());
						}
				    }
				    else if (obj instanceof EBufException) {
						// Format error buffer
						EBufException err = (EBufException)obj;

						s.append("loc ").append(err.getLocation());
						s.append(", pin_errclass ");

						// The error class number comes from the exception's subclass, checked in
						// this order; any other EBufException gives 0.
						if (err instanceof DeterminateException) {
							s.append("1");
					    } else if (err instanceof IndeterminateException) {
    						s.append("2");
		    			} else if (err instanceof RetryableException) {
				    		s.append("3");
				    	} else if (err instanceof ApplicationException) {
    						s.append("4");
						} else {
    						s.append("0");
		    			}

						s.append(", pin_err ").append(err.getError());
						s.append(", fld ").append(err.getField());
						s.append(", rec_id ").append(err.getRecordID());
						s.append(", resd ").append(err.getReserved());
						s.append(", fac  ").append(err.getFacility());
						s.append(", MsgID ").append(err.getMessageID());

						long time = err.getErrorTime().getTime();
						// Splits the error time in milliseconds, e.g. 1234567 ms gives time-sec
						// 1234 and time-usec 567000 (the millisecond remainder times 1000).
						int timeSec = (int)(time / 1000);
						int timeMicroSec = (int)
							(time - (timeSec * 1000L)) * 1000;

						s.append(", time-sec ").append(timeSec);
						s.append(", time-usec ").append(timeMicroSec);
						s.append(", ver ").append(err.getVersion());
						s.append(", resd2 ").append(err.getReserved2());
					}
					else {
						// Any other value type falls back to its own toString.
						s.append(obj.toString());
					}
					s.append(NEWLINE);
				}
		    }
		}
		catch (EBufException e) {
		}

		return (s);
	}

	/**
	 * Builds the line prefix: the indent depth, a space, the numeric field name ID, a space and
	 * the type text. For indent 1, name 7 and type 5 the result is "1 7 5".
	 */
	static String fieldToString(int indent, Field f) {
		String paddingSpaces = "                                        ";

		StringBuffer s = new StringBuffer();

		StringBuffer paddingBuf = new StringBuffer(" ");

		// Construct the field name....
		String fieldName = Integer.toString(f.getNameID());

		String typeStr = Integer.toString(f.getTypeID());
		// The decimal type ID contains no underscore, so lastIndexOf gives -1 and the whole number
		// is kept.
		String fType = typeStr.substring(typeStr.lastIndexOf("_") + 1);

		s.append(indent).append(paddingBuf);
		s.append(fieldName);
		int extraSpaces = s.length();

		int numTypeChars = fType.length();
		s.append(" ").append(fType);

		return (s.toString());
    }

	/**
	 * Returns a dump of the Flist.
	 *
	 * @param myFList The flist to display.
	 */

    public static String toString(FList myFList) {
		return (toStringBuf(0, myFList).toString());
	}
}
