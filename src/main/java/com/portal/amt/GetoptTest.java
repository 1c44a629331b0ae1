/*
 * Exercises the command-line parser with JUnit 3 cases gathered by an explicit suite. Valid-input
 * tests build an argument array, construct a parser with one shared ten-letter option string, and
 * pass both to validate. Validate drains the parser and checks that re-joining each option and
 * argument reproduces the joined input. Illegal-input cases check that the first getopt call
 * returns -1. Parsing runs once, in the constructor, so each input needs a new parser.
 */
package com.portal.amt;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * This is a test for the Getopt class.
 */
public class GetoptTest extends TestCase {
    /**
     * Set by each test before validation; validate prints it and uses it as the assertion message.
     */
    private String mTestCaseDesc = null;
    /**
     * Prefixes every error line the parser writes to standard error.
     */
    private String programName = "GetoptTest";

    /**
     * Each of the thirteen test methods is added once by name and runs in this order; a new test
     * must be added here to run in this suite.
     */
    public static Test suite() {
	TestSuite suite = new TestSuite();
	suite.addTest(new GetoptTest ("testOptionA"));
	suite.addTest(new GetoptTest ("testOptionB"));
        suite.addTest(new GetoptTest ("testOptionC"));
        suite.addTest(new GetoptTest ("testOptionD"));
        suite.addTest(new GetoptTest ("testOptionE"));
        suite.addTest(new GetoptTest ("testOptionF"));
        suite.addTest(new GetoptTest ("testOptionR"));
        suite.addTest(new GetoptTest ("testOptionP"));
        suite.addTest(new GetoptTest ("testOptionS"));
        suite.addTest(new GetoptTest ("testOptionH"));
        suite.addTest(new GetoptTest ("testOptionAB"));
        suite.addTest(new GetoptTest ("testOptionABCDEFRPS"));
        suite.addTest(new GetoptTest ("testOptionIllegalOption"));
	return suite;
    }

    public GetoptTest (String name) {
	super(name);
    }

    //
    // Test individual options
    //

    public void testOptionA()
    {
	mTestCaseDesc = " TEST - processing option a";
	String[] argv = {
	    new String("-a"),
	    new String("2")
			};
	// The string splits on colons into the ten options a, f, c, s, d, e, b, r, p and h; the
	// parser, not the colons, decides that only h takes no argument.
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
    }

    public void testOptionB()
    {
	mTestCaseDesc = " TEST - processing option b";
	// 2:3 is consumed as the value of -b, so validate expects -b2:3.
	String[] argv = {
	    new String("-b"),
	    new String("2:3")
			};
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
    }

    public void testOptionC()
    {
	mTestCaseDesc = " TEST - processing option c";
	String[] argv = {
	    new String("-c"),
	    new String("start")
			};
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
	// Replacing argv[1] cannot alter the previous parser's stored elements, since it parsed in its
	// constructor; each value gets its own parser.
	argv[1] = new String("stop");
	getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
	argv[1] = new String("pause");
	getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
	argv[1] = new String("continue");
	getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
	argv[1] = new String("status");
	getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
	argv[1] = new String("log");
	getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
    }

    public void testOptionD()
    {
	mTestCaseDesc = " TEST - processing option d";
	String[] argv = {
	    new String("-d"),
	    new String("6")
			};
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
    }

    public void testOptionE()
    {
	mTestCaseDesc = " TEST - processing option e";
	String[] argv = {
	    new String("-e"),
	    new String("7")
			};
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
    }

    public void testOptionF()
    {
	mTestCaseDesc = " TEST - processing option f";
	String[] argv = {
	    new String("-f"),
	    new String("amt.cfg")
			};
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
    }

    public void testOptionR()
    {
	mTestCaseDesc = " TEST - processing option r";
	String[] argv = {
	    new String("-r"),
	    new String("amtReport")
			};
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
    }

    public void testOptionP()
    {
	mTestCaseDesc = " TEST - processing option p";
	String[] argv = {
	    new String("-p"),
	    new String("PIN11")
			};
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
    }

    public void testOptionS()
    {
	mTestCaseDesc = " TEST - processing option s";
	String[] argv = {
	    new String("-s"),
	    new String("account.cfg")
			};
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
    }

    public void testOptionH()
    {
	mTestCaseDesc = " TEST - processing option H";
	String[] argv = {
	    new String("-h")
			};
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	// The parser stores a single space as the argument of -h; appending it would rebuild "-h "
	// against the joined input "-h", so this check skips arguments.
	validateOptionOnly(argv, getopt);
    }
    //
    // Test combinations of valid options
    //

