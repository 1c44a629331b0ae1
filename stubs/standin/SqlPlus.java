/*
 * Stand-in for sqlplus (it cannot be had here): runs a script read from standard input on one
 * instance of the database stand-in. Statements end with ';' and SELECT prints its rows;
 * "ACCEPT var PROMPT 'text'" prints the prompt and reads the value from the next input line,
 * "&var" is replaced by it, SET lines are taken as display settings and skipped, EXIT ends.
 *
 *   java standin.SqlPlus <instance> < script
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Output is reduced: headings get no dashed underline and errors print as one ERROR line, where
 * sqlplus underlines headings and names the failing line.
 */
public class SqlPlus {
    private static final Pattern ACCEPT = Pattern.compile("(?i)^\\s*ACCEPT\\s+(\\w+)\\s+PROMPT\\s+'([^']*)'\\s*$");
    private static final Pattern VARIABLE = Pattern.compile("&&?(\\w+)\\.?");

    public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Map<String, String> variables = new HashMap<String, String>();
        StringBuilder statement = new StringBuilder();
        try (Connection c = Database.connect(args[0])) {
            String line;
            while ((line = in.readLine()) != null) {
                String trimmed = line.trim();
                Matcher accept = ACCEPT.matcher(line);
                if (accept.matches()) {
                    System.out.print(accept.group(2));
                    System.out.flush();
                    String value = in.readLine();
                    variables.put(accept.group(1).toLowerCase(), value == null ? "" : value.trim());
                } else if (trimmed.equalsIgnoreCase("EXIT") || trimmed.equalsIgnoreCase("EXIT;")) {
                    break;
                } else if (statement.length() == 0 && (trimmed.isEmpty() || trimmed.startsWith("--")
                        || trimmed.toUpperCase().startsWith("SET ") || trimmed.toUpperCase().startsWith("PROMPT"))) {
                    if (trimmed.toUpperCase().startsWith("PROMPT")) {
                        System.out.println(trimmed.substring(6).trim());
                    }
                } else {
                    statement.append(substitute(line, variables)).append('\n');
                    if (trimmed.endsWith(";")) {
                        run(c, statement.toString().trim().replaceAll(";$", ""));
                        statement.setLength(0);
                    }
                }
            }
        }
        System.out.flush();
    }

    private static String substitute(String line, Map<String, String> variables) {
        Matcher m = VARIABLE.matcher(line);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = variables.get(m.group(1).toLowerCase());
            // An undefined &var stays in the text unchanged, where sqlplus would prompt for its
            // value.
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static void run(Connection c, String sql) {
        try (Statement s = c.createStatement()) {
            if (!s.execute(sql)) {
                System.out.println(s.getUpdateCount() + " rows processed.");
                // Commits after each non-query, unlike sqlplus, whose autocommit is off by
                // default.
                c.commit();
                return;
            }
            ResultSet rs = s.getResultSet();
            ResultSetMetaData meta = rs.getMetaData();
            StringBuilder header = new StringBuilder();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                header.append(String.format("%-20s", meta.getColumnLabel(i)));
            }
            System.out.println(header.toString().trim());
            int rows = 0;
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.append(String.format("%-20s", rs.getString(i) == null ? "" : rs.getString(i)));
                }
                System.out.println(row.toString().trim());
                rows++;
            }
            // With no rows this still prints headings, where sqlplus prints only "no rows
            // selected."
            System.out.println(rows + " rows selected.");
        } catch (SQLException e) {
            System.out.println("ERROR: " + e.getMessage());
        }
    }
}
