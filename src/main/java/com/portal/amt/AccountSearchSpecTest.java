/*
 * Unit tests for the account-search pieces of the AMT package, run as a fixed JUnit 3 suite. The
 * first group feeds sample strings to the Conversion objects start_creation_date, poid_list,
 * bill_day_of_month and max_accounts. They check either the converted string or the class name of
 * the exception thrown. The later tests write a custom_account_search.properties file and an
 * account_search.cfg file under a temporary tree, build an AccountSearchSpec from them, then check
 * the parse errors, the generated SQL, a live query against the source database, and the public
 * getters. Every test rewrites the files it reads before it builds the spec, so one test's files
 * do not feed the next.
 */
package com.portal.amt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/*
 * Class to test custom conversion function objects -
 *      com.portal.amt.start_creation_date
 *      com.portal.amt.poid_list
 *      com.portal.amt.bill_day_of_month
 *      com.portal.amt.max_accounts
 * method to parse account_search config file
 * method to parse custom_account_search config file
 * method to check mandatory parameter provided in account_search config
 * method to execute account_search sql statement
 * public access methods
 */
public class AccountSearchSpecTest extends TestCase {

    /**
     * Configuration loaded once per test instance from the Infranet.properties path under
     * PIN_HOME; it is passed unchanged to every AccountSearchSpec built here.
     */
    private AmtConfig amtConfig;
    /**
     * Passed as the second AccountSearchSpec argument; it is set to 0 in the constructor and no
     * test changes it.
     */
    private int pinResetSeqNumber;
    /**
     * Root of every file the tests write; on a Unix-style system this is "/tmp".
     */
    String pinHomeDir = File.separator + "tmp";
    String amtPkgDir = "com" + File.separator + "portal"
                     + File.separator + "amt";
    /**
     * Ends with a separator, so the cfg path is built by plain concatenation with
     * searchSpecFileName, as in searchSpecFileDir + searchSpecFileName.
     */
    String searchSpecFileDir =  pinHomeDir + File.separator + "apps"
        + File.separator + "amt" + File.separator;
    /**
     * Has no trailing separator, so absConfigFileName below has to insert one between the
     * directory and the file name.
     */
    String configFileDir =  pinHomeDir + File.separator + "apps"
        + File.separator + "amt" + File.separator + amtPkgDir;
    String searchSpecFileName = "account_search.cfg";
    String configFileName = "custom_account_search.properties";
    /**
     * Full path of the properties file that the custom-search tests write, e.g.
     * /tmp/apps/amt/com/portal/amt/custom_account_search.properties.
     */
    String absConfigFileName = configFileDir + File.separator + configFileName;
    /**
     * Same file named relative to the package directory, e.g.
     * com/portal/amt/custom_account_search.properties; both forms go to the AccountSearchSpec
     * constructor together.
     */
    String relConfigFileName = amtPkgDir + File.separator + configFileName;

    /**
     * Builds the suite of tests in the order they are run
     */
    public static Test suite() {
        // Tests are added by method name, so a renamed test method has to be renamed here too or
        // the suite fails to find it.
        TestSuite suite = new TestSuite();

        suite.addTest(new AccountSearchSpecTest("testFunctionObjectStartCreationDate"));
        suite.addTest(new AccountSearchSpecTest("testFunctionObjectPoidList"));
        suite.addTest(new AccountSearchSpecTest("testFunctionObjectPoidListInvalidPoidId0"));
        suite.addTest(new AccountSearchSpecTest("testFunctionObjectBillDayOfMonth"));
        suite.addTest(new AccountSearchSpecTest("testFunctionObjectMaxAccounts"));
        suite.addTest(new AccountSearchSpecTest("testParseCustomAccountSearchNoFunctionObject"));
        suite.addTest(new AccountSearchSpecTest("testParseCustomAccountSearchWithFunctionObject"));
        suite.addTest(new AccountSearchSpecTest("testParseCustomAccountSearchReservedVariableName"));
        suite.addTest(new AccountSearchSpecTest("testParseCustomAccountSearchMissingBracket"));
        suite.addTest(new AccountSearchSpecTest("testParseAccountSearch"));
        suite.addTest(new AccountSearchSpecTest("testParseAccountSearchMandatoryParameterMissing"));
        suite.addTest(new AccountSearchSpecTest("testExecuteAccountSearch"));
        suite.addTest(new AccountSearchSpecTest("testPublicMethodsAccountSearch"));

        return suite;
    }

