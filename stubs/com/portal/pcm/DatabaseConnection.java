/*
 * Stand-in for the billing system's client library (com.portal.pcm): database access. The
 * Oracle database and sqlplus cannot be had here, so connections go to the database stand-in
 * (standin.Database, which does not check credentials) and SQL scripts to its runner
 * (standin.SqlPlus).
 */
package com.portal.pcm;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import standin.Database;

public class DatabaseConnection {
    public static Connection createOracleConnection(String user, String password, String instance)
            throws SQLException {
        return Database.connect(instance);
    }

    /**
     * Starts the SQL runner for a "sqlplus [options] user/PASSWORD@instance" command line; the
     * script is written to the process's input and its output read back.
     */
    public static Process exec_sql_cmd(String command, String password) throws IOException {
        String[] words = command.trim().split("\\s+");
        String login = words[words.length - 1];
        ProcessBuilder builder = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "standin.SqlPlus",
                login.substring(login.indexOf('@') + 1));
        return builder.redirectErrorStream(true).start();
    }
}
