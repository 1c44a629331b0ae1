package com.portal.amt;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements parsing of command line options and their arguments.
 */
public class Getopt {

    /**
     * Represents the name of the program executing the getopt processing.
     */
    private String mProgramName = null;
    /**
     * Represents the array of strings representing command line arguments.
     */
    private String[] mArgv = null;
    /**
     * Represents the list of accepted user options.
     */
    private Hashtable hashtableUserOptions = null;
    /**
     * Represents the list of parsed options and their arguments.
     */
    private Vector vectOptsArgs = new Vector();
    //
    // These variables are used during iterations through the list of elements.
    //
    private int mCurrentIndex = 0;
    private Element mCurrentElement = null;

    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////
    public Getopt(String prog, String[] argv, String opts) {
	// The table must be filled before processCmdLine runs, since parsing checks each argument
	// against it. All parsing happens here, in the constructor.
	hashtableUserOptions = new Hashtable();
	mProgramName = prog;
	mArgv = argv;
	getUserOptions(opts);
	processCmdLine();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Private methods
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Validates the option and its value and stores in array.
     */
    private void processCmdLine() {
	// Parsing stops at the first bad element, and elements stored before it stay available through
	// getopt. Grouped forms such as "-ab" exceed two characters and stop parsing, and so does an
	// option letter that is not one of the user options.
	for( int index=0; index < mArgv.length; index++ ) {
	    //
	    // If somehow there are white spaces in the command line
	    // element, get rid of them here
	    //
	    String arg = mArgv[index].trim();
	    //
	    // Stop processing at the first argument that is too long
	    // or matches a user option name without a leading "-".
	    //
	    if( arg.length() > 2
	    || hashtableUserOptions.containsKey(arg) )
	    {
		System.err.println(mProgramName
		    + " invalid or duplicate option: " + arg);
		break;
	    }

	    //
	    // Is it an option parameter? Cut the option parameter.
	    //
	    int oppos = arg.indexOf('-');
	    if( oppos != -1 && arg.length() > 1 ) {
		// Everything after the first '-' is the option name, e.g. "-a" gives "a".
		String opt = arg.substring(oppos + 1);
		String optarg = null;
		if( !hashtableUserOptions.containsKey(opt) ) {
		    System.err.println(mProgramName + " Invalid or missing option.");
		    break;
		}

		//
		// This is a special case. The option does not have
		// a parameter. Use a single space as its argument.
		//
		if(opt.equals("h")) {
		    // A non-null argument lets callers that test getOptarg for null still accept "h".
		    optarg = " ";
		}
		//
		// Validate that if this option is missing a parameter,
		// exit.  We do this before enqueuing the element.
		//
		else if(index+1 >= mArgv.length) {
		    System.err.println(mProgramName + " Option "
			+ opt + " is missing argument.");
		    break;
		}
		//
		// Normal case: option has a parameter.
		//
		else {
		    // The next element is taken as the argument exactly as it is, even if it begins with
		    // '-'. index++ keeps it from being parsed as an option.
		    optarg = mArgv[index+1];
		    index++;
		}
		//
		// Store the element
		//
		vectOptsArgs.add(new Element(opt, optarg));
	    }

	    else {
		System.err.println(mProgramName + " Invalid or missing option.");
		break;
	    }
	}
    }

    /**
     * Store the list of user defined options in Hashtable.
     */
    private void getUserOptions(String options) {
	// Colons only separate names, e.g. "a:f:h" gives keys a, f and h. They do not mark which
	// options take an argument; only "h" is treated as argument-less.
	StringTokenizer st = new StringTokenizer(options, ":");
	while(st.hasMoreTokens()) {
	    // get rid of white spaces in the option name
	    String opt = st.nextToken().trim();
	    hashtableUserOptions.put(opt, opt);
	}
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Returns the next option.
     *
     * @return int containing option if successful, -1 if error
     */
    public int getopt() {
	// Only the first character of the option name is returned. The cursor is never reset, so the
	// list can be walked only once.
	int option = -1;
	//
	// If more parsed options remain, return the next one.
	//
	if( mCurrentIndex < vectOptsArgs.size()) {
	    //
	    // Get the next element
	    //
	    mCurrentElement = (Element) vectOptsArgs.get(mCurrentIndex++);
	    //
	    // Return the option value.
	    //
	    option = mCurrentElement.getOption().charAt(0);
	}
	return option;
    }

    /**
     * Returns the Option Argument.
     *
     * @return value of the option if successful, null if error
     */
    public String getOptarg() {
	// Once the list is exhausted, this still returns the argument of the last element returned.
	String optarg = null;
	//
	// Only available after an option has been retrieved.
	//
	if( mCurrentElement != null ) {
	    //
	    // Return the option argument.
	    //
	    optarg = mCurrentElement.getArgument();
	}
	return optarg;
    }

    /**
     * Stores option and its optArgument
     */
    public class Element {
	private String mOption;
	private String mArgument;

	//////////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	//////////////////////////////////////////////////////////////////////
	public Element(String option, String argument) {
	    mOption = option;
	    mArgument = argument;
	}

	//////////////////////////////////////////////////////////////////////
	//
	// Public Methods
	//
	//////////////////////////////////////////////////////////////////////
	public String getOption() {
	    return mOption;
	}

	public String getArgument() {
	    return mArgument;
	}

    }
}