    /**
     * Creates the named test and loads the AMT configuration
     */
    public AccountSearchSpecTest(String name) {
        super(name);
        // Sends SystemLog output to a file, so logging from the classes under test is kept apart
        // from the System.out messages these tests print.
        SystemLog.redirectLogOutput("account_search_spec_test.out");
        // Reads the PIN_HOME system property; if it is not set, the string concatenation yields a
        // path that begins with "null".
        amtConfig = new AmtConfig(System.getProperty("PIN_HOME") + File.separator
                                + "sys" + File.separator + "amt" + File.separator + "Infranet.properties");

        pinResetSeqNumber = 0;
    }

    public void testFunctionObjectStartCreationDate() {
        String msg = "TEST- conversion of start_creation_date parameter value ";
        String parameterValue = "06/25/2005";
        // Expected output is fixed text, so this assertion depends on the time zone the conversion
        // uses for the date.
        String expectedConversionResult = "1119682800";
        String conversionResult = null;

        System.out.println(msg);

        // Any exception is printed but not rethrown, which leaves conversionResult null and makes
        // the assertion below fail with the message instead.
        Conversion conversion = new start_creation_date();
        try {
            conversionResult = conversion.convert(parameterValue);
        } catch(Exception ex) {
            System.out.println("exception: " + ex.getMessage());
            ex.printStackTrace();
        }

        Assert.assertEquals(msg, expectedConversionResult, conversionResult);
    }
    public void testFunctionObjectPoidList() {
        String msg = "TEST- validation of poid_list parameter value ";
        // Ten ids, each followed by a comma and a space, used as a block repeated in the loop
        // below.
        String tmpPoidList = "29155, 29156, 29157, 29158, 29159, 29160, 29161, 29162, 29163, 29164, ";
        StringBuffer poidListValue = new StringBuffer();

        String expectedConversionResult = null;
        String conversionResult = null;

        String expectedExceptionClassName = "com.portal.amt.ConversionException";
        String actualExceptionClassName = null;

        System.out.println(msg);

        // 101 blocks of ten ids plus the final id appended after the loop gives a list of 1011
        // entries, which the test expects poid_list to reject.
        for(int ii = 1; ii <= 101; ii++) {
            poidListValue.append(tmpPoidList);
        }
        poidListValue.append("29155");

        // Only the exception class is checked; conversionResult is left as it was.
        Conversion conversion = new poid_list();
        try {
            conversionResult = conversion.convert(poidListValue.toString());
        } catch(Exception ex) {
            System.out.println("exception message: " + ex.getMessage());
            actualExceptionClassName = ex.getClass().getName();
            System.out.println("exception class name: " + actualExceptionClassName);
        }

        // If convert returns normally, actualExceptionClassName stays null and the assertion
        // fails.
        Assert.assertEquals(msg, expectedExceptionClassName, actualExceptionClassName);
    }
    public void testFunctionObjectPoidListInvalidPoidId0() {
        String msg = "TEST- validation of poid_list parameter value ";
        // last Poid id0 value is not numeric
        String poidListValue = "29155, 29156, 29157, 29158, 29159, 29160, 29161, 29162, 29163, a9164";

        String expectedConversionResult = null;
        String conversionResult = null;

        String expectedExceptionClassName = "com.portal.amt.ConversionException";
        String actualExceptionClassName = null;

        System.out.println(msg);

        Conversion conversion = new poid_list();
        try {
            conversionResult = conversion.convert(poidListValue);
        } catch(Exception ex) {
            System.out.println("exception message: " + ex.getMessage());
            actualExceptionClassName = ex.getClass().getName();
            System.out.println("exception class name: " + actualExceptionClassName);
        }

        Assert.assertEquals(msg, expectedExceptionClassName, actualExceptionClassName);
    }
    public void testFunctionObjectBillDayOfMonth() {
        String msg = "TEST- conversion of bill_day_of_month parameter value ";
        String conversionResult1 = null;
        String parameterValue1 = "31";
        String conversionResult2 = null;
        String parameterValue2 = "1";

        String parameterValue3 = null;

        String expectedExceptionClassName = "com.portal.amt.ConversionException";
        String actualExceptionClassName = null;

        System.out.println(msg);

        // Set apart from the two valid values, so that the out-of-range input is the last one
        // converted.
        parameterValue3 = "50";
        Conversion conversion = new bill_day_of_month();
        try {
            // The order matters: 31 and 1 are converted and stored before 50 throws, so both
            // equality checks and the exception check below can pass in one run.
            conversionResult1 = conversion.convert(parameterValue1);
            conversionResult2 = conversion.convert(parameterValue2);
            conversion.convert(parameterValue3);
        } catch(Exception ex) {
            System.out.println("exception message: " + ex.getMessage());
            actualExceptionClassName = ex.getClass().getName();
            System.out.println("exception class name: " + actualExceptionClassName);
        }

        // Valid days come back unchanged, e.g. "31" converts to "31".
        Assert.assertEquals(msg, parameterValue1, conversionResult1);
        Assert.assertEquals(msg, parameterValue2, conversionResult2);

        Assert.assertEquals(msg, expectedExceptionClassName, actualExceptionClassName);
    }
    public void testFunctionObjectMaxAccounts() {
        String msg = "TEST- validation of max_accounts parameter value ";
        // parameter value expected to be a positive number
        String maxAccountsValue = null;
        // A negative count is expected to make max_accounts throw a ConversionException.
        maxAccountsValue = "-30";

        String expectedConversionResult = null;
        String conversionResult = null;

        String expectedExceptionClassName = "com.portal.amt.ConversionException";
        String actualExceptionClassName = null;

        System.out.println(msg);

        Conversion conversion = new max_accounts();
        try {
            conversionResult = conversion.convert(maxAccountsValue);
        } catch(Exception ex) {
            System.out.println("exception message: " + ex.getMessage());
            actualExceptionClassName = ex.getClass().getName();
            System.out.println("exception class name: " + actualExceptionClassName);
        }

        Assert.assertEquals(msg, expectedExceptionClassName, actualExceptionClassName);
    }
    /*
        expecting exception to be thrown
    */
    public void testParseCustomAccountSearchNoFunctionObject() {
        String msg = "TEST- parsing of custom_account_search.properties file\n"
                   + "       file contains variable without matching function object";

        String customAccountSearchValue = null;

        String expectedExceptionClassName = "com.portal.amt.DynamicClassLoadException";
        String actualExceptionClassName = null;

        System.out.println(msg);

        // The value refers to the variable {account_state_test}, and the test expects
        // AccountSearchSpec to fail loading a matching class for that name, with
        // DynamicClassLoadException.
        customAccountSearchValue = "cust_acct_search_account_state_constraint=-- cust_acct_search_account_state_constraint: account_state \n"
                + "AND EXISTS (SELECT an.obj_id0 FROM account_nameinfo_t an WHERE an.obj_id0 = a.poid_id0 and an.state = '{account_state_test}') \n";
        // Overwrites the properties file so that the spec built below reads only this one entry.
        writeStringToFile(configFileDir, configFileName, customAccountSearchValue);

        try {
            // The spec is never used; only whether building it throws is checked.
            AccountSearchSpec spec = new AccountSearchSpec(amtConfig, pinResetSeqNumber, absConfigFileName, relConfigFileName, false);
        } catch(Exception ex) {
            System.out.println("exception message: " + ex.getMessage());
            actualExceptionClassName = ex.getClass().getName();
            System.out.println("exception class name: " + actualExceptionClassName);
        }

        Assert.assertEquals(msg, expectedExceptionClassName, actualExceptionClassName);
    }
    /*
        a matching function object class com.portal.amt.account_state shall be found
    */
    public void testParseCustomAccountSearchWithFunctionObject() {
        String msg = "TEST- parsing of custom_account_search.properties file\n"
                   + "       matching function object is provided";

        AccountSearchSpec spec=null;
        String customAccountSearchValue = null;

        System.out.println(msg);

        // Same entry as the previous test, except that the variable is {account_state}, which the
        // test expects to resolve to a loadable class.
        customAccountSearchValue = "cust_acct_search_account_state_constraint=-- cust_acct_search_account_state_constraint: account_state \n"
                + "AND EXISTS (SELECT an.obj_id0 FROM account_nameinfo_t an WHERE an.obj_id0 = a.poid_id0 and an.state = '{account_state}') \n";
        writeStringToFile(configFileDir, configFileName, customAccountSearchValue);

        try {
            spec = new AccountSearchSpec(amtConfig, pinResetSeqNumber, absConfigFileName, relConfigFileName, false);
        } catch(Exception ex) {
            // On failure only the message is printed; spec stays null and the assertTrue below
            // reports the failure.
            System.out.println("exception message: " + ex.getMessage());
        }

        Assert.assertTrue(msg, (spec != null));

    }
    public void testParseCustomAccountSearchReservedVariableName() {
        String msg = "TEST- parsing of custom_account_search.properties file\n"
                   + "       use of a reserved variable name account_status";

        String customAccountSearchValue = null;

        String expectedExceptionClassName = "java.text.ParseException";
        String actualExceptionClassName = null;

        System.out.println(msg);

        // Uses {account_status} as the variable; account_status is also a key in
        // account_search.cfg, and this name is expected to be rejected with a ParseException.
        customAccountSearchValue = "cust_acct_search_account_state_constraint=-- cust_acct_search_account_state_constraint: account_state \n"
                + "AND EXISTS (SELECT an.obj_id0 FROM account_nameinfo_t an WHERE an.obj_id0 = a.poid_id0 and an.state = '{account_status}') \n";
        writeStringToFile(configFileDir, configFileName, customAccountSearchValue);

        try {
            AccountSearchSpec spec = new AccountSearchSpec(amtConfig, pinResetSeqNumber, absConfigFileName, relConfigFileName, false);
        } catch(Exception ex) {
            System.out.println("exception message: " + ex.getMessage());
            actualExceptionClassName = ex.getClass().getName();
            System.out.println("exception class name: " + actualExceptionClassName);
        }

        Assert.assertEquals(msg, expectedExceptionClassName, actualExceptionClassName);
    }
    /*
        expecting java.text.ParseException thrown
    */
    public void testParseCustomAccountSearchMissingBracket() {
        String msg = "TEST- parsing of custom_account_search.properties file\n"
                   + "       missing right bracket following variable name";

        String customAccountSearchValue = null;

        String expectedExceptionClassName = "java.text.ParseException";
        String actualExceptionClassName = null;

        System.out.println(msg);

        // The placeholder opens with '{' but the closing '}' is missing before the quote, which is
        // expected to raise a ParseException during parsing.
        customAccountSearchValue = "cust_acct_search_account_state_constraint=-- cust_acct_search_account_state_constraint: account_state \n"
                + "AND EXISTS (SELECT an.obj_id0 FROM account_nameinfo_t an WHERE an.obj_id0 = a.poid_id0 and an.state = '{account_state') \n";
        writeStringToFile(configFileDir, configFileName, customAccountSearchValue);

        try {
            AccountSearchSpec spec = new AccountSearchSpec(amtConfig, pinResetSeqNumber, absConfigFileName, relConfigFileName, false);
        } catch(Exception ex) {
            System.out.println("exception message: " + ex.getMessage());
            actualExceptionClassName = ex.getClass().getName();
            System.out.println("exception class name: " + actualExceptionClassName);
        }

        Assert.assertEquals(msg, expectedExceptionClassName, actualExceptionClassName);
    }

