/*
 * Checks that RestartGameService and MideRia's binder both start the launch activity with
 * FLAG_ACTIVITY_CLEAR_TOP. The restart service must also stop itself and end its own process, and
 * the binder must unbind the connection its caller passes in. The started intent is read from the
 * Application's shadow, which is where both components' activity starts are recorded.
 */
package com.ralvazo.lwsy.rel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.MideRia.cm.MideRia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** The two services bring the launch activity back. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each test
     * calls this helper once per expected start.
     */
    private void assertLaunchActivityStartedWithClearTop() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, Activity.class), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void restartGameServiceRelaunchesThePackageStopsAndEndsTheProcess() {
        // The pkgName extra is the app's own package, so the activity it relaunches is this app's
        // launch activity, android.app.Activity under the app package.
        Intent intent = new Intent(app, RestartGameService.class).putExtra("pkgName", app.getPackageName());
        // startCommand(0, 1) passes no flags and start id 1.
        RestartGameService service = Robolectric.buildService(RestartGameService.class, intent)
                .create().startCommand(0, 1).get();
        // Runs what the service queued on the looper it keeps in mServiceLooper, so the restart
        // work has finished before the assertions below.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        assertLaunchActivityStartedWithClearTop();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // ShadowProcess records the kill of this pid instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void mideRiaBringsTheLaunchActivityBackAndUnbindsTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callbacks do nothing because the later check only compares this object's identity.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(activity, MideRia.class);
        // Binding through the activity registers the connection with the shadow, which lets a
        // later unbindService on it be recorded.
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // The binder is taken by calling onBind on a separately built service, not through the
        // connection callback, and is cast to MideRia.MyBinder to reach startRestart.
        MideRia.MyBinder binder = (MideRia.MyBinder) Robolectric.buildService(MideRia.class, intent).create().get().onBind(intent);
        binder.startRestart(activity, connection);
        assertLaunchActivityStartedWithClearTop();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    }
}
