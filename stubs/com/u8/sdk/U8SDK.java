package com.u8.sdk;

import android.app.Application;

/**
 * Stand-in for the U8 host framework's U8SDK: it only hands back the Application that the host
 * gave it. The host's part (setApplication, then onProxyCreate on each plug-in) is done by the
 * example and the tests.
 */
public class U8SDK {

    private static final U8SDK instance = new U8SDK();

    private Application application;

    public static U8SDK getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
