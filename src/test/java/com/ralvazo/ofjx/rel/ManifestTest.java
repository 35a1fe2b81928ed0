/*
 * Checks that the JPUSH_MESSAGE permission, read from Manifest in this package rather than
 * android.Manifest, is both defined by the app's own package and requested by it.
 */
package com.ralvazo.ofjx.rel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app declares and uses the permission that Manifest.permission names. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void jpushPermissionIsDeclaredAndRequested() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // getPermissionInfo throws NameNotFoundException when no package declares the permission,
        // which is why the test method throws Exception.
        assertEquals(app.getPackageName(), pm.getPermissionInfo(Manifest.permission.JPUSH_MESSAGE, 0).packageName);
        // Without GET_PERMISSIONS, requestedPermissions is not filled in, and Arrays.asList would
        // fail on null.
        String[] requested = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(requested).contains(Manifest.permission.JPUSH_MESSAGE));
    }
}
