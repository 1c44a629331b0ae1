/*
 * Calls library routines directly, without starting any process. One test builds an FList and
 * checks CompactFList's text dump. Another has MigrateBlob shift the database number inside BLOB
 * buffers and update a balances CLOB. The last checks MilSecTimeFormatter's text. Each test builds
 * its own inputs, so none depends on another test or on a database.
 */
package com.portal.amt;

import static org.junit.Assert.assertEquals;

import com.portal.pcm.FList;
import com.portal.pcm.Poid;
import com.portal.pcm.fields.FldBatches;
import com.portal.pcm.fields.FldEvent;
import com.portal.pcm.fields.FldObject;
import com.portal.pcm.fields.FldPoid;
import com.portal.pcm.fields.FldString;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import org.junit.Test;

/** The library calls: CompactFList, MigrateBlob's buffer conversions and MilSecTimeFormatter. */
public class LibraryCallsTest {
    @Test
    public void dumpsPoidStringArrayAndNestedFList() {
        FList flist = new FList();
        flist.set(FldPoid.getInst(), new Poid(1, 42, "/account"));
        flist.set(FldString.getInst(), "AMT");
        for (int i = 0; i < 2; i++) {
            FList element = new FList();
            element.set(FldObject.getInst(), new Poid(1, 100 + i, "/job_batch/amt"));
            flist.setElement(FldBatches.getInst(), i, element);
        }
        FList event = new FList();
        event.set(FldString.getInst(), "HoldCDRProcessing");
        flist.set(FldEvent.getInst(), event);
        String nl = System.getProperty("line.separator");
        // Each dump line starts with its nesting depth: 0 at the top and 1 inside an array element
        // or nested FList. Each array element gets its own header line, ending with its index 0 or
        // 1. The expected text is joined with the platform line separator rather than "\n".
        assertEquals("0 16 7 0 0.0.0.1 /account 42 0" + nl
                + "0 8008 5 0 \"AMT\"" + nl
                + "0 8001 9 0" + nl + "1 46 7 0 0.0.0.1 /job_batch/amt 100 0" + nl
                + "0 8001 9 1" + nl + "1 46 7 0 0.0.0.1 /job_batch/amt 101 0" + nl
                + "0 1100 10" + nl + "1 8008 5 0 \"HoldCDRProcessing\"" + nl,
                CompactFList.toString(flist));
    }

    @Test
    public void migrateBlobConvertsBuffersInPlace() throws Exception {
        BLOB transfer = new BLOB("0 789 9 0\n1 107 7 0 0.0.0.1 /item/misc 13 5\n".getBytes());
        MigrateBlob.convertItemTransferBuffer(transfer, 1L);
        assertEquals("0 789 9 0\n1 107 7 0 0.0.0.2 /item/misc 13 5\n", new String(transfer.getBytes()));
        BLOB schedule = new BLOB("0 PIN_FLD_POID POID [0] 0.0.0.1 /account 7 0\n".getBytes());
        MigrateBlob.convertScheduleInputBuffer(schedule, 2L);
        assertEquals("0 PIN_FLD_POID POID [0] 0.0.0.3 /account 7 0\n", new String(schedule.getBytes()));
        // a converted buffer shorter than the original keeps none of the old bytes
        transfer = new BLOB("0 789 9 0\n1 107 7 0 0.0.0.10 /item/misc 13 5\n".getBytes());
        MigrateBlob.convertItemTransferBuffer(transfer, -9L);
        assertEquals("0 789 9 0\n1 107 7 0 0.0.0.1 /item/misc 13 5\n", new String(transfer.getBytes()));
        schedule = new BLOB("0 PIN_FLD_POID POID [0] 0.0.0.12 /account 7 0\n".getBytes());
        MigrateBlob.convertScheduleInputBuffer(schedule, -10L);
        assertEquals("0 PIN_FLD_POID POID [0] 0.0.0.2 /account 7 0\n", new String(schedule.getBytes()));
        CLOB balances = new CLOB("840:1;0.0|978:3;1.5");
        // Only the first entry changes, 1 + 3 = 4, while the 978 entry keeps its 3.
        assertEquals("840:4;0.0|978:3;1.5", MigrateBlob.updateBalancesLarge(balances, 3L).toString());
    }

    @Test
    public void timeIsFormattedFromMillisecondsOrMicroseconds() {
        assertEquals("Sat, 25 Jun 2005, 12:00 AM", MilSecTimeFormatter.formatTime(1119682800000L));
        // The same instant given in microseconds, 1000 times the millisecond value, must format to
        // the same text.
        assertEquals(MilSecTimeFormatter.formatTime(1119682800000L), MilSecTimeFormatter.formatTime(1119682800000000L));
    }
}
