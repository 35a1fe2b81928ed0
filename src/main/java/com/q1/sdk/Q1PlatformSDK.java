/*
 * Static getters that route report code to the identifier sources: the stored UUID and hashed IMEI
 * from IdUtil, and PID, radid and rsid from DeviceInfo's meta-data reads.
 */
package com.q1.sdk;

import com.q1.sdk.internal.DeviceInfo;
import com.q1.sdk.internal.IdUtil;

/**
 * The device and game identifiers that every report carries.
 */
public class Q1PlatformSDK
{
    public static String uuid()
    {
        return IdUtil.getUuid();
    }

    public static String imeiMD5()
    {
        return IdUtil.hashValue(IdUtil.getImei());
    }

    public static int pid()
    {
        return DeviceInfo.getPid();
    }

    public static String radid()
    {
        return DeviceInfo.getRadid();
    }

    public static String rsid()
    {
        return DeviceInfo.getRsid();
    }
}
