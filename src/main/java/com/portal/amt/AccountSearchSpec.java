/*
 * Builds the account-search SQL for a migration job. The constructor loads SQL fragments in order
 * from classpath properties files: the account set or the account-group set, then an optional
 * custom set spliced in after the first default fragment. Each fragment is handed the shared
 * variable map that parsing later looks names up in. parseAccountSearchSpec then reads a key=value
 * spec file, checks the mandatory source and destination databases and batch size, converts other
 * values into those named variables, and concatenates the fragments into the final SQL. The
 * getters report what the last parse stored.
 */
package com.portal.amt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class AccountSearchSpec {

    /**
     * Path of the spec file last passed to parseAccountSearchSpec; it prefixes every parse error
     * message.
     */
    private String              mSearchSpecFileName;

    private AmtConfig           mAmtConfig;
    private long                mPinResetSeqMaxValue;

    /**
     * Named SQL variables keyed by spec key name; a spec line whose key is found here has its
     * value converted into that variable, and every SqlFragment is given this same map.
     */
    private HashMap<String, SqlVariable>   mVariableHash;
    /**
     * Fragments in output order: default fragments are appended, custom ones are inserted from
     * index 1 on, and the final SQL is their assembled text joined in this order.
     */
    private ArrayList<SqlFragment>         mFragmentList;

    /**
     * Accounts per batch from batch_size, held to 1..1000 by the parser.
     */
    private int                 mBatchSize;
    private MultidbInstance     mSrcMultidbInstance = null;
    private MultidbInstance     mDestMultidbInstance = null;

    private String              mAccountSearchSql;

    /**
     * Stays 0 when the spec has no max_group_size line; an empty value gives 100.
     */
    private int                 mMaxGroupSize;
    /**
     * Null unless the spec has a migration_mode line; any value other than the two known names
     * becomes ExcludeAccountGroup.
     */
    private String              mMigrationMode;


    private static final String keyValueSeparators = "=: \t\r\n\f";
    private static final String strictKeyValueSeparators = "=:";
    private static final String whiteSpaceChars = " \t\r\n\f";

    /**
     * These are resource paths resolved through the system class loader, not the file system; the
     * custom one is also prefixed with PIN_HOME/apps/amt/ to test on disk whether a custom file
     * exists.
     */
    private static final String defaultPropertiesFile = "com/portal/amt/account_search.properties";
    private static final String defaultCustomPropertiesFile = "com/portal/amt/custom_account_search.properties";
    private static final String defaultAccountGroupPropertiesFile = "com/portal/amt/account_group_search.properties";


    public AccountSearchSpec(AmtConfig amtConfig,
                             long pinResetSeqMaxValue,
                             boolean isAccountGroup)
                        throws  ParseException,
                                IOException,
                                DynamicClassLoadException
    {

        this(   amtConfig,
                pinResetSeqMaxValue,
                System.getProperties().getProperty("PIN_HOME") + "/apps/amt/" + defaultCustomPropertiesFile,
                defaultCustomPropertiesFile,
                isAccountGroup);
    }

    public AccountSearchSpec(AmtConfig amtConfig,
                             long pinResetSeqMaxValue,
                             String absFileNameCustomPropertiesFile,
                             String relFileNameCustomPropertiesFile,
                             boolean isAccountGroup)
                        throws  ParseException,
                                IOException,
                                DynamicClassLoadException
    {

        mAmtConfig           = amtConfig;
        mPinResetSeqMaxValue = pinResetSeqMaxValue;

        mVariableHash = new HashMap<String, SqlVariable>();
        mFragmentList = new ArrayList<SqlFragment>();

        // Index 0 appends each default fragment in file order.
        if (!isAccountGroup) {
            parsePropertiesFile(0, defaultPropertiesFile);
        } else {
            parsePropertiesFile(0, defaultAccountGroupPropertiesFile);
        }

        // Only the readability of the absolute file is tested here; the custom fragments
        // themselves are then read from the relative name as a classpath resource.
        if ((new File(absFileNameCustomPropertiesFile)).canRead()) {
            System.out.println("parse: absFileNameCustomPropertiesFile="+
                               absFileNameCustomPropertiesFile +
                               ", relFileNameCustomPropertiesFile="+
                               relFileNameCustomPropertiesFile);
            // Starting at index 1 puts the custom fragments, in their file order, right after the
            // first default fragment: defaults A,B,C and custom X,Y give A,X,Y,B,C.
            parsePropertiesFile(1, relFileNameCustomPropertiesFile);
        }
    }


    public String parseAccountSearchSpec(String accountSearchSpecFileName)
                throws ParseException, IOException {

        // Stored first so that error messages and getSearchSpecFileName carry this name even when
        // parsing fails.
        mSearchSpecFileName=accountSearchSpecFileName;
        boolean srcDbPresent = false;
        boolean destDbPresent = false;
        boolean batchSizePresent = false;
        LineNumberReader lin = null;

        try {
            // parse account_search.spec and validate the variable names
            lin=new LineNumberReader(new BufferedReader(new FileReader(mSearchSpecFileName)));

            String line;
            while ((line = lin.readLine()) != null) {

                String varName   = null;
                String varValue  = null;

                if (line.startsWith("#") || line.equals("")) {
                    continue;
                }

                // Only the first two '='-separated tokens are used, so text after a second '=' in
                // a value is dropped; a line without '=' gives an empty value.
                StringTokenizer st=new StringTokenizer(line,"=");
                varName=st.nextToken();
                if (st.hasMoreTokens()) {
                    varValue=st.nextToken();
                } else {
                    varValue="";
                }

                // mandatory and special variables need special handling

                if (varName.equals("dest_database")) {
                    // dest_database is checked for an empty value and for a second definition
                    // before the name is looked up in the configuration; a name the configuration
                    // does not know is also an error.
                    if (varValue.equals("")) {
                        throw new ParseException(
                            mSearchSpecFileName + ":" +
                            lin.getLineNumber() + ": " +
                            "mandatory parameter dest_database undefined", 0);
                    } else if (mDestMultidbInstance != null) {
                        throw new ParseException(
                            mSearchSpecFileName + ":" +
                            lin.getLineNumber() + ": " +
                            "duplicate definition of parameter dest_database", 0);
                    }
                    mDestMultidbInstance = mAmtConfig.getMultidbInstance(varValue);
                    if (mDestMultidbInstance != null) {
                        destDbPresent = true;
                    } else {
                        throw new ParseException(
                            mSearchSpecFileName + ":" +
                            lin.getLineNumber() + ": " +
                            "dest_database=" + varValue +
                            " not defined in Infranet.properties file", 0);
                    }
                } else if (varName.equals("src_database")) {
                    if (varValue.equals("")) {
                        throw new ParseException(
                            mSearchSpecFileName + ":" +
                            lin.getLineNumber() + ": " +
                            "mandatory parameter src_database undefined", 0);
                    } else if (mSrcMultidbInstance != null) {
                        throw new ParseException(
                            mSearchSpecFileName + ":" +
                            lin.getLineNumber() + ": " +
                            "duplicate definition of parameter src_database", 0);
                    }
                    // Unlike dest_database, the source name is also converted into the SQL
                    // variable of the same name, which must therefore be defined by the properties
                    // files.
                    mSrcMultidbInstance = mAmtConfig.getMultidbInstance(varValue);
                    if (mSrcMultidbInstance != null) {
                        srcDbPresent = true;
                        (mVariableHash.get(varName)).convertValue(varValue);
                    } else {
                        throw new ParseException(
                            mSearchSpecFileName + ":" +
                            lin.getLineNumber() + ": " +
                            "src_database=" + varValue +
                            " not defined in Infranet.properties file", 0);
                    }
                } else if (varName.equals("batch_size")) {
                    if (varValue.equals("")) {
                        throw new ParseException(
                            mSearchSpecFileName + ":" +
                            lin.getLineNumber() + ": " +
                            "mandatory parameter batch_size undefined", 0);
                    }
                    try {
                        // The range check throws ParseException, which the NumberFormatException
                        // handler below does not catch, so the range message reaches the caller:
                        // "0" fails the range check, "abc" fails the parse.
                        mBatchSize = Integer.parseInt(varValue);
                        if (mBatchSize <= 0 || mBatchSize > 1000) {
                            throw new ParseException(
                                mSearchSpecFileName + ":" +
                                lin.getLineNumber() + ": " +
                                "mandatory parameter batch_size out of [1-1000] range", 0);
                        }
                    } catch (NumberFormatException e) {
                        throw new ParseException(
                            mSearchSpecFileName + ":" +
                            lin.getLineNumber() + ": " +
                            "mandatory parameter batch_size is not a positive integer.", 0);
                    }
                    batchSizePresent = true;
                } else if (varName.equals("migration_mode")) {
                    // Matching is exact and case-sensitive; for example "includeaccountgroup"
                    // falls back to the exclusive mode.
                    if (varValue.equals("IncludeAccountGroup") || varValue.equals("ExcludeAccountGroup")) {
                        mMigrationMode = varValue;
                    } else {
                        mMigrationMode = "ExcludeAccountGroup";
                    }
                } else if (varName.equals("max_group_size")) {
                    if (varValue.equals("")) {
                        mMaxGroupSize = 100;
                    } else {
                        try {
                            mMaxGroupSize = Integer.parseInt(varValue);

                            if (mMaxGroupSize <= 0) {
                                throw new ParseException(
                                    mSearchSpecFileName + ":" +
                                    lin.getLineNumber() + ": " +
                                    "max_group_size value " + mMaxGroupSize + " is not a positive integer.", 0);
                            }
                        } catch (NumberFormatException e) {
                            throw new ParseException(
                                mSearchSpecFileName + ":" +
                                lin.getLineNumber() + ": " +
                                "max_group_size value " + mMaxGroupSize + " is not a positive integer.", 0);
                        }
                    }
                } else if (!varValue.equals("")) {
                    // Any other key with a non-empty value is converted into its SQL variable;
                    // keys with empty values are skipped silently, and unknown keys only print a
                    // warning to standard output.
                    SqlVariable sqlVariable = mVariableHash.get(varName);
                    if (sqlVariable != null) {
                        sqlVariable.convertValue(varValue);
                    } else {
                        System.out.print(mSearchSpecFileName + ":" +
                                         lin.getLineNumber() + ": ");
                        System.out.println("warning: variable " +
                                            varName + " not defined");
                        System.out.print("\tvarName=" + varName);
                        System.out.println(", varValue=" + varValue);
                    }
                }
            }
            // Checked after the whole file is read, so the three mandatory keys may appear in any
            // order.
            if (!srcDbPresent || !destDbPresent || !batchSizePresent) {
                throw new ParseException(
                    mSearchSpecFileName + ":" +
                    lin.getLineNumber() + ": " +
                    "mandatory parameter missing", 0);
            }
            // Databases are compared by mInfranetName, so two spec names that resolve to instances
            // with the same name are rejected.
            if (mSrcMultidbInstance.mInfranetName.equals(
                mDestMultidbInstance.mInfranetName)) {
                throw new ParseException(
                    mSearchSpecFileName + ":" +
                    lin.getLineNumber() + ": " +
                    "source and destination database need to be different", 0);
            }
            
            lin.close();

        } catch (ConversionException ce) {
                // A value rejected by convertValue is reported with the line number where reading
                // stopped, which is the offending line.
                throw new ParseException(
                    mSearchSpecFileName + ":" +
                    lin.getLineNumber() + ": " +
                    ce.getMessage(), 0);
        } finally {
            // Closes the reader on every exit, including parse errors.
            if (lin != null) {
                lin.close();
            }
        }

        // assemble sql fragments

        int fragmentListSize = mFragmentList.size();
        StringBuffer sb = new StringBuffer();

        // Fragments are joined without separators, so any spacing between them must come from
        // their own text; null entries are skipped.
        for (int i = 0; i < fragmentListSize; i++) {

            SqlFragment fragment = mFragmentList.get(i);
            if (fragment != null){
                sb.append(fragment.assemble());
            }
        }
        // Kept so that getAccountSearchSql returns the same text later.
        mAccountSearchSql = sb.toString();
        return mAccountSearchSql;
    }

    public String getAccountSearchSql() {
        return mAccountSearchSql;
    }

    public MultidbInstance getSrcMultidbInstance() {
        return mSrcMultidbInstance;
    }

    public MultidbInstance getDestMultidbInstance() {
        return mDestMultidbInstance;
    }

    public String getSearchSpecFileName() {
        return mSearchSpecFileName;
    }

    public int getBatchSize() {
        return mBatchSize;
    }

    public int getMaxGroupSize() {
        return mMaxGroupSize;
    }

    /**
     * The match is exact, so only the literal IncludeAccountGroup value gives true.
     */
    public boolean isInclusiveMigrationMode() {
        // Without a migration_mode line in the spec the mode is exclusive.
        if ("IncludeAccountGroup".equals(mMigrationMode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The key must name a variable in mVariableHash; the result is whatever that variable holds
     * after parsing.
     */
    public String getVariableValue(String key) {
        SqlVariable value = mVariableHash.get(key);
        String ret = value.getValue();
        return ret;
    }


    /**
     * A fragmentListIndex of 0 appends; any other value inserts at that position and advances by
     * one per fragment, which keeps file order.
     */
    private void parsePropertiesFile(int fragmentListIndex, String file)
            throws ParseException, IOException, DynamicClassLoadException {

        boolean firstTokenIsKey = false;
        boolean isKeyFound = false;
        StringBuffer fragmentValueSB = new StringBuffer();
        String key = null;

        SystemLog.sysLog(SystemLog.LOG_INFO, "parsing " + file);

        // read the account search query defined in the properties file
        LineNumberReader lin=new LineNumberReader(new BufferedReader(
                    (InputStreamReader)new InputStreamReader(
                    ClassLoader.getSystemResourceAsStream(file))));

        String line;

        while ((line = lin.readLine()) != null) {

            if (line.startsWith("#") || line.equals("")) {
                continue;
            }

            StringTokenizer st = new StringTokenizer(line, "=");
            // The fragment name is the text before the first '='; the rest of the line after that
            // '=' becomes the first piece of the value.
            String fragmentName = st.nextToken();

            // starting a new fragment: its first line, like the continuation lines, closes
            // the fragment unless it ends with a backslash.
            StringBuffer sb = new StringBuffer();
            line = line.substring(fragmentName.length() + 1);

            // continuation lines
            do {
                // Inside the do-while, continue jumps to the loop condition, which reads the next
                // line, so an empty first value or a blank or comment line inside a fragment is
                // skipped and the fragment carries on.
                if (line.startsWith("#") || line.equals("")) {
                    continue;
                }

                // A trailing backslash continues the fragment: the line is trimmed, cut at its
                // last backslash, appended, and the next line is read.
                if (line.endsWith("\\")) {
                    sb.append(removeBackSlash(line));
                    continue;
                } else {
                    // The closing line is appended without trimming.
                    sb.append(line);
                    StringBuffer fragmentValue = addLineFeed(sb);
                    SystemLog.sysLog(SystemLog.LOG_DEBUG,
                        "fragName=" + fragmentName + ", fragValue=" +
                        fragmentValue);
                    // The line number passed is that of the fragment's last line.
                    SqlFragment fragment = new SqlFragment(
                        fragmentValue.toString(), mVariableHash,
                        file, lin.getLineNumber());
                    if (fragmentListIndex == 0) {
                        mFragmentList.add(fragment);
                    } else {
                        mFragmentList.add(fragmentListIndex, fragment);
                        fragmentListIndex++;
                    }
                    // Ends this fragment and returns to the outer loop, which reads the next
                    // fragment's first line.
                    break;
                }
            } while ((line = lin.readLine()) != null);
        }
        // If the file ends while a fragment is still continued by a backslash, its collected text
        // is discarded and no fragment is added.
        lin.close();
    }

    private String removeBackSlash(String s) {
        // Leading and trailing blanks are trimmed and everything from the last backslash on is
        // removed. So "  select a, \" becomes "select a, ".
        String s1 = s.trim();
        int j = s1.lastIndexOf('\\');
        if (j != -1) {
                 s1 = s1.substring(0, j);
        }
        return s1;
    }

    // replaces each literal "\n" sequence with a real line feed
    private StringBuffer addLineFeed(StringBuffer sb) {
        String str = sb.toString();
        // This regex is a backslash followed by n, so the four characters a, \, n, b as typed in a
        // properties file become the three characters a, line feed, b.
        String orgStr = "\\\\n";
        byte[] newStr = new byte[1];
        // The one-byte array decodes to a one-character line-feed string, which has no characters
        // that are special in a replacement string.
        newStr[0] = (byte) '\n';
        str = str.replaceAll(orgStr, new String(newStr));
        // A new buffer is returned and the caller's buffer is left unchanged.
        sb = new StringBuffer(str);
        return sb;
    }
}
