/*
 * Stand-in for the Oracle JDBC driver class that the tool loads by name before it connects.
 * Connections come from com.portal.pcm.DatabaseConnection, which opens the database stand-in,
 * so loading this class only has to succeed.
 */
package oracle.jdbc.driver;

public class OracleDriver {
}
