/*
 * Bound service that relaunches the app's own launcher activity for a client. onBind hands out the
 * single binder, and its startRestart passes the caller's activity and connection on to
 * ChangeActivity. ChangeActivity starts the package's launch intent with CLEAR_TOP and then
 * unbinds the caller. A client therefore binds first and calls startRestart through the binder it
 * receives.
 */
package com.MideRia.cm;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class MideRia extends Service {

    public static final String TAG = "YZService";

    private MyBinder mBinder = new MyBinder();

    public class MyBinder extends Binder {
        public void startRestart(Activity activity, ServiceConnection mServiceConn) {
            Log.d("YZTag", "startRestart() executed");
            ChangeActivity(activity, mServiceConn);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("YZTag", "onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("YZTag", "onCreate");
    }

    /**
     * The activity and connection must be the pair used to bind. A NullPointerException from a
     * null activity is swallowed, but only after the launch has been started.
     */
    public void ChangeActivity(Activity activity, ServiceConnection mServiceConn) {
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(
                        getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.d("YZTag", "Server  startActivity " + intent);
        startActivity(intent);
        try {
            activity.unbindService(mServiceConn);
        } catch (NullPointerException e) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("YZTag", "onDestroy() executed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("YZTag", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
