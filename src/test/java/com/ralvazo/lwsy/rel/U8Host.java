package com.ralvazo.lwsy.rel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.u8.sdk.U8SDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import reportserver.ReportServer;

/** The host's part, as U8 and an install do it: for the tests and the example. */
public final class U8Host {

    private U8Host() {
    }

    /** The report-server stand-in, on the port that the manifest's report URLs name. */
    public static ReportServer startReportServer() throws Exception {
        return ReportServer.start(Utils.getMetaValue(RuntimeEnvironment.getApplication(), "Q1_SENSORS_URL", 0));
    }

    /**
     * Grants the manifest's permissions that an install grants, hands the Application to U8SDK and calls
     * onProxyCreate. The Sensors SDK's statics outlive a test in the sandbox: they are cleared first.
     */
    public static Application launch() throws Exception {
        String sdk = "com.sensorsdata.analytics.android.sdk.";
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SensorsDataAPI.class, "sInstanceMap")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName(sdk + "AnalyticsMessages"), "S_INSTANCES")).clear();
        ReflectionHelpers.setStaticField(Class.forName(sdk + "data.DbAdapter"), "instance", null);
        ReflectionHelpers.setStaticField(Class.forName(sdk + "data.PersistentLoader"), "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        U8SDK.getInstance().setApplication(app);
        new BCSDKApplication().onProxyCreate();
        return app;
    }

    /**
     * The properties of the records of that type and name (the event, or for a profile record a
     * property) that side of the server received, once there are count of them or 20 s have
     * passed. Meanwhile the Sensors SDK is flushed, as its timer would do.
     */
    public static List<JSONObject> received(ReportServer server, String side, String type, String name, int count)
            throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int wait = 0; found.size() < count && wait < 80; wait++) {
            SensorsDataAPI.sharedInstance().flushSync();
            Thread.sleep(250);
            found.clear();
            for (JSONObject record : server.records(side)) {
                JSONObject properties = record.getJSONObject("properties");
                if (type.equals(record.getString("type")) && (name.equals(record.optString("event"))
                        || !type.equals("track") && properties.has(name))) {
                    found.add(properties);
                }
            }
        }
        return found;
    }
}
