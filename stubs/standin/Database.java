/*
 * Stand-in for the Oracle database the tool works on (it cannot be had here). One H2 database
 * in Oracle mode holds one schema per configured instance_name; it lives where the environment
 * variable AMT_DB says (a file path without extension) and is opened with AUTO_SERVER=TRUE so
 * that pin_amt, the Controller it spawns and the report runner share it over loopback.
 *
 * connect() hands back a connection that gives the tool what the Oracle driver would: a
 * database link "name@instance" reaches that instance's schema, "SELECT unique" works, and
 * prepareCall returns an oracle.jdbc.OracleCallableStatement whose stored procedures are the
 * Java methods of Procedures, run in a session of the linked instance when the call names one.
 *
 *   java standin.Database <Infranet.properties>   creates the schemas anew for a configuration
 *   (and, with timesten_enabled, one for each TimesTen node's DSN; see TimesTenDataSource)
 */
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.sql.rowset.serial.SerialClob;
import oracle.jdbc.OracleCallableStatement;

/**
 * Every connection here is a session on one H2 file database in which each instance name maps to a
 * schema. connect wraps that session in a proxy. The proxy rewrites link syntax and "select
 * unique" in SQL given to prepareStatement and to the statements it creates. It opens one extra
 * session for each link a call names, and passes commit, rollback, close and setAutoCommit to
 * those link sessions before its own session. prepareCall yields a Call proxy that parses the call
 * text once and fills IN slots from the setters. On execute it runs the matching Procedures
 * method, and the getters then read OUT values from that filled array by parameter number.
 */
public class Database {
    private static final Pattern LINK = Pattern.compile("\\b([A-Za-z_][\\w$#]*)@([A-Za-z_][\\w$#]*)");
    private static final Pattern UNIQUE = Pattern.compile("(?i)\\bselect\\s+unique\\b");
    private static final Pattern CALL = Pattern.compile(
            "^\\s*(?:\\{\\s*(\\?\\s*=\\s*)?call|begin)\\s+([\\w$#.]+)(?:@([\\w$#]+))?\\s*\\((.*)\\)\\s*(?:;\\s*end\\s*;|\\})\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public static String url() {
        String path = System.getenv("AMT_DB");
        if (path == null || path.isEmpty()) {
            path = System.getProperty("java.io.tmpdir") + "/amt";
        }
        return "jdbc:h2:file:" + path + ";MODE=Oracle;AUTO_SERVER=TRUE;AUTO_RECONNECT=TRUE;LOCK_TIMEOUT=20000";
    }

    /** The schema of an instance name ("pin1" or "@PIN1" give PIN1). */
    public static String schemaOf(String instance) {
        return instance.replaceFirst("^@", "").toUpperCase().replaceAll("\\W", "_");
    }

    /** A plain session whose current schema is the instance's. */
    public static Connection open(String instance) throws SQLException {
        Connection raw = DriverManager.getConnection(url(), "sa", "");
        String schema = schemaOf(instance);
        try (ResultSet rs = raw.getMetaData().getSchemas(null, schema)) {
            if (!rs.next()) {
                raw.close();
                throw new SQLException("ORA-12154: TNS:could not resolve the connect identifier " + instance);
            }
        }
        raw.setSchema(schema);
        return raw;
    }

    /** The connection DatabaseConnection.createOracleConnection hands back. */
    public static Connection connect(String instance) throws SQLException {
        Connection raw = open(instance);
        return (Connection) Proxy.newProxyInstance(Database.class.getClassLoader(),
                new Class<?>[] {Connection.class}, new LinkedConnection(raw));
    }

