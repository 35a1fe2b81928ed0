/*
 * Tests Utils's manifest meta-data readers, its device queries and its vendor notch checks inside
 * Robolectric's app. The notch checks read system properties and one package manager feature. The
 * test first expects each check to answer false with nothing set, then sets every input and
 * expects true.
 */
package com.ralvazo.lwsy.rel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** Utils: meta-data, device and notch checks. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void metaDataOfEachTypeAndMissingKeyDefaults() {
        // The third argument picks how the value is read, as the assertions show: 0 gives the
        // string, 1 an int turned to text, and 2 a boolean turned to text.
        assertEquals("Security", Utils.getMetaValue(app, "Tea_AppName", 0));
        assertEquals("7", Utils.getMetaValue(app, "Q1_Pid", 1));
        assertEquals("true", Utils.getMetaValue(app, "Tea_Enabled", 2));
        // A missing key gives null for type 0, "0" for type 1 and "false" for type 2. A null
        // context gives null.
        assertNull(Utils.getMetaValue(app, "Missing", 0));
        assertEquals("0", Utils.getMetaValue(app, "Missing", 1));
        assertEquals("false", Utils.getMetaValue(app, "Missing", 2));
        assertNull(Utils.getMetaValue(null, "Tea_AppName", 0));
        assertEquals("Security", Utils.getAppName(app));
        assertEquals(162345, Utils.getAppID(app));
        assertTrue(Utils.getTeaEnabled(app));
        // The static field is checked after getTeaEnabled and is also expected to be true.
        assertTrue(Utils.Tea_Enabled);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void deviceProcessDensityBrandModelImeiAndPermission() {
        assertEquals(app.getPackageName(), Utils.getProcessName(app));
        assertEquals(2.0f, Utils.getDensity(Robolectric.buildActivity(Activity.class).setup().get()), 0);
        // ShadowBuild sets Build.BRAND and Build.MODEL, which the two getters are expected to
        // return unchanged.
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setModel("M2012K11AC");
        assertEquals("Xiaomi", Utils.getDeviceBrand());
        assertEquals("M2012K11AC", Utils.getSystemModel());

        // The permission is denied until the shadow grants it, so the same call flips from false
        // to true.
        assertFalse(Utils.isGrantPermission(app, Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(Utils.isGrantPermission(app, Manifest.permission.READ_PHONE_STATE));
        // The device ID set on the TelephonyManager shadow is what getIMEI is expected to return.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        assertEquals("861234567890123", Utils.getIMEI(app));
    }

    @Test
    public void notchChecksAnswerFromTheDevice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(Utils.hasNotchXiaoMi(activity));
        assertFalse(Utils.hasNotchHw(activity));
        assertFalse(Utils.hasNotchAtOPPO(app));
        // Only the VIVO_FILLET bit is set, and the check is expected to report no notch.
        ShadowSystemProperties.override("ro.vivo.ft_features", String.valueOf(Utils.VIVO_FILLET));
        assertFalse(Utils.hasNotchAtVivo(app));

        ShadowSystemProperties.override("ro.miui.notch", "1");
        ShadowSystemProperties.override("ro.config.hw_notch_in_screen", "true");
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // With both bits ORed into the property, the check now reports a notch.
        ShadowSystemProperties.override("ro.vivo.ft_features", String.valueOf(Utils.VIVO_NOTCH | Utils.VIVO_FILLET));
        assertTrue(Utils.hasNotchXiaoMi(activity));
        assertTrue(Utils.hasNotchHw(activity));
        assertTrue(Utils.hasNotchAtOPPO(app));
        assertTrue(Utils.hasNotchAtVivo(app));
    }
}
