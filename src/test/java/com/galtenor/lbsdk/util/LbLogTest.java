/*
 * Robolectric test of LbLog that reads back the shadow log for tag "lb" after four calls.
 */
package com.galtenor.lbsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** LbLog formats only when args are given and logs at each level. */
@RunWith(RobolectricTestRunner.class)
public class LbLogTest {

    @Test
    public void formatsOnlyWithArgsPassesTheThrowableAndNeverThrows() {
        Exception cause = new IllegalStateException("boom");
        LbLog.debug("lb", "level %d of %s", 3, "castle");
        // A message with no args is logged as is, so the lone % does not break formatting.
        LbLog.warn("lb", "100% done");
        // The throwable comes before the format args and is passed through with the message.
        LbLog.error("lb", "failed %s", cause, "upload");
        // A format that does not fit its args logs nothing and does not throw, so four calls leave
        // three entries.
        LbLog.debug("lb", "bad %d", "text");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("lb");
        assertEquals(3, logs.size());
        assertEquals("level 3 of castle", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals("100% done", logs.get(1).msg);
        assertEquals("failed upload", logs.get(2).msg);
        assertSame(cause, logs.get(2).throwable);
        assertTrue(logs.get(2).type == Log.ERROR);
    }
}