    /** Rewrites the Oracle forms the tool uses into H2's. */
    static String translate(String sql) {
        Matcher m = LINK.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, schemaOf(m.group(2)) + "." + m.group(1));
        }
        m.appendTail(sb);
        return UNIQUE.matcher(sb.toString()).replaceAll("SELECT DISTINCT");
    }

    public static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The tool's connection: its own session plus one session per database link it called. */
    static class LinkedConnection implements InvocationHandler {
        final Connection mRaw;
        final Map<String, Connection> mLinks = new HashMap<String, Connection>();

        LinkedConnection(Connection raw) {
            mRaw = raw;
        }

        Connection session(String link) throws SQLException {
            if (link == null) {
                return mRaw;
            }
            Connection c = mLinks.get(schemaOf(link));
            if (c == null) {
                c = open(link);
                c.setAutoCommit(mRaw.getAutoCommit());
                mLinks.put(schemaOf(link), c);
            }
            return c;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("prepareCall")) {
                return Proxy.newProxyInstance(Database.class.getClassLoader(),
                        new Class<?>[] {OracleCallableStatement.class}, new Call(this, (String) args[0]));
            }
            if (name.equals("prepareStatement")) {
                args[0] = translate((String) args[0]);
            } else if (name.equals("createStatement")) {
                final Statement statement = (Statement) Database.invoke(mRaw, method, args);
                return Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] {Statement.class},
                        (p, m, a) -> {
                            if (a != null && a.length > 0 && a[0] instanceof String) {
                                a[0] = translate((String) a[0]);
                            }
                            return Database.invoke(statement, m, a);
                        });
            } else if (name.equals("commit") || name.equals("rollback") || name.equals("close")
                    || name.equals("setAutoCommit")) {
                // Each link session commits or rolls back on its own, in turn, so a failure
                // partway leaves earlier sessions already committed, unlike Oracle, which uses
                // two-phase commit for a transaction spanning database links.
                for (Connection link : mLinks.values()) {
                    Database.invoke(link, method, args);
                }
            }
            return Database.invoke(mRaw, method, args);
        }
    }

    /**
     * A stored procedure call: "{call pkg.proc[@link](...)}", "{? = call f(...)}", an anonymous
     * "BEGIN pkg.proc(...); END;" or a three-part "owner.pkg.proc". Its arguments go to
     * Procedures.pkg_proc(session, args), which puts each OUT value in its slot.
     */
    static class Call implements InvocationHandler {
        final LinkedConnection mConnection;
        final String mLink;
        final String mProcedure;
        final List<Object> mArgs = new ArrayList<Object>();
        final Map<Integer, Integer> mSlotOfParameter = new HashMap<Integer, Integer>();
        Object[] mValues;

        Call(LinkedConnection connection, String sql) throws SQLException {
            Matcher m = CALL.matcher(sql);
            if (!m.matches()) {
                throw new SQLException("ORA-06550: not a procedure call: " + sql);
            }
            mConnection = connection;
            mLink = m.group(3);
            String[] parts = m.group(2).toLowerCase().split("\\.");
            mProcedure = parts.length > 2 ? parts[parts.length - 2] + "_" + parts[parts.length - 1]
                    : String.join("_", parts);
            int parameter = 0;
            if (m.group(1) != null) {
                mSlotOfParameter.put(++parameter, mArgs.size());
                mArgs.add(null);
            }
            for (String arg : m.group(4).split(",")) {
                arg = arg.trim();
                if (arg.equals("?")) {
                    mSlotOfParameter.put(++parameter, mArgs.size());
                    mArgs.add(null);
                } else if (arg.startsWith("'")) {
                    mArgs.add(arg.substring(1, arg.length() - 1));
                } else if (!arg.isEmpty()) {
                    // An inline argument that is not ?, quoted text or a number (NULL, for
                    // instance) raises NumberFormatException here, whereas Oracle accepts any
                    // PL/SQL expression as an argument.
                    mArgs.add(new BigDecimal(arg));
                }
            }
        }

        Object value(Object index) throws SQLException {
            if (mValues == null) {
                throw new SQLException("procedure not executed");
            }
            return mValues[mSlotOfParameter.get(index)];
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            // The SQL type and sizes passed to a register method are ignored, and the getters
            // convert whatever Java value the procedure stored. The Oracle driver, in contrast,
            // refuses to execute while an OUT parameter is unregistered.
            if (name.startsWith("register")) {
                // an OUT slot stays null until the procedure fills it
                return null;
            }
            if (name.equals("setNull")) {
                mArgs.set(mSlotOfParameter.get(args[0]), null);
                return null;
            }
            if (name.startsWith("set") && args.length == 2 && args[0] instanceof Integer) {
                mArgs.set(mSlotOfParameter.get(args[0]), args[1]);
                return null;
            }
            if (name.startsWith("execute")) {
                Connection session = mConnection.session(mLink);
                mValues = mArgs.toArray();
                Method procedure;
                try {
                    procedure = Procedures.class.getMethod(mProcedure, Connection.class, Object[].class);
                } catch (NoSuchMethodException e) {
                    throw new SQLException("PLS-00201: identifier '" + mProcedure + "' must be declared");
                }
                Database.invoke(null, procedure, new Object[] {session, mValues});
                if (name.equals("executeQuery")) {
                    return session.createStatement().executeQuery("SELECT 1 FROM DUAL WHERE 1 = 0");
                }
                return name.equals("execute") ? Boolean.FALSE : (Object) Integer.valueOf(0);
            }
            switch (name) {
                case "getLong":
                    return value(args[0]) == null ? 0L : ((Number) value(args[0])).longValue();
                case "getInt":
                    return value(args[0]) == null ? 0 : ((Number) value(args[0])).intValue();
                case "getString":
                    return value(args[0]) == null ? null : value(args[0]).toString();
                case "getClob":
                    return value(args[0]) == null ? null : new SerialClob(value(args[0]).toString().toCharArray());
                case "getPlsqlIndexTable":
                    return value(args[0]);
                case "getARRAY":
                    final Object array = value(args[0]);
                    return Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] {Array.class},
                            (p, m, a) -> m.getName().equals("getArray") ? array : null);
                case "close":
                case "clearParameters":
                    return null;
                // Every other method, such as getObject or getDouble, throws here, though the
                // Oracle driver's callable statement supports them.
                default:
                    throw new SQLException("not supported by the database stand-in: " + name);
            }
        }
    }

    /** Runs a script of ';'-ended statements, skipping "--" comment lines. */
    static void runScript(Connection c, InputStream script) throws IOException, SQLException {
        BufferedReader in = new BufferedReader(new InputStreamReader(script));
        StringBuilder statement = new StringBuilder();
        String line;
        try (Statement s = c.createStatement()) {
            while ((line = in.readLine()) != null) {
                if (line.trim().startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    s.execute(statement.toString().trim().replaceAll(";$", ""));
                    statement.setLength(0);
                }
            }
        }
    }

    /** Creates, anew, one schema per instance of the configuration with the stand-in tables. */
    public static void main(String[] args) throws Exception {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            config.load(in);
        }
        try (Connection c = DriverManager.getConnection(url(), "sa", "")) {
            Statement s = c.createStatement();
            s.execute("CREATE TABLE IF NOT EXISTS PUBLIC.amt_instances (db_no NUMBER(38), schema_name VARCHAR2(128), "
                    + "is_primary NUMBER(1))");
            s.execute("CREATE TABLE IF NOT EXISTS PUBLIC.amt_event_queue (seq_no NUMBER(38) GENERATED BY DEFAULT AS IDENTITY, "
                    + "event_name VARCHAR2(255), data VARCHAR2(1000000))");
            for (int n = 1; config.getProperty("0.0.0." + n + "_instance_name") != null; n++) {
                String schema = schemaOf(config.getProperty("0.0.0." + n + "_instance_name"));
                s.execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
                s.execute("CREATE SCHEMA " + schema);
                PreparedStatement instance = c.prepareStatement("MERGE INTO PUBLIC.amt_instances KEY (db_no) VALUES (?, ?, ?)");
                instance.setInt(1, n);
                instance.setString(2, schema);
                instance.setBoolean(3, Boolean.parseBoolean(config.getProperty("0.0.0." + n + "_primary")));
                instance.executeUpdate();
                c.setSchema(schema);
                runScript(c, Database.class.getResourceAsStream("billing_schema.sql"));
                runScript(c, Database.class.getResourceAsStream("/sql/amt_tables.sql"));
                s.execute("CREATE VIEW user_sequences AS SELECT sequence_name, maximum_value max_value "
                        + "FROM information_schema.sequences WHERE sequence_schema = '" + schema + "'");
                System.out.println("instance 0.0.0." + n + ": schema " + schema);
            }
            for (int n = 1; !config.getProperty("timesten_node_" + n + "_dsn", "").isEmpty(); n++) {
                String node = schemaOf(config.getProperty("timesten_node_" + n + "_dsn"));
                s.execute("DROP SCHEMA IF EXISTS " + node + " CASCADE");
                s.execute("CREATE SCHEMA " + node);
                s.execute("CREATE TABLE " + node + ".account_t (poid_db NUMBER(38), poid_id0 NUMBER(38) PRIMARY KEY)");
                System.out.println("TimesTen node " + n + ": schema " + node);
            }
        }
    }
}
