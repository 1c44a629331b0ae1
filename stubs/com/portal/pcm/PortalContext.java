/*
 * Stand-in for the billing system's connection manager client (com.portal.pcm.PortalContext);
 * the connection manager is a billing service that cannot be had here. It connects with
 * infranet.connection (whose "0.0.0.N" names its database) and infranet.login.type and answers
 * the opcodes the tool sends on the database stand-in:
 *   5 WRITE_FLDS of /job/amt writes job_amt_t.status; 163 PUBLISH_EVENT answers each AMT
 *   notification with the acknowledgement the pipeline would put on the AMT queue; 4456
 *   recycles the records held for the key (the stand-in holds none, so the count is 0);
 *   12/14/13 open, commit and abort a transaction; 32 LOCK_OBJ; 35 SYNC_PRE_COMMIT returns a
 *   new PIN_FLD_TRANS_ID, and 36 SYNC_POST_COMMIT and 37 SYNC_ROLLBACK close a known one.
 * Database writes take effect on transactionCommit, or at once outside a transaction.
 */
package com.portal.pcm;

import com.portal.pcm.fields.FldCount;
import com.portal.pcm.fields.FldCustomInfo;
import com.portal.pcm.fields.FldEvent;
import com.portal.pcm.fields.FldJobObj;
import com.portal.pcm.fields.FldPoid;
import com.portal.pcm.fields.FldStatus;
import com.portal.pcm.fields.FldString;
import com.portal.pcm.fields.FldTransId;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.Database;

public class PortalContext {
    private static final AtomicLong NEXT_TRANS_ID = new AtomicLong(System.currentTimeMillis());
    private static final Map<String, String> ACKNOWLEDGEMENTS = new HashMap<String, String>();

    static {
        ACKNOWLEDGEMENTS.put("HoldCDRProcessing", "ACKHoldCDRProcessing");
        ACKNOWLEDGEMENTS.put("MigrateAcct", "AckMigrateAcct");
        ACKNOWLEDGEMENTS.put("MigrateSource", "AckMigrateSource");
        ACKNOWLEDGEMENTS.put("MigrateDestination", "AckMigrateDestination");
        ACKNOWLEDGEMENTS.put("ResumeCDRProcessing", "AckResumeCDRProcessing");
    }

    private Connection mDatabase;
    private long mCurrentDb;
    private boolean mTransactionOpen = false;
    private final Set<String> mPreCommits = new HashSet<String>();

