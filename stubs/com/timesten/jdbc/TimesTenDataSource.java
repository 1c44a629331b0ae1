/*
 * Stand-in for the TimesTen data source (TimesTen cannot be had here). A node, named by the
 * DSN of its URL "jdbc:timesten:client:DSN=<dsn>", is a schema of the database stand-in whose
 * account_t holds the cached account rows; "UNLOAD CACHE GROUP ACCOUNT_CG WHERE <condition>"
 * removes the cached rows that match. Credentials are not checked.
 */
package com.timesten.jdbc;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.Database;

public class TimesTenDataSource {
    private static final Pattern UNLOAD = Pattern.compile("(?is)\\s*UNLOAD\\s+CACHE\\s+GROUP\\s+ACCOUNT_CG\\s+WHERE\\s+(.*)");
    private String mUrl;

    public void setUser(String user) {
    }

    public void setPassword(String password) {
    }

    public void setOraclePassword(String password) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Connection getConnection() throws SQLException {
        final Connection node = Database.open(mUrl.substring(mUrl.indexOf("DSN=") + 4));
        node.setAutoCommit(false);
        return (Connection) Proxy.newProxyInstance(TimesTenDataSource.class.getClassLoader(),
                new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                    Matcher unload = args != null && args[0] instanceof String ? UNLOAD.matcher((String) args[0]) : null;
                    if (!method.getName().equals("prepareStatement") || !unload.matches()) {
                        return Database.invoke(node, method, args);
                    }
                    final PreparedStatement delete = node.prepareStatement("DELETE FROM account_t WHERE " + unload.group(1));
                    return Proxy.newProxyInstance(TimesTenDataSource.class.getClassLoader(),
                            new Class<?>[] {PreparedStatement.class}, (p, m, a) -> {
                                if (!m.getName().equals("executeQuery")) {
                                    return Database.invoke(delete, m, a);
                                }
                                delete.executeUpdate();
                                return node.createStatement().executeQuery("SELECT 1 FROM DUAL WHERE 1 = 0");
                            });
                });
    }
}
