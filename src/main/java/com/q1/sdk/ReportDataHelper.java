/*
 * Static entry point that sends each game reporting call to EventTracker and then to
 * SensorsTracker. init must run first. It sets up configuration, role storage and both trackers,
 * and only a true result from SensorsTracker.init sets the initialized flag. Every other method
 * checks that flag and silently does nothing while it is false. So when the Sensors SDK is absent
 * or any init step throws, EventTracker receives nothing either. Role calls also write the role
 * into GameRoleStore before forwarding, so the store already holds it when the trackers run.
 */
package com.q1.sdk;

import android.content.Context;

import com.q1.sdk.report.common.GameRoleStore;
import com.q1.sdk.report.common.SdkConfig;
import com.q1.sdk.report.event.EventTracker;
import com.q1.sdk.analytics.SensorsTracker;

public class ReportDataHelper
{
    public static final String TAG = ReportDataHelper.class.getSimpleName();
    /**
     * Set only by init. It stays false until init has run and SensorsTracker.init has returned
     * true, and is set back to false if any init step throws.
     */
    private static boolean initialized = false;

    /**
     * The role is saved before either tracker is called, so GameRoleStore already holds it when
     * the trackers build their properties.
     */
    public static void createRole(final int serverId, final String serverName, final int roleId, final String roleName,
                                  final int level, final int vipLevel, final int createTime,
                                  final int userId, final String user)
    {
        if (initialized) {
            GameRoleStore.saveRole(serverId, roleId, roleName, level, vipLevel, createTime);
            EventTracker.getInstance().createRole(serverId, serverName, roleId, roleName, level, vipLevel, createTime, userId, user);
            SensorsTracker.getInstance().createRole(serverId, serverName, roleId, roleName, level, vipLevel, createTime, userId, user);
        }
    }

    /**
     * SdkConfig is initialised first because SensorsTracker.init builds its SDK options from
     * SdkConfig.getOptions(). If an earlier step throws, the remaining steps are skipped and the
     * catch leaves the flag false.
     */
    public static void init(final Context context)
    {
        try {
            SdkConfig.init(context);

            // 初始化存储
            GameRoleStore.init(context);
            EventTracker.getInstance().init(context);
            // The flag takes only the Sensors result; no result from EventTracker.init is checked
            // here.
            initialized = SensorsTracker.getInstance().init(context);
        } catch (Exception e) {
            e.printStackTrace();
            initialized = false;
        }

    }

    public static void levelUp(final int currentLevel)
    {
        if (initialized) {
            EventTracker.getInstance().levelUp(currentLevel);
            SensorsTracker.getInstance().levelUp(currentLevel);
        }
    }

    public static void login(final int serverId, final int roleId, final String roleName,
                             final int level, final int vipLevel, final int createTime)
    {
        if (initialized) {
            // SensorsTracker.login repeats this save with the same arguments.
            GameRoleStore.saveRole(serverId, roleId, roleName, level, vipLevel, createTime);
            EventTracker.getInstance().login(serverId, roleId, roleName, level, vipLevel, createTime);
            SensorsTracker.getInstance().login(serverId, roleId, roleName, level, vipLevel, createTime);
        }
    }

    /**
     * 游戏切换到后台的时候调用此方法
     */
    public static void onPause()
    {
        if (initialized) {
            EventTracker.getInstance().onPause();
            SensorsTracker.getInstance().onPause();
        }
    }

    /**
     * 游戏切换到前台时调用此方法
     */
    public static void onResume()
    {
        if (initialized) {
            EventTracker.getInstance().onResume();
            SensorsTracker.getInstance().onResume();
        }
    }

    /**
     * 进入游戏时调用此方法
     */
    public static void onStart()
    {
        if (initialized) {
            EventTracker.getInstance().onStart();
            SensorsTracker.getInstance().onStart();
            // Runs after both trackers have recorded the start, so SensorsTracker.onStart reads
            // GameRoleStore.isFirst() before the login state is reset to 0. A runtime exception
            // thrown out of SensorsTracker.onStart skips this reset.
            GameRoleStore.setLoginState(0);
        }
    }

    /**
     * Sent to SensorsTracker only; EventTracker gets no append call.
     */
    public static void profileAppend(final String name, final String value)
    {
        if (initialized) {
            SensorsTracker.getInstance().profileAppend(name, value);
        }
    }

