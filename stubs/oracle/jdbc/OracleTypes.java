/*
 * Stand-in for the Oracle JDBC driver's type codes (the real driver talks only to the real
 * database, which cannot be had here).
 */
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes {
    public static final int ARRAY = Types.ARRAY;
    public static final int VARCHAR = Types.VARCHAR;
}
