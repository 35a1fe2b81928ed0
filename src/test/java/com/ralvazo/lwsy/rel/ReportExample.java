package com.ralvazo.lwsy.rel;

import com.q1.sdk.ReportDataHelper;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reportserver.ReportServer;

/**
 * The example: U8 starts the plug-in, then a game logs in, levels up and tracks an event. Run by
 * the README's command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportExample {

    @Test
    public void run() throws Exception {
        ReportServer server = U8Host.startReportServer();
        try {
            U8Host.launch();
            ReportDataHelper.login(3, 1001, "Knight", 10, 2, 1700000000);
            ReportDataHelper.levelUp(11);
            ReportDataHelper.track("open_chest", "{\"chest\":\"gold\",\"count\":2}");

            for (String path : new String[] {"/sa", "/ta"}) {
                System.out.println("== " + (path.equals("/sa") ? "Sensors" : "Thinking") + " server received:");
                for (String event : new String[] {"login", "levelup", "open_chest"}) {
                    for (JSONObject properties : U8Host.received(server, path, "track", event, 1)) {
                        // The Sensors SDK's own preset properties ($os, $model, ...) are left out.
                        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                            if (keys.next().startsWith("$")) {
                                keys.remove();
                            }
                        }
                        System.out.println(event + " " + properties);
                    }
                }
            }
        } finally {
            server.stop();
        }
    }
}