    public static void profileIncrement(final String name, final long deltaValue)
    {
        if (initialized) {
            EventTracker.getInstance().profileIncrement(name, deltaValue);
            SensorsTracker.getInstance().profileIncrement(name, deltaValue);
        }
    }

    public static void profileSet(final String name, final long value)
    {
        if (initialized) {
            EventTracker.getInstance().profileSet(name, value);
            SensorsTracker.getInstance().profileSet(name, value);
        }
    }

    public static void profileSet(final String name, final boolean value)
    {
        if (initialized) {
            EventTracker.getInstance().profileSet(name, value);
            SensorsTracker.getInstance().profileSet(name, value);
        }
    }

    public static void profileSet(final String name, final double value)
    {
        if (initialized) {
            EventTracker.getInstance().profileSet(name, value);
            SensorsTracker.getInstance().profileSet(name, value);
        }
    }

    public static void profileSet(final String name, final String value)
    {
        if (initialized) {
            EventTracker.getInstance().profileSet(name, value);
            SensorsTracker.getInstance().profileSet(name, value);
        }
    }

    /**
     * EventTracker receives the raw string first. SensorsTracker.profileSetFromJson then parses it
     * itself, so malformed JSON is caught and printed on the Sensors side without affecting the
     * EventTracker call.
     */
    public static void profileSet(final String jsonProperties)
    {
        if (initialized) {
            EventTracker.getInstance().profileSet(jsonProperties);
            SensorsTracker.getInstance().profileSetFromJson(jsonProperties);
        }
    }

    public static void profileSetOnce(final String name, final long value)
    {
        if (initialized) {
            EventTracker.getInstance().profileSetOnce(name, value);
            SensorsTracker.getInstance().profileSetOnce(name, value);
        }
    }

    public static void profileSetOnce(final String name, final boolean value)
    {
        if (initialized) {
            EventTracker.getInstance().profileSetOnce(name, value);
            SensorsTracker.getInstance().profileSetOnce(name, value);
        }
    }

    public static void profileSetOnce(final String name, final double value)
    {
        if (initialized) {
            EventTracker.getInstance().profileSetOnce(name, value);
            SensorsTracker.getInstance().profileSetOnce(name, value);
        }
    }

    public static void profileSetOnce(final String name, final String value)
    {
        if (initialized) {
            EventTracker.getInstance().profileSetOnce(name, value);
            SensorsTracker.getInstance().profileSetOnce(name, value);
        }
    }

    public static void profileSetOnce(final String jsonProperties)
    {
        if (initialized) {
            EventTracker.getInstance().profileSetOnce(jsonProperties);
            SensorsTracker.getInstance().profileSetOnceFromJson(jsonProperties);
        }
    }

    public static void registerSuperProperties(String jsonProperties)
    {
        if (initialized) {
            EventTracker.getInstance().registerSuperProperties(jsonProperties);
            SensorsTracker.getInstance().registerSuperProperties(jsonProperties);
        }
    }

    /**
     * SensorsTracker.track merges the common role properties into the parsed JSON before sending,
     * so the caller's values for those keys are replaced.
     */
    public static void track(final String eventId, final String jsonProperties)
    {
        if (initialized) {
            EventTracker.getInstance().track(eventId, jsonProperties);
            SensorsTracker.getInstance().track(eventId, jsonProperties);
        }
    }

    public static void updateName(final String newName)
    {
        if (initialized) {
            EventTracker.getInstance().updateName(newName);
            SensorsTracker.getInstance().updateName(newName);
        }
    }

    /**
     * SensorsTracker.recordTotalPay increments total_pay by money rather than replacing it: two
     * calls with 30 and 20 add 50 in all.
     */
    public static void updateTotalRevenue(final long money)
    {
        if (initialized) {
            EventTracker.getInstance().recordTotalPay(money);
            SensorsTracker.getInstance().recordTotalPay(money);
        }
    }

    public static void vipLevelUp(final int vipLevel)
    {
        if (initialized) {
            EventTracker.getInstance().vipLevelUp(vipLevel);
            SensorsTracker.getInstance().vipLevelUp(vipLevel);
        }
    }

    /**
     * On the Sensors side the SDK call is not wrapped in a try block, so an SDK exception thrown
     * there reaches the caller of this method.
     */
    public static void clearSuperProperties()
    {
        if (initialized) {
            EventTracker.getInstance().clearSuperProperties();
            SensorsTracker.getInstance().clearSuperProperties();
        }
    }
}