    public void testParseAccountSearch() {
        String msg = "TEST- parsing of account_search.cfg file\n";

        System.out.println(msg);

        String customAccountSearchValue = null;
        // Rewritten here because the spec built below reads this file as well as the cfg file.
        customAccountSearchValue = "cust_acct_search_account_state_constraint=-- cust_acct_search_account_state_constraint: account_state \n"
                + "AND EXISTS (SELECT an.obj_id0 FROM account_nameinfo_t an WHERE an.obj_id0 = a.poid_id0 and an.state = '{account_state}') \n";
        writeStringToFile(configFileDir, configFileName, customAccountSearchValue);

        String accountSearchValue = null;
        // Sets one value for each search parameter; start and end dates are equal so the date
        // constraint covers a single day.
        accountSearchValue = "src_database=0.0.0.1\n"
                           + "dest_database=0.0.0.2\n"
                           + "batch_size=100\n"
                           + "start_creation_date=01/01/2001\n"
                           + "end_creation_date=01/01/2001\n"
                           + "product_name=Product 1a - Internet Access\n"
                           + "account_status=Active\n"
                           + "bill_day_of_month=28\n"
                           + "max_accounts=200\n"
                           + "poid_list=12345\n";
        writeStringToFile(searchSpecFileDir, searchSpecFileName, accountSearchValue);

        String expectedAccountSearchSql = null;
        // Exact text expected from parseAccountSearchSpec, including the comment lines and
        // spacing, so any change to the SQL template or its whitespace breaks this test.
        expectedAccountSearchSql = "-- acct_search_select: default \n"
                         + "SELECT \n"
                         + "DISTINCT a.poid_id0 \n"
                         + "FROM account_t a \n"
                         + "WHERE \n"
                         + "-- exclude accounts which have already been submitted \n"
                         + "NOT EXISTS (SELECT ad.poid_id0 FROM job_batch_accounts_t ad WHERE ad.account_obj_id0 = a.poid_id0 and ad.account_obj_db = 1) \n"
                         + "AND a.poid_id0 > 1 \n"
                         + "-- exclude previously migrated accounts \n"
                         + "AND a.poid_db IS NOT NULL \n"
                         + "-- exclude remittance accounts \n"
                         + "AND a.attribute != 1 \n"
                         + "-- exclude parent in account hierarchy \n"
                         + "AND a.group_obj_id0 = 0 \n"
                         + "-- cust_acct_search_account_state_constraint: account_state "
                         + "-- acct_search_date_constraint: \n"
                         + "AND a.created_t >= 978336000 AND a.created_t <= 978422399 \n"
                         + "-- acct_search_bill_constraint: \n"
                         + "AND a.actg_cycle_dom = 28 \n"
                         + "-- acct_search_status_constraint: \n"
                         + "AND a.status = 10100 \n"
                         + "-- acct_search_poid_list_constraint: \n"
                         + "AND a.poid_id0 in (12345) \n"
                         + "-- acct_search_product_name_constraint: \n"
                         + "AND exists (SELECT 1 FROM purchased_product_t ap, product_t p "
                         + "WHERE ap.product_obj_id0 = p.poid_id0 AND p.name = 'Product 1a - Internet Access' "
                         + "AND ap.account_obj_id0 = a.poid_id0) \n"
                         + "-- acct_search_max_accounts_constraint \n"
                         + "AND rownum <= 200 \n"
                         + "-- acct_search_default_constraint: default, exclude branded accounts \n"
                         + "AND a.account_type != 2 \n"
                         + "AND a.brand_obj_id0 = 1 \n"
                         + "-- exclude children in account hierarchy \n"
                         + "MINUS \n"
                         + "SELECT gbm.object_id0 \n"
                         + "FROM group_billing_members_t gbm \n"
                         + "-- exclude children in sponsorship \n"
                         + "MINUS \n"
                         + "SELECT gsm.object_id0 \n"
                         + "FROM group_sponsor_members_t gsm \n"
                         + "-- exclude parent of sponsorship \n"
                         + "MINUS \n"
                         + "SELECT g.parent_id0 \n"
                         + "FROM group_t g ";

        String accountSearchSql = null;
        try {
            // Exceptions are printed with their stack trace and leave accountSearchSql null, so
            // the assertion then reports a mismatch instead of an error.
            AccountSearchSpec spec = new AccountSearchSpec(amtConfig, pinResetSeqNumber, absConfigFileName, relConfigFileName, false);
            System.out.println("parsing account search file " + searchSpecFileDir + searchSpecFileName);
            accountSearchSql = spec.parseAccountSearchSpec(searchSpecFileDir + searchSpecFileName);
        } catch(Exception ex) {
            System.out.println("exception message: " + ex.getMessage());
            ex.printStackTrace();
        }

        Assert.assertEquals(msg, expectedAccountSearchSql, accountSearchSql);
    }
    public void testParseAccountSearchMandatoryParameterMissing() {
        String msg = "TEST- parsing of account_search.cfg file\n"
                   + "       mandatory parameter missing";

        System.out.println(msg);

        String customAccountSearchValue = null;
        customAccountSearchValue = "cust_acct_search_account_state_constraint=-- cust_acct_search_account_state_constraint: account_state \n"
                + "AND EXISTS (SELECT an.obj_id0 FROM account_nameinfo_t an WHERE an.obj_id0 = a.poid_id0 and an.state = '{account_state}') \n";
        writeStringToFile(configFileDir, configFileName, customAccountSearchValue);

        String accountSearchValue = null;
        // Each of the four cases writes one bad cfg file and expects parseAccountSearchSpec to
        // throw a ParseException; the assertion is inside the loop, so the first case that does
        // not throw ends the test.
        for(int ii = 1; ii <= 4; ii++) {

            switch(ii) {
                // dest_database is present but empty, which counts as missing.
                case 1:
                    // missing dest_database mandatory parameter
                    accountSearchValue = "src_database=0.0.0.1\n"
                               + "dest_database=\n"
                               + "batch_size=100\n"
                               + "start_creation_date=01/01/2001\n"
                               + "end_creation_date=01/01/2001\n"
                               + "product_name=Product 1a - Internet Access\n"
                               + "account_status=Active\n"
                               + "bill_day_of_month=28\n"
                               + "max_accounts=200\n"
                               + "poid_list=12345\n";
                    break;
                // Well-formed except for the destination name, which this case expects to be
                // rejected as a database name.
                case 2:
                    // destination database 0.0.0.3 is expected to be rejected
                    accountSearchValue = "src_database=0.0.0.1\n"
                                   + "dest_database=0.0.0.3\n"
                                   + "batch_size=100\n"
                                   + "start_creation_date=01/01/2001\n"
                                   + "end_creation_date=01/01/2001\n"
                                   + "product_name=Product 1a - Internet Access\n"
                                   + "account_status=Active\n"
                                   + "bill_day_of_month=28\n"
                                   + "max_accounts=200\n"
                                   + "poid_list=12345\n";
                    break;
                // src_database appears twice and dest_database is absent.
                case 3:
                    // duplicate src_database mandatory parameter
                    accountSearchValue = "src_database=0.0.0.1\n"
                                   + "src_database=0.0.0.2\n"
                                   + "batch_size=100\n"
                                   + "start_creation_date=01/01/2001\n"
                                   + "end_creation_date=01/01/2001\n"
                                   + "product_name=Product 1a - Internet Access\n"
                                   + "account_status=Active\n"
                                   + "bill_day_of_month=28\n"
                                   + "max_accounts=200\n"
                                   + "poid_list=12345\n";
                    break;
                // Every line is well-formed, but batch_size is left out entirely.
                case 4:
                    // missing batch_size mandatory parameter
                    accountSearchValue = "src_database=0.0.0.1\n"
                                       + "dest_database=0.0.0.2\n"
                                       + "start_creation_date=01/01/2001\n"
                                       + "end_creation_date=01/01/2001\n"
                                       + "product_name=Product 1a - Internet Access\n"
                                       + "account_status=Active\n"
                                       + "bill_day_of_month=28\n"
                                       + "max_accounts=200\n"
                                       + "poid_list=12345\n";
                    break;
                // Never reached, since ii only runs from 1 to 4.
                default:
            }

            writeStringToFile(searchSpecFileDir, searchSpecFileName, accountSearchValue);

            String expectedExceptionClassName = "java.text.ParseException";
            String actualExceptionClassName = null;

            AccountSearchSpec spec= null;
            try {
                // A new spec is built in each pass, so no state from an earlier case carries over.
                spec = new AccountSearchSpec(amtConfig, pinResetSeqNumber, absConfigFileName, relConfigFileName, false);
                System.out.println("parsing account search file [" + ii + "]=" + searchSpecFileDir + searchSpecFileName);
                spec.parseAccountSearchSpec(searchSpecFileDir + searchSpecFileName);
            } catch(Exception ex) {
                System.out.println("exception message: " + ex.getMessage());
                actualExceptionClassName = ex.getClass().getName();
                System.out.println("exception class name: " + actualExceptionClassName);
            }

            Assert.assertEquals(msg, expectedExceptionClassName, actualExceptionClassName);

        }
    }