    public void testOptionAB()
    {
	mTestCaseDesc = " TEST - processing option a and b";
	String[] argv = {
	    new String("-a"),
	    new String("2"),
	    new String("-b"),
	    new String("2:3")
			};
	// validate expects -a2-b2:3, so elements must come back in input order.
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv,getopt);
    }

    public void testOptionABCDEFRPS()
    {
	mTestCaseDesc = " TEST - processing option a,b,c,d,e,f,r,p and s";
	String[] argv = {
	    new String("-a"),
	    new String("2"),
	    new String("-b"),
	    new String("2:3"),
	    new String("-c"),
	    new String("start"),
	    new String("-d"),
	    new String("6"),
	    new String("-e"),
	    new String("7"),
	    new String("-f"),
	    new String("amt.cfg"),
	    new String("-r"),
	    new String("amtReport"),
	    new String("-p"),
	    new String("PIN11"),
	    new String("-s"),
	    new String("account.cfg")
			};
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	validate(argv, getopt);
    }

    //
    // Illegal option
    //

    public void testOptionIllegalOption() {
	mTestCaseDesc = " TEST - processing illegal option: ";
	System.out.println (mTestCaseDesc);
        //
        // option containing only a "-"
        //
	String argv[] = new String[1];
        // A lone dash has length 1, so the parser takes its rejecting branch and stores nothing.
        argv[0] = new String("-");
	Getopt getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	Assert.assertEquals(mTestCaseDesc + "-"
			    , getopt.getopt()
			    , -1 );
        //
        // option "a" with missing arguments
        //
	argv = new String[1];
        // -a is a known option, but nothing follows to serve as its argument, so it is not stored.
        argv[0] = new String("-a");
	getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	Assert.assertEquals(mTestCaseDesc + "-a"
			    , getopt.getopt()
			    , -1 );
        //
        // option "-" followed by a "--"
        //
        argv = new String[2];
        // Parsing stops at the first element, a lone dash, so the second element is never
        // examined; the same holds for the next two cases.
        argv[0] = new String("-");
        argv[1] = new String("--");

	getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	Assert.assertEquals(mTestCaseDesc 
			    + "- --"
			    , getopt.getopt()
			    , -1);
        //
        // option "-" followed by an illegal option "- z"
        //
        argv[0] = new String("-");
        argv[1] = new String("- z");

	getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	Assert.assertEquals(mTestCaseDesc 
			    + "- - z"
			    , getopt.getopt()
			    , -1);
	//
	// option "-" followed by an illegal option "-z"
	//
        argv[0] = new String("-");
        argv[1] = new String("-z");

	getopt = new Getopt(programName, argv, "a:f:c:s:d:e:b:r:p:h");
	Assert.assertEquals(mTestCaseDesc 
			    + "- -z"
			    , getopt.getopt()
			    , -1 );
	//
	// garbage first, valid option second, repeat of the same option third
	//
	String[] argv2 = new String[3];
        // A bare a equals an option name without its dash, which the parser rejects at once, so
        // neither -a after it is stored.
        argv2[0] = new String("a");
        argv2[1] = new String("-a");
        argv2[2] = new String("-a");

	getopt = new Getopt(programName, argv2, "a:f:c:s:d:e:b:r:p:h");
	Assert.assertEquals(mTestCaseDesc 
			    + "-a -a"
			    , getopt.getopt()
			    , -1 );
    }

    //
    // Utility methods
    //

    /**
     * Validate retrieving of an option and its argument.
     * Catenate all the values and compare to the catenation of all values in array
     */	
    private void validate(String[] argv, Getopt getopt) {
	validate(argv, getopt, true);
    }

    /**
     * Validate retrieving of an option only parameter.
     * Catenate all the values and compare to the catenation of all values in array
     */	
    private void validateOptionOnly(String[] argv, Getopt getopt) {
	validate(argv, getopt, false);
    }

    /**
     * Rebuilds each stored pair as dash, option letter and, when optionWithArg is true, its
     * argument, then compares with argv joined without separators; for -a and 2 both sides are
     * -a2.
     */
    private void validate(String[] argv, Getopt getopt, boolean optionWithArg) {
			
	System.out.println (mTestCaseDesc);
	//
	// Catenate all values
	//
        StringBuffer commandLine  = new StringBuffer("");
	for(int i = 0; i < argv.length; i++) {
	    commandLine.append(argv[i]);
	}
	System.out.println("cmdLine = " + commandLine);
	//
	// Catenate option and argument so the result can be
	// compared with the catenated argv.
	//
	int c = 0;
	StringBuffer expectedResult = new StringBuffer();
	// getopt returns -1 once every stored element has been returned.
	while((c = getopt.getopt()) != -1) {
	    // Casting the returned code back to char gives the option letter.
	    expectedResult.append("-"
		+ new String(Character.toString((char)c)));
	    if(optionWithArg) {
		String optarg = getopt.getOptarg();
		// A null argument fails the test with its description.
		if (optarg != null) {
	                expectedResult.append(getopt.getOptarg());
		}
		else {
		    Assert.assertTrue(mTestCaseDesc, false);
		}
	    }
	}
	//
	// Compare expected
	//
	System.out.println("expectedResult = " + expectedResult);
	// An early stop in parsing leaves the rebuilt text shorter than the joined input and fails
	// here; element boundaries are not checked, only the characters.
	Assert.assertTrue(mTestCaseDesc
			  , commandLine.toString().contentEquals(expectedResult));
    }
}
