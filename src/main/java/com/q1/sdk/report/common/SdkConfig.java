package com.q1.sdk.report.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The report SDK's settings, read once from the application's meta-data by init: the Sensors
 * server URL (Q1_SENSORS_URL) and the Thinking server URL (Q1_THINKING_URL).
 */
public class SdkConfig
{
    private static Context appContext;
    private static Bundle metaData = new Bundle();

    public static void init(Context context) throws PackageManager.NameNotFoundException
    {
        appContext = context.getApplicationContext();
        Bundle bundle = appContext.getPackageManager()
                .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        metaData = bundle == null ? new Bundle() : bundle;
    }

    public static Context getContext()
    {
        return appContext;
    }

    public static Bundle getMetaData()
    {
        return metaData;
    }

    /**
     * The Sensors server URL, as SensorsTracker hands it to new SAConfigOptions(String).
     */
    public static String getOptions()
    {
        return metaData.getString("Q1_SENSORS_URL");
    }

    public static String getThinkingUrl()
    {
        return metaData.getString("Q1_THINKING_URL");
    }
}
