/*
 * Tests that onProxyCreate, called as the U8 host calls it after setApplication, starts the Tea
 * analytics client and the report SDK only when the manifest meta-data and the current process
 * allow it. Before each test, setUp clears ReportDataHelper's static initialized flag and hands
 * the Robolectric Application to U8SDK. Tea is observed through the lines it logs under the tag
 * "TeaAgent", and the report SDK through that flag, read by reflection. Tests that change the
 * meta-data or the process list do so before calling onProxyCreate.
 */
package com.ralvazo.lwsy.rel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.q1.sdk.ReportDataHelper;
import com.u8.sdk.U8SDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** U8 calls onProxyCreate; Tea and the report SDK start only as the manifest says. */
@RunWith(RobolectricTestRunner.class)
public class BCSDKApplicationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The flag is static and outlives a test in the sandbox, so without this reset a test that
        // expects false could see true left by an earlier test.
        ReflectionHelpers.setStaticField(ReportDataHelper.class, "initialized", false);
        U8SDK.getInstance().setApplication(app);
    }

    private Bundle metaData() {
        // Returns the package's live meta-data Bundle, so values put into it here are what later
        // manifest reads in the same test see.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private List<String> teaLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TeaAgent")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private boolean reportInitialized() {
        return ReflectionHelpers.getStaticField(ReportDataHelper.class, "initialized");
    }

    @Test
    public void onProxyCreateStartsTeaFromTheManifestAndTheReportSdk() {
        new BCSDKApplication().onProxyCreate();
        // List equality also checks the order, so the init line, built from the manifest's app
        // name, channel and aid, must come before the debug line.
        assertEquals(List.of("init appName=Security channel=7 aid=162345", "debug=true"), teaLog());
        assertTrue(reportInitialized());
    }

    @Test
    public void teaOffOrAReportUrlEmptyStartsNeither() {
        // Both switches are turned off together, and the test expects no Tea log line and the
        // report flag still false.
        metaData().putBoolean("Tea_Enabled", false);
        metaData().putString("Q1_THINKING_URL", "");
        new BCSDKApplication().onProxyCreate();
        assertTrue(teaLog().isEmpty());
        assertFalse(reportInitialized());
    }

    @Test
    public void teaRunsInTheMainProcessOnly() {
        // The only listed process carries this pid under the package name plus ":push", so the
        // current process does not look like the main one.
        android.app.ActivityManager.RunningAppProcessInfo other = new android.app.ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":push", android.os.Process.myPid(), null);
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(List.of(other));
        new BCSDKApplication().onProxyCreate();
        assertTrue(teaLog().isEmpty());
    }
}
