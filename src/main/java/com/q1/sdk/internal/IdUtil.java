package com.q1.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.q1.sdk.report.common.SdkConfig;

import java.security.MessageDigest;
import java.util.UUID;

public class IdUtil
{
    private static final String PREFS_NAME = "q1_sdk_id";

    /**
     * Made once on first use, then kept in SharedPreferences.
     */
    public static synchronized String getUuid()
    {
        SharedPreferences prefs = SdkConfig.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * "" when the device has no IMEI or refuses it (READ_PHONE_STATE not granted).
     */
    public static String getImei()
    {
        try {
            TelephonyManager tm = (TelephonyManager) SdkConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The MD5 of the UTF-8 bytes of value, in lowercase hex.
     */
    public static String hashValue(String value)
    {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
