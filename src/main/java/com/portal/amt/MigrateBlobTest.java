/*
 * Checks the static poid and flist converters against fixed inputs and expected strings, with an
 * explicit JUnit 3 suite naming each case. Every test sets the shared poidDbDelta, calls one
 * converter inside a try block and compares the result with assertEquals. An exception is only
 * printed, so the result stays null and the assertion then fails.
 */
package com.portal.amt;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * This is a test for the MigrateBlob class.
 */
public class MigrateBlobTest extends TestCase {

	/**
	 * Reset to 0 by setUp before each test; every test then assigns its own delta.
	 */
	private long poidDbDelta;



	public MigrateBlobTest(String name)
	{
	    super(name);
	}

	protected void setUp()
	{
		poidDbDelta = 0;
	}

	public void testConvertPoidList()  {
	    String testDesc = "TEST- conversion of correct POID_LIST value ";
	    // Only the number between "0.0.0." and the first '|' changes: 23 plus the delta of -21
	    // gives 2, and everything from the first '|' on, including the /item/misc entries, is
	    // copied unchanged.
	    String oldPoidList = "0.0.0.23|/item/misc 16294 0|/item/misc 15932 9|";
	    String expectedNewPoidList = "0.0.0.2|/item/misc 16294 0|/item/misc 15932 9|";
	    poidDbDelta = -21L; 
	    String newPoidList = null;

	    System.out.println(testDesc);
	    try {
	        newPoidList = MigrateBlob.convertPoidList( oldPoidList, poidDbDelta );
	    }
	    catch( Exception exc ) {
	        System.out.println( "exception: " + exc.getMessage());
		exc.printStackTrace();
	    }
			
	    Assert.assertEquals(testDesc, expectedNewPoidList,  newPoidList);
	}

	public void testConvertPoidListEmpty()  {
	    String testDesc = "TEST- conversion of an empty POID_LIST ";
	    // An empty list skips parsing, so the result is the empty string whatever the delta.
	    String oldPoidList = "";
	    String expectedNewPoidList = "";
	    poidDbDelta = 1L; 
	    String newPoidList = null;

	    System.out.println(testDesc);
	    try {
	        newPoidList = MigrateBlob.convertPoidList( oldPoidList, poidDbDelta );
	    }
	    catch( Exception exc ) {
	        System.out.println( "exception: " + exc.getMessage());
		exc.printStackTrace();
	    }
			
	    Assert.assertEquals(testDesc, expectedNewPoidList,  newPoidList);
	}

	public void testConvertPoidAccountLineage()  {
	    String testDesc = "TEST- conversion of an account_t LINEAGE value ";
	    // Each '/'-separated entry is split at ':'; the number after "0.0.0." becomes 1 plus 5,
	    // giving 6, while 41784 and 43760 are kept and the leading and trailing '/' are restored.
	    String oldLineage = "/0.0.0.1:41784/0.0.0.1:43760/";
	    String expectedNewLineage = "/0.0.0.6:41784/0.0.0.6:43760/";
	    poidDbDelta = 5L; 
	    String newLineage = null;

	    System.out.println(testDesc);
	    try {
	        newLineage = MigrateBlob.convertAccountLineage( oldLineage, poidDbDelta );
	    }
	    catch( Exception exc ) {
	        System.out.println( "exception: " + exc.getMessage());
		exc.printStackTrace();
	    }
			
	    Assert.assertEquals(testDesc, expectedNewLineage,  newLineage);
	}

	public void testConvertPoidAccountLineageEmpty()  {
	    String testDesc = "TEST- conversion of an empty account_t LINEAGE ";
	    // Empty input yields an empty string with no tokenizing.
	    String oldLineage = "";
	    String expectedNewLineage = "";
	    poidDbDelta = 5L; 
	    String newLineage = null;

	    System.out.println(testDesc);
	    try {
	        newLineage = MigrateBlob.convertAccountLineage( oldLineage, poidDbDelta );
	    }
	    catch( Exception exc ) {
	        System.out.println( "exception: " + exc.getMessage());
		exc.printStackTrace();
	    }
			
	    Assert.assertEquals(testDesc, expectedNewLineage,  newLineage);
	}

