/*
 * Holds one role's fields and a login-state flag under fixed keys in a private preference file,
 * and hands them back as the property map that event builders start from. init must run before any
 * other method, since each one goes through the prefs field it sets. Each setter commits its
 * single key with apply, while saveRole writes all six role keys in one edit.
 */
package com.q1.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The current role, kept in SharedPreferences so that it outlives the process. The login state
 * is 1 (first) until ReportDataHelper.onStart resets it.
 */
public class GameRoleStore
{
    private static final String PREFS_NAME = "q1_game_role";
    /**
     * Null until init; every other method dereferences it.
     */
    private static SharedPreferences prefs;

    public static void init(Context context)
    {
        // The application context keeps the store from holding on to a caller's activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveRole(final int serverId, final int roleId, final String roleName,
                                final int level, final int vipLevel, final int createTime)
    {
        // One edit for all six keys, so readers never see a half-saved role; login_state is left
        // alone.
        prefs.edit()
                .putInt("server_id", serverId)
                .putInt("role_id", roleId)
                .putString("role_name", roleName)
                .putInt("level", level)
                .putInt("vip_level", vipLevel)
                .putInt("create_time", createTime)
                .apply();
    }

    public static int getLevel()
    {
        return prefs.getInt("level", 0);
    }

    public static void setLevel(final int level)
    {
        prefs.edit().putInt("level", level).apply();
    }

    public static int getVipLevel()
    {
        return prefs.getInt("vip_level", 0);
    }

    public static void setVipLevel(final int vipLevel)
    {
        prefs.edit().putInt("vip_level", vipLevel).apply();
    }

    public static String getRoleName()
    {
        return prefs.getString("role_name", "");
    }

    public static void setRoleName(final String roleName)
    {
        prefs.edit().putString("role_name", roleName).apply();
    }

    public static void setLoginState(final int state)
    {
        prefs.edit().putInt("login_state", state).apply();
    }

    public static boolean isFirst()
    {
        // A state never written counts as first, so a fresh install reports true.
        return prefs.getInt("login_state", 1) == 1;
    }

    /**
     * The stored role, as the common properties of every role event.
     */
    public static Map<String, Object> getCommonProperties()
    {
        // With nothing saved, the ints come back as 0 and role_name as "".
        Map<String, Object> properties = new HashMap<>();
        properties.put("server_id", prefs.getInt("server_id", 0));
        properties.put("role_id", prefs.getInt("role_id", 0));
        properties.put("role_name", getRoleName());
        properties.put("level", getLevel());
        properties.put("vip_level", getVipLevel());
        properties.put("create_time", prefs.getInt("create_time", 0));
        properties.put("report_is_first", isFirst());
        return properties;
    }
}