    public void testExecuteAccountSearch() {
        String msg = "TEST- execute account_search.cfg file\n";

        System.out.println(msg);

        String customAccountSearchValue = null;
        customAccountSearchValue = "cust_acct_search_account_state_constraint=-- cust_acct_search_account_state_constraint: account_state \n"
                + "AND EXISTS (SELECT an.obj_id0 FROM account_nameinfo_t an WHERE an.obj_id0 = a.poid_id0 and an.state = '{account_state}') \n";
        writeStringToFile(configFileDir, configFileName, customAccountSearchValue);

        String accountSearchValue = null;
        // Empty values for the dates, bill day and poid list leave those filters unset, so only
        // product, status, state and row limit narrow the live query.
        accountSearchValue = "src_database=0.0.0.1\n"
                           + "dest_database=0.0.0.2\n"
                           + "batch_size=100\n"
                           + "start_creation_date=\n"
                           + "end_creation_date=\n"
                           + "product_name=Product 1a - Internet Access\n"
                           + "account_status=Active\n"
                           + "bill_day_of_month=\n"
                           + "max_accounts=200\n"
                           + "poid_list=\n";

        writeStringToFile(searchSpecFileDir, searchSpecFileName, accountSearchValue);

        // This value is not used by this test; the outcome depends only on the count of rows read.
        String expectedExceptionClassName = "java.text.ParseException";
        String actualExceptionClassName = null;

        int actualSelectedAccountCount = 0;
        try {
            AccountSearchSpec spec = new AccountSearchSpec(amtConfig, pinResetSeqNumber, absConfigFileName, relConfigFileName, false);
            System.out.println("parsing account search file " + searchSpecFileDir + searchSpecFileName);
            spec.parseAccountSearchSpec(searchSpecFileDir + searchSpecFileName);

            MultidbInstance dynamicMultidbInstance = null;
            // The connection details for the query come from the source instance that the spec
            // resolved for src_database.
            dynamicMultidbInstance = spec.getSrcMultidbInstance();

            // Loads the Oracle JDBC driver class so that a connection can be opened; the test
            // therefore needs that driver on the classpath and a reachable database.
            Class.forName ("oracle.jdbc.driver.OracleDriver");

            System.out.println("connectionUrl=" + dynamicMultidbInstance.mConnectionUrl);
            System.out.println("userName=" + dynamicMultidbInstance.mUserName);
            // The password is masked in the output, unlike the URL and user name.
            System.out.println("userPassword=********");

            Connection conn = DbConnect.getConnection(dynamicMultidbInstance.mUserName,
                                                      dynamicMultidbInstance.mUserPassword,
                                                      dynamicMultidbInstance.mInstanceName);

            Statement stmt = conn.createStatement();
            ResultSet rset;

            // Runs the SQL built by parseAccountSearchSpec as it is; each row's first column is
            // printed as an int and counted.
            rset = stmt.executeQuery(spec.getAccountSearchSql());

            System.out.println("list of Infranet accounts selected:");
            while(rset.next()) {
                System.out.println(rset.getInt(1));
                actualSelectedAccountCount++;
            }
            // The close calls sit inside the try, so if the query or any earlier step throws, the
            // result set, statement and connection are not closed here.
            rset.close();
            stmt.close();
            conn.close();
        } catch(Exception ex) {
            System.out.println("exception message: " + ex.getMessage());
            actualExceptionClassName = ex.getClass().getName();
            System.out.println("exception class name: " + actualExceptionClassName);
        }

        // Passes only if the search returns at least one account, so it depends on the data in the
        // source database as well as on the code.
        Assert.assertTrue(msg, (actualSelectedAccountCount > 0));
    }

