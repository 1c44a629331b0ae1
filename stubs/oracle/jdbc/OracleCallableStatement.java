/*
 * Stand-in for the Oracle JDBC driver's own callable statement type (the real driver talks only
 * to the real database, which cannot be had here). The database stand-in's connection returns
 * statements of this type from prepareCall.
 */
package oracle.jdbc;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.SQLException;

public interface OracleCallableStatement extends CallableStatement {
    void registerIndexTableOutParameter(int index, int maxLength, int elementType, int elementLength)
            throws SQLException;

    /** The index table as a String[]. */
    Object getPlsqlIndexTable(int index) throws SQLException;

    /** A collection OUT parameter; its getArray() is a BigDecimal[]. */
    Array getARRAY(int index) throws SQLException;
}
