package com.q1.sdk.internal;

import com.q1.sdk.report.common.SdkConfig;

/**
 * The game's identity from the application's meta-data: Q1_Pid (an int, as BCSDKApplication reads
 * it), Q1_PidName, Q1_GameId, Q1_Radid and Q1_Rsid.
 */
public class DeviceInfo
{
    public static int getPid()
    {
        return SdkConfig.getMetaData().getInt("Q1_Pid");
    }

    public static String getPidName()
    {
        return metaText("Q1_PidName");
    }

    public static int getGameId()
    {
        return SdkConfig.getMetaData().getInt("Q1_GameId");
    }

    public static String getRadid()
    {
        return metaText("Q1_Radid");
    }

    public static String getRsid()
    {
        return metaText("Q1_Rsid");
    }

    /**
     * aapt types a numeric value as an int, so the value is read whatever its type; "" when absent.
     */
    private static String metaText(String key)
    {
        Object value = SdkConfig.getMetaData().get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