    public void testPublicMethodsAccountSearch() {
        String msg = "TEST- public access methods\n";

        System.out.println(msg);

        String customAccountSearchValue = null;
        customAccountSearchValue = "cust_acct_search_account_state_constraint=-- cust_acct_search_account_state_constraint: account_state \n"
                + "AND EXISTS (SELECT an.obj_id0 FROM account_nameinfo_t an WHERE an.obj_id0 = a.poid_id0 and an.state = '{account_state}') \n";
        writeStringToFile(configFileDir, configFileName, customAccountSearchValue);

        String accountSearchValue = null;
        // Same search as the execution test plus account_state=Oregon, which feeds the
        // {account_state} variable in the custom properties entry.
        accountSearchValue = "src_database=0.0.0.1\n"
                           + "dest_database=0.0.0.2\n"
                           + "batch_size=100\n"
                           + "start_creation_date=\n"
                           + "end_creation_date=\n"
                           + "product_name=Product 1a - Internet Access\n"
                           + "account_status=Active\n"
                           + "bill_day_of_month=\n"
                           + "max_accounts=200\n"
                           + "poid_list=\n"
                           + "account_state=Oregon\n";

        writeStringToFile(searchSpecFileDir, searchSpecFileName, accountSearchValue);

        String actualAccountSearchSql = null;
        MultidbInstance srcMultidbInstance = null;
        MultidbInstance destMultidbInstance = null;
        String actualSearchSpecFileName = null;
        int actualBatchSize = 0;
        String actualVariableValue = null;

        try {
            AccountSearchSpec spec = new AccountSearchSpec(amtConfig, pinResetSeqNumber, absConfigFileName, relConfigFileName, false);

            System.out.println("parsing account search file " + searchSpecFileDir + searchSpecFileName);
            spec.parseAccountSearchSpec(searchSpecFileDir + searchSpecFileName);

            // Each getter is read inside the try; if parsing throws, the values below keep their
            // null or zero defaults and the assertions after the block fail.
            actualAccountSearchSql = spec.getAccountSearchSql();

            srcMultidbInstance = spec.getSrcMultidbInstance();
            destMultidbInstance = spec.getDestMultidbInstance();

            actualSearchSpecFileName = spec.getSearchSpecFileName();

            actualBatchSize = spec.getBatchSize();

            actualVariableValue = spec.getVariableValue("account_state");

        } catch(Exception ex) {
            System.out.println("exception message: " + ex.getMessage());
        }

        Assert.assertTrue(msg, (actualAccountSearchSql != null));
        // mInfranetName is expected to keep the exact text given for src_database and
        // dest_database in the cfg.
        Assert.assertTrue(msg, srcMultidbInstance.mInfranetName.equals("0.0.0.1"));
        Assert.assertTrue(msg, destMultidbInstance.mInfranetName.equals("0.0.0.2"));
        // The stored name is expected to be the exact path string passed to
        // parseAccountSearchSpec.
        Assert.assertTrue(msg, actualSearchSpecFileName.equals(searchSpecFileDir + searchSpecFileName));
        Assert.assertTrue(msg, (actualBatchSize == 100));
        // The test expects the account_state function object to turn "Oregon" into "OR".
        Assert.assertTrue(msg, actualVariableValue.equals("OR"));
    }
    /**
     * Creates fileDir and any missing parents, then replaces the file with fileContent followed by
     * a line separator from println.
     */
    private void writeStringToFile(String fileDir, String fileName, String fileContent) {
        try {
            File dir = new File(fileDir);
            // The mkdirs result is not checked; if the directory cannot be created, opening the
            // FileWriter fails and is caught below.
            dir.mkdirs();

            // FileWriter without an append flag truncates an existing file, so each call replaces
            // what an earlier test wrote.
            PrintWriter file = new PrintWriter(
                                new BufferedWriter(
                                    new FileWriter(dir.getPath() + File.separator + fileName)));

            file.println(fileContent);

            file.close();
        } catch(Exception ex) {
            // Write errors are only printed, so a test goes on and may read a file left from an
            // earlier test.
            System.out.println("exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
