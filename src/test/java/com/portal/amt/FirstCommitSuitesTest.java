package com.portal.amt;

import java.sql.Connection;
import java.sql.Statement;
import junit.framework.Test;
import junit.framework.TestSuite;
import standin.Database;

/**
 * The first commit's suites, as TestDriver runs them. testExecuteAccountSearch selects from the
 * database stand-in (AMT_DB), which gets an active account with the product it searches for.
 */
public class FirstCommitSuitesTest {
    public static Test suite() throws Exception {
        Database.main(new String[] {Amt.CONFIG});
        try (Connection c = Database.open("pin11"); Statement s = c.createStatement()) {
            s.execute("INSERT INTO account_t (poid_db, poid_id0) VALUES (1, 1001)");
            s.execute("INSERT INTO product_t VALUES (1, 6001, 'Product 1a - Internet Access')");
            s.execute("INSERT INTO purchased_product_t VALUES (1, 7001, 1001, 6001)");
        }
        TestSuite suite = new TestSuite("first commit suites");
        suite.addTest(GetoptTest.suite());
        suite.addTest(MigrateBlobTest.suite());
        suite.addTest(AccountSearchSpecTest.suite());
        return suite;
    }
}