    /**
     * Only two things are checked: the database number in infranet.connection and whether
     * infranet.login.type is present. No user name or password is read, whereas the real client
     * logs in to the connection manager with them.
     */
    public void connect(Properties properties) throws EBufException {
        String connection = properties.getProperty("infranet.connection");
        Matcher db = Pattern.compile("0\\.0\\.0\\.(\\d+)").matcher(connection == null ? "" : connection);
        if (properties.getProperty("infranet.login.type") == null || !db.find()) {
            throw new EBufException("PIN_ERR_BAD_LOGIN: infranet.connection and infranet.login.type are required");
        }
        mCurrentDb = Long.parseLong(db.group(1));
        try {
            Connection any = Database.open("PUBLIC");
            PreparedStatement ps = any.prepareStatement("SELECT schema_name FROM amt_instances WHERE db_no = ?");
            ps.setLong(1, mCurrentDb);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                throw new SQLException("no database 0.0.0." + mCurrentDb);
            }
            any.setSchema(rs.getString(1));
            any.setAutoCommit(false);
            mDatabase = any;
        } catch (SQLException e) {
            throw new EBufException("PIN_ERR_DM_CONNECT_FAILED: " + e.getMessage());
        }
    }

    public long getCurrentDB() {
        return mCurrentDb;
    }

    /**
     * The flags are ignored here, and a second open on the same context fails. The real client
     * passes the flags with the transaction-open call to the connection manager.
     */
    public void transactionOpen(int flags) throws EBufException {
        if (mTransactionOpen) {
            throw new EBufException("PIN_ERR_TRANS_ALREADY_OPEN");
        }
        mTransactionOpen = true;
    }

    public void transactionCommit() throws EBufException {
        end(true);
    }

    public void transactionAbort() throws EBufException {
        end(false);
    }

    private void end(boolean commit) throws EBufException {
        if (!mTransactionOpen) {
            throw new EBufException("PIN_ERR_TRANS_NOT_OPEN");
        }
        mTransactionOpen = false;
        try {
            if (commit) {
                mDatabase.commit();
            } else {
                mDatabase.rollback();
            }
        } catch (SQLException e) {
            throw new EBufException("PIN_ERR_STORAGE: " + e.getMessage());
        }
    }

    public FList opcode(int opcode, FList in) throws EBufException {
        return opcode(opcode, 0, in);
    }

    /**
     * Apart from opcode 12, which hands the flags to transactionOpen where they are unused, the
     * flags are ignored. The real client sends them with every opcode to the connection manager.
     */
    public FList opcode(int opcode, int flags, FList in) throws EBufException {
        FList out = new FList();
        out.set(FldPoid.getInst(), in.get(FldPoid.getInst()));
        try {
            switch (opcode) {
                case 5:
                    writeFields(in);
                    break;
                case 163:
                    publish(in.get(FldEvent.getInst()));
                    break;
                case 4456:
                    out.set(FldCount.getInst(), 0);
                    break;
                case 12:
                    transactionOpen(flags);
                    return out;
                case 14:
                    transactionCommit();
                    return out;
                case 13:
                    transactionAbort();
                    return out;
                case 32:
                    if (!mTransactionOpen) {
                        throw new EBufException("PIN_ERR_TRANS_NOT_OPEN: LOCK_OBJ needs a transaction");
                    }
                    return out;
                case 35:
                    String transId = Long.toString(NEXT_TRANS_ID.incrementAndGet());
                    mPreCommits.add(transId);
                    out.set(FldTransId.getInst(), transId);
                    return out;
                case 36:
                case 37:
                    if (!mPreCommits.remove(in.get(FldTransId.getInst()))) {
                        throw new EBufException("PIN_ERR_BAD_VALUE: unknown transaction " + in.get(FldTransId.getInst()));
                    }
                    return out;
                default:
                    throw new EBufException("PIN_ERR_BAD_OPCODE: " + opcode);
            }
            if (!mTransactionOpen) {
                mDatabase.commit();
            }
        } catch (SQLException e) {
            throw new EBufException("PIN_ERR_STORAGE: " + e.getMessage());
        }
        return out;
    }

    private void writeFields(FList in) throws SQLException, EBufException {
        Poid poid = in.get(FldPoid.getInst());
        FList customInfo = in.get(FldCustomInfo.getInst());
        if (!"/job/amt".equals(poid.getType()) || customInfo == null) {
            throw new EBufException("PIN_ERR_BAD_ARG: WRITE_FLDS takes /job/amt PIN_FLD_CUSTOM_INFO.PIN_FLD_STATUS");
        }
        PreparedStatement ps = mDatabase.prepareStatement("UPDATE job_amt_t SET status = ? WHERE obj_id0 = ?");
        ps.setInt(1, customInfo.get(FldStatus.getInst()));
        ps.setLong(2, poid.getId());
        if (ps.executeUpdate() != 1) {
            throw new EBufException("PIN_ERR_NOT_FOUND: " + poid);
        }
    }

    /** The pipeline's answer to an AMT notification, put on the queue deq_event reads. */
    private void publish(FList event) throws SQLException {
        String acknowledgement = event == null ? null : ACKNOWLEDGEMENTS.get(event.get(FldString.getInst()));
        if (acknowledgement == null) {
            return;
        }
        FList ack = new FList();
        ack.set(FldJobObj.getInst(), event.get(FldJobObj.getInst()));
        ack.set(FldString.getInst(), acknowledgement);
        PreparedStatement ps = mDatabase.prepareStatement(
                "INSERT INTO PUBLIC.amt_event_queue (event_name, data) VALUES (?, ?)");
        ps.setString(1, acknowledgement);
        ps.setString(2, ack.asString());
        ps.executeUpdate();
    }
}
