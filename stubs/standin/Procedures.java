/*
 * Stand-in for the stored procedures of the Oracle database (see Database): each is a Java
 * method named <package>_<procedure>, run in the session of the instance it was called in,
 * doing its work on the stand-in tables. args holds the call's arguments in order, and the
 * method puts each OUT value in its slot.
 */
package standin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Procedures {
    private static final String BATCH_ACCOUNTS =
            "SELECT account_obj_id0 FROM job_batch_accounts_t WHERE job_id = ? AND obj_id0 = ?";

    private static long number(Object value) {
        return ((Number) value).longValue();
    }

    private static List<Object[]> rows(Connection c, String sql, Object... parameters) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                ps.setObject(i + 1, parameters[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Object[] row = new Object[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static int update(Connection c, String sql, Object... parameters) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                ps.setObject(i + 1, parameters[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** The database number of a schema, as the configuration's 0.0.0.N numbers it. */
    private static int dbNumber(Connection c, String schema) throws SQLException {
        List<Object[]> rows = rows(c, "SELECT db_no FROM PUBLIC.amt_instances WHERE schema_name = ?", schema);
        if (rows.isEmpty()) {
            throw new SQLException("ORA-02019: connection description for remote database not found: " + schema);
        }
        return (int) number(rows.get(0)[0]);
    }

    /** The tables the tool migrates, with the column that holds the account. */
    private static List<String[]> migratedTables(Connection c) throws SQLException {
        List<String[]> tables = new ArrayList<String[]>();
        for (Object[] row : rows(c, "SELECT table_name, srch_type FROM amt_metadata_t WHERE srch_type IN ('P', 'A')")) {
            tables.add(new String[] {(String) row[0], "P".equals(row[1]) ? "poid_id0" : "account_obj_id0"});
        }
        return tables;
    }

    /** pin_sequence.get_new_poid_id(OUT id, OUT short poid type, poid type, 0). */
    public static void pin_sequence_get_new_poid_id(Connection c, Object[] args) throws SQLException {
        args[0] = number(rows(c, "SELECT NEXT VALUE FOR poid_ids FROM DUAL").get(0)[0]);
        args[1] = 0;
    }

    /**
     * amt_group_search.find_account_group_members(account, max size, OUT members, OUT code,
     * log flag, log dir): the parent and members of the account's group; the code is their
     * count, 0 when the account is in no group and -1 when the group is larger than max size.
     */
    public static void amt_group_search_find_account_group_members(Connection c, Object[] args) throws SQLException {
        long account = number(args[0]);
        List<Object[]> groups = rows(c, "SELECT g.poid_id0, g.parent_id0 FROM group_t g WHERE g.parent_id0 = ? "
                + "OR g.poid_id0 IN (SELECT obj_id0 FROM group_billing_members_t WHERE object_id0 = ?)", account, account);
        List<BigDecimal> members = new ArrayList<BigDecimal>();
        if (!groups.isEmpty()) {
            members.add(new BigDecimal(number(groups.get(0)[1])));
            for (Object[] row : rows(c, "SELECT object_id0 FROM group_billing_members_t WHERE obj_id0 = ? ORDER BY rec_id",
                    groups.get(0)[0])) {
                members.add(new BigDecimal(number(row[0])));
            }
        }
        if (members.size() > number(args[1])) {
            members.clear();
            args[3] = -1;
        } else {
            args[3] = members.size();
        }
        args[2] = members.toArray(new BigDecimal[0]);
    }

    /** amt_mv.lock_base_tables(job, batch, source instance, log flag, log dir). */
    public static void amt_mv_lock_base_tables(Connection c, Object[] args) throws SQLException {
        String source = Database.schemaOf((String) args[2]);
        rows(c, "SELECT poid_id0 FROM " + source + ".account_t WHERE poid_id0 IN (" + BATCH_ACCOUNTS + ") FOR UPDATE",
                args[0], args[1]);
        update(c, "INSERT INTO amt_account_batch_table_t (job_id, batch_num, account_obj_id0) "
                + "SELECT job_id, batch_num, account_obj_id0 FROM job_batch_accounts_t WHERE job_id = ? AND obj_id0 = ?",
                args[0], args[1]);
    }

    /**
     * amt_mv.migrate_account_batch(job, batch, source instance, log flag, log dir), run at the
     * destination: copies the batch's rows of every table in amt_metadata_t from the source,
     * points them at this database and marks them migrated (poid_db NULL) at the source.
     */
    public static void amt_mv_migrate_account_batch(Connection c, Object[] args) throws SQLException {
        String source = Database.schemaOf((String) args[2]);
        int destination = dbNumber(c, c.getSchema());
        Object batchNum = rows(c, "SELECT max(batch_num) FROM job_batch_accounts_t WHERE job_id = ? AND obj_id0 = ?",
                args[0], args[1]).get(0)[0];
        for (String[] table : migratedTables(c)) {
            String accounts = " WHERE " + table[1] + " IN (" + BATCH_ACCOUNTS + ")";
            int count = update(c, "INSERT INTO " + table[0] + " SELECT * FROM " + source + "." + table[0] + accounts,
                    args[0], args[1]);
            update(c, "UPDATE " + table[0] + " SET poid_db = ?" + accounts, destination, args[0], args[1]);
            update(c, "UPDATE " + source + "." + table[0] + " SET poid_db = NULL" + accounts, args[0], args[1]);
            update(c, "INSERT INTO amt_base_detail_t (job_id, batch_num, table_name, row_count) VALUES (?, ?, ?, ?)",
                    args[0], batchNum, table[0], count);
        }
    }

    /**
     * amt_mv.update_xref_table(job, batch, class list, source link, destination link, log flag,
     * log dir): points the batch's uniqueness_t entries at the destination database.
     */
    public static void amt_mv_update_xref_table(Connection c, Object[] args) throws SQLException {
        String link = (String) args[4];
        int destination = dbNumber(c, link == null || link.isEmpty() ? c.getSchema() : Database.schemaOf(link.substring(1)));
        update(c, "UPDATE uniqueness_t SET poid_db = ? WHERE account_obj_id0 IN (" + BATCH_ACCOUNTS + ")",
                destination, args[0], args[1]);
    }

    /** amt_mv.delete_account_batch(job, batch, log flag, log dir): drops migrated rows here. */
    public static void amt_mv_delete_account_batch(Connection c, Object[] args) throws SQLException {
        for (String[] table : migratedTables(c)) {
            update(c, "DELETE FROM " + table[0] + " WHERE poid_db IS NULL AND " + table[1] + " IN (" + BATCH_ACCOUNTS + ")",
                    args[0], args[1]);
        }
    }

    /**
     * amt_mv.fetch_timos_objects(job, batch, group, S or G, source instance, log flag, log dir,
     * OUT objects): "<type> <id>" for each account of the batch (S) or of the group's batches
     * (G), their balance groups and their uniqueness entries at the source.
     */
    public static void amt_mv_fetch_timos_objects(Connection c, Object[] args) throws SQLException {
        String source = Database.schemaOf((String) args[4]);
        String accounts = "SELECT account_obj_id0 FROM job_batch_accounts_t WHERE job_id = ? AND batch_num = ?";
        Object[] parameters = {args[0], args[1]};
        if ("G".equals(args[3])) {
            String primary = (String) rows(c, "SELECT schema_name FROM PUBLIC.amt_instances WHERE is_primary = 1").get(0)[0];
            accounts = "SELECT account_obj_id0 FROM job_batch_accounts_t WHERE job_id = ? AND batch_num IN "
                    + "(SELECT b.batch_num FROM " + primary + ".job_batch_t b, " + primary + ".job_batch_amt_t m "
                    + "WHERE m.obj_id0 = b.poid_id0 AND b.job_obj_id0 = ? AND m.group_id = ?)";
            parameters = new Object[] {args[0], args[0], args[2]};
        }
        List<String> objects = new ArrayList<String>();
        String[][] kinds = {{"/account", "account_t", "poid_id0"}, {"/balance_group", "balance_group_t", "account_obj_id0"},
            {"/uniqueness", "uniqueness_t", "account_obj_id0"}};
        for (String[] kind : kinds) {
            for (Object[] row : rows(c, "SELECT poid_id0 FROM " + source + "." + kind[1] + " WHERE " + kind[2]
                    + " IN (" + accounts + ") ORDER BY poid_id0", parameters)) {
                objects.add(kind[0] + " " + number(row[0]));
            }
        }
        args[7] = objects.toArray(new String[0]);
    }

    /**
     * ? = cleanup_instance(infranet name, primary flag, instance, log flag, log dir): purges the
     * instance's entries and commits, since its caller does not.
     */
    public static void cleanup_instance(Connection c, Object[] args) throws SQLException {
        String schema = Database.schemaOf((String) args[3]);
        args[0] = update(c, "DELETE FROM " + schema + ".job_batch_accounts_t")
                + update(c, "DELETE FROM " + schema + ".amt_base_detail_t");
        c.commit();
    }

    /**
     * amt_rerate.eliminate_rerate_gap(job, instance, OUT message): fails when a rerate job
     * (a job_t row of type /job/rerate...) holds one of the job's accounts.
     */
    public static void amt_rerate_eliminate_rerate_gap(Connection c, Object[] args) throws SQLException {
        long shared = number(rows(c, "SELECT count(*) FROM job_t j, job_batch_accounts_t r, job_batch_accounts_t m "
                + "WHERE j.poid_type LIKE '/job/rerate%' AND r.job_id = j.poid_id0 AND m.job_id = ? "
                + "AND r.account_obj_id0 = m.account_obj_id0", args[0]).get(0)[0]);
        if (shared > 0) {
            throw new SQLException("ORA-20001: " + shared + " accounts of job " + args[0] + " are held by rerate jobs");
        }
        args[2] = "no rerate job shares accounts with job " + args[0] + " on " + args[1];
    }

    /**
     * <owner>.acct_sync.deq_event(OUT event name, OUT flist, OUT long data, OUT message id,
     * OUT enqueue time, queue, condition): takes the oldest message; an empty queue raises.
     */
    public static void acct_sync_deq_event(Connection c, Object[] args) throws SQLException {
        List<Object[]> next = rows(c, "SELECT seq_no, event_name, data FROM PUBLIC.amt_event_queue "
                + "WHERE seq_no = (SELECT min(seq_no) FROM PUBLIC.amt_event_queue)");
        if (next.isEmpty()) {
            throw new SQLException("ORA-25228: timeout or end-of-fetch during message dequeue from " + args[5]);
        }
        update(c, "DELETE FROM PUBLIC.amt_event_queue WHERE seq_no = ?", next.get(0)[0]);
        args[0] = next.get(0)[1];
        args[1] = next.get(0)[2];
        args[3] = next.get(0)[0].toString();
    }
}