	public void testConvertFlistStringItemTransfer()  {
	    String testDesc = "TEST- conversion of item transfer FLIST";
	    String itemTransfer = "0 789 9 0\n1 107 7 0 0.0.0.1 /item/cycle_forward 13011145 5\n1 57 14 0 -250.00\n1 797 5 0 \"B1-1,3\"\n";
	    String expectedNewFlist = "0 789 9 0\n1 107 7 0 0.0.0.6 /item/cycle_forward 13011145 5\n1 57 14 0 -250.00\n1 797 5 0 \"B1-1,3\"\n";
	    String newFlist = null;
	    poidDbDelta = 5L;

	    System.out.println(testDesc);
	    try {
	        newFlist = MigrateBlob.convertFlistString( itemTransfer, poidDbDelta, "7");
	    }
	    catch( Exception exc ) {
	        System.out.println( "exception: " + exc.getMessage());
		exc.printStackTrace();
	    }
			
	    Assert.assertEquals(testDesc, expectedNewFlist,  newFlist);
	}

	public void testConvertFlistStringScheduleInput()  {
	    String testDesc = "TEST- conversion of schedule input FLIST";
	    String scheduleInput = "# number of field entries allocated 20, used 6\n0 PIN_FLD_STATUSES\tARRAY [1] allocated 20, used 3\n1     PIN_FLD_STATUS\t   ENUM [0] 10102\n1     PIN_FLD_STATUS_FLAGS    INT [0] 0\n1     PIN_FLD_POID\t     POID [0] 0.0.0.1 /service/ip 16010313 6\n0 PIN_FLD_PROGRAM_NAME\t  STR [0] \"Admin Manager\"\n0 PIN_FLD_DESCR \t  STR [0] \"[Customer requested inactivation] jkl;\"\n0 PIN_FLD_SERVICE_OBJ\t POID [0] 0.0.0.1 /service/ip 16010313 6\n0 PIN_FLD_POID\t\t POID [0] 0.0.0.1 /account 16011913 0\n0 PIN_FLD_END_T        TSTAMP [0] (1023174000) Tue Jun\t4 00:00:00 2002\n";    
  	    String expectedNewFlist = "# number of field entries allocated 20, used 6\n0 PIN_FLD_STATUSES\tARRAY [1] allocated 20, used 3\n1     PIN_FLD_STATUS\t   ENUM [0] 10102\n1     PIN_FLD_STATUS_FLAGS    INT [0] 0\n1     PIN_FLD_POID\t     POID [0] 0.0.0.6 /service/ip 16010313 6\n0 PIN_FLD_PROGRAM_NAME\t  STR [0] \"Admin Manager\"\n0 PIN_FLD_DESCR \t  STR [0] \"[Customer requested inactivation] jkl;\"\n0 PIN_FLD_SERVICE_OBJ\t POID [0] 0.0.0.6 /service/ip 16010313 6\n0 PIN_FLD_POID\t\t POID [0] 0.0.0.6 /account 16011913 0\n0 PIN_FLD_END_T        TSTAMP [0] (1023174000) Tue Jun\t4 00:00:00 2002\n";    

	    String newFlist = null;
	    poidDbDelta = 5L;

	    System.out.println(testDesc);
	    try {
	        newFlist = MigrateBlob.convertFlistString( scheduleInput, poidDbDelta, "POID");
	    }
	    catch( Exception exc ) {
	        System.out.println( "exception: " + exc.getMessage());
		exc.printStackTrace();
	    }
			
	    Assert.assertEquals(testDesc, expectedNewFlist,  newFlist);
	}

	/**
	 * Each of the six test methods is added once by name.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite();
		suite.addTest(new MigrateBlobTest("testConvertPoidList"));
		suite.addTest(new MigrateBlobTest("testConvertPoidListEmpty"));
		suite.addTest(new MigrateBlobTest("testConvertPoidAccountLineage"));
		suite.addTest(new MigrateBlobTest("testConvertPoidAccountLineageEmpty"));
		suite.addTest(new MigrateBlobTest("testConvertFlistStringItemTransfer"));
		suite.addTest(new MigrateBlobTest("testConvertFlistStringScheduleInput"));
		return suite;
	}
}
