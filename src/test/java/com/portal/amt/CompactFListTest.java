package com.portal.amt;

import static org.junit.Assert.assertEquals;

import com.portal.pcm.FList;
import com.portal.pcm.Poid;
import com.portal.pcm.fields.FldBatches;
import com.portal.pcm.fields.FldEvent;
import com.portal.pcm.fields.FldObject;
import com.portal.pcm.fields.FldPoid;
import com.portal.pcm.fields.FldString;
import org.junit.Test;

public class CompactFListTest {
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
        assertEquals("0 16 7 0 0.0.0.1 /account 42 0" + nl
                + "0 8008 5 0 \"AMT\"" + nl
                + "0 8001 9 0" + nl + "1 46 7 0 0.0.0.1 /job_batch/amt 100 0" + nl
                + "0 8001 9 1" + nl + "1 46 7 0 0.0.0.1 /job_batch/amt 101 0" + nl
                + "0 1100 10" + nl + "1 8008 5 0 \"HoldCDRProcessing\"" + nl,
                CompactFList.toString(flist));
    }
}
