/*
 * Wraps the Sensors Analytics Android SDK as a lazily created singleton that turns game events
 * into SDK events and user-profile updates. init creates the SDK instance from SdkConfig options
 * and turns on app start and app end auto-tracking. Afterwards each method fetches the SDK through
 * getSensorsApi, which yields null when it is unavailable, and most methods return early on null.
 * Event methods join role data from GameRoleStore, gathered by buildCommonProperties, with
 * call-specific fields and send them through trackEvent. Several methods also update
 * GameRoleStore, reading the old level or name before writing the new one.
 */
package com.q1.sdk.analytics;

import android.content.Context;
import android.util.Log;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.internal.DeviceInfo;
import com.q1.sdk.internal.IdUtil;
import com.q1.sdk.internal.Logger;
import com.q1.sdk.report.common.GameRoleStore;
import com.q1.sdk.report.common.SdkConfig;
import com.q1.sdk.report.common.TimeUtil;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsTracker
{
    private static final String TAG = SensorsTracker.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SensorsTracker instance = null;

    /**
     * The unsynchronized null test avoids locking after the first call. The second test inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static SensorsTracker getInstance() {
        if (instance == null) {
            synchronized (SensorsTracker.class) {
                if (instance == null) {
                    instance = new SensorsTracker();
                }
            }
        }

        return instance;
    }

    private SensorsTracker() {

    }

    /**
     * Shared sender for all events. It repeats the availability check, so callers without their
     * own check still drop the event, and SDK exceptions are logged rather than thrown. A null
     * properties object makes the log line throw after the event was sent, and the catch absorbs
     * that.
     */
    private void trackEvent(String eventName, JSONObject properties) {
        if (getSensorsApi() == null) {
            Logger.info("please init first....");
            return;
        }
        try {
            getSensorsApi().track(eventName, properties);
            Log.d(TAG, "eventName: " + eventName);
            Log.d(TAG, "properties: " + properties.toString());
        } catch (Exception e) {
            Log.d(TAG, "track:" + eventName + " Exception");
        }
    }

    /**
     * Both the getMethod lookup and the sharedInstance call sit inside the try, so any Exception,
     * such as NoSuchMethodException, leaves the result null. Nothing is cached; each call repeats
     * the lookup.
     */
    private SensorsDataAPI getSensorsApi() {
        SensorsDataAPI sdkInstance = null;
        try {
            SensorsDataAPI.class.getMethod("sharedInstance");
            sdkInstance = SensorsDataAPI.sharedInstance();
        } catch (Exception e) {
            //ignore
        }

        return sdkInstance;

    }

    /**
     * Starts with PID and area_id 100, then copies every GameRoleStore common property over them,
     * so a stored PID or area_id wins. Finally role_name and report_is_first are dropped, even if
     * the store supplied them. E.g. base PID p1 and store {PID: p2, role_name: r, k: 5} give {PID:
     * p2, area_id: 100, k: 5}.
     */
    private Map<String, Object> buildCommonProperties() {
        Map<String, Object> extraProperties = new HashMap<>();
        Map<String, Object> commonProperties = GameRoleStore.getCommonProperties();
        extraProperties.put("PID", DeviceInfo.getPid());
        extraProperties.put("area_id", 100);
        for (String key : commonProperties.keySet()) {
            extraProperties.put(key, commonProperties.get(key));
        }
        extraProperties.remove("role_name");
        extraProperties.remove("report_is_first");
        return extraProperties;
    }

    public void levelUp(final int currentLevel) {
        if (getSensorsApi() == null) {
            Logger.info("please init first....");
            return;
        }
        try {
            // The old level is read before the store is updated; reversing the two lines would
            // report the new level as old_level. E.g. stored 5 and a call with 6 give old_level 5
            // and current_level 6.
            int oldLev = GameRoleStore.getLevel();
            GameRoleStore.setLevel(currentLevel);

            Map<String, Object> properties = buildCommonProperties();
            JSONObject job = new JSONObject(properties);
            job.put("old_level", oldLev);
            job.put("current_level", currentLevel);

            trackEvent("levelup", job);

            JSONObject userProps = new JSONObject();
            userProps.put("latest_level", currentLevel);
            // The store already holds the new level here, so a failure in this profileSet is
            // logged but does not undo the stored level.
            getSensorsApi().profileSet(userProps);
            Logger.info("profileSet " + userProps.toString());

        } catch (Exception e) {
            Log.d(TAG, "levelUp: Exception");
        }
    }

    public void login(final int serverId, final int roleId, final String roleName,
                      final int level, final int vipLevel, final int loginTime) {
        if (getSensorsApi() == null) {
            Logger.info("init first ...");
            return;
        }
        try {
            GameRoleStore.saveRole(serverId, roleId, roleName, level, vipLevel, loginTime);

            // The login id is the game id, the literal _100_ and the server id; e.g. game id g and
            // server 7 give g_100_7. roleId is not part of it, so all roles on one server share
            // the id.
            String accountId = DeviceInfo.getGameId() + "_100_" + serverId;
            getSensorsApi().login(accountId);

            Map<String, Object> properties = buildCommonProperties();
            JSONObject job = new JSONObject(properties);
            // role_name was removed by buildCommonProperties and is added back for the login event
            // only.
            job.put("role_name", roleName);
            job.put("uuid", Q1PlatformSDK.uuid());
            job.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            job.put("radid", Q1PlatformSDK.radid());
            job.put("rsid", Q1PlatformSDK.rsid());
            trackEvent("login", job);

            JSONObject userJob = new JSONObject();
            userJob.put("latest_role_name", roleName);
            userJob.put("latest_level", level);
            userJob.put("latest_vip_level", vipLevel);
            userJob.put("latest_login_time", TimeUtil.now());
            userJob.put("latest_uuid", IdUtil.getUuid());
            userJob.put("latest_imei_idfa", IdUtil.hashValue(IdUtil.getImei()));

            getSensorsApi().profileSet(userJob);
            Logger.info("profileSet " + userJob.toString());

            // Adds 1 to total_login each time this point is reached, including repeat logins with
            // the same role.
            getSensorsApi().profileIncrement("total_login", 1);
        } catch (Exception e) {
            Log.d(TAG,"login: Exception");
        }
    }

    public void onPause() {
        if (getSensorsApi() == null) {
            Logger.info("please init first....");
            return;
        }
        // Unlike onResume and onStart, this method checks availability up front and catches every
        // Exception.
        try {
            JSONObject properties = new JSONObject();
            properties.put("PID", Q1PlatformSDK.pid());
            properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            properties.put("radid", Q1PlatformSDK.radid());
            properties.put("rsid", Q1PlatformSDK.rsid());
            properties.put("uuid", IdUtil.getUuid());
            trackEvent("on_pause", properties);
        } catch (Exception e) {
            Log.d(TAG, "onPause: Exception");
        }
    }

    /**
     * No availability check here; trackEvent checks and drops the event. Only JSONException is
     * caught.
     */
    public void onResume() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("PID", Q1PlatformSDK.pid());
            properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            properties.put("radid", Q1PlatformSDK.radid());
            properties.put("rsid", Q1PlatformSDK.rsid());
            properties.put("uuid", IdUtil.getUuid());
            trackEvent("on_resume", properties);
        } catch (JSONException e) {
            Log.d(TAG, "onResume: Exception");
        }
    }

    public void onStart() {
        // Sends the same fields as onResume plus isFirst from GameRoleStore. Only JSONException is
        // caught, so a runtime exception from the ID getters propagates to
        // ReportDataHelper.onStart.
        try {
            JSONObject properties = new JSONObject();
            properties.put("PID", Q1PlatformSDK.pid());
            properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            properties.put("radid", Q1PlatformSDK.radid());
            properties.put("rsid", Q1PlatformSDK.rsid());
            properties.put("uuid", IdUtil.getUuid());
            properties.put("isFirst", GameRoleStore.isFirst());
            trackEvent("on_start", properties);
        } catch (JSONException e) {
            Log.d(TAG, "onStart: Exception");
        }
    }

    public void createRole(final int serverId, final String serverName, final int roleId, final String roleName,
                           final int level, final int vipLevel, final int createTime,
                           final int userId, final String user) {
        if (getSensorsApi() == null) {
            Logger.warn("init first ...");
            return ;
        }

        // Called outside the try, so an exception from saveRole propagates to the caller instead
        // of being logged.
        GameRoleStore.saveRole(serverId, roleId, roleName, level, vipLevel, createTime);
        try {
            JSONObject userProps = new JSONObject();
            userProps.put("first_pid", DeviceInfo.getPid());
            userProps.put("first_pid_name", DeviceInfo.getPidName());
            userProps.put("first_server_id", serverId);
            userProps.put("first_server_name", serverName);
            userProps.put("first_role_id", roleId);
            userProps.put("first_create_time", TimeUtil.now());
            userProps.put("first_area_id", 100);
            userProps.put("first_user_id", userId);
            userProps.put("first_user", user);
            userProps.put("first_game_id", DeviceInfo.getGameId());
            userProps.put("first_radid", DeviceInfo.getRadid());
            userProps.put("first_rsid", DeviceInfo.getRsid());

            // Sent with profileSetOnce, which in the Sensors SDK only sets properties that have no
            // value yet. The first_* values from the first role created are therefore kept when
            // later roles send them again.
            getSensorsApi().profileSetOnce(userProps);
            Logger.info("setOnceUserProperties " + userProps.toString());

            // Increments total_pay by 0 through the same checked path that payments use.
            recordTotalPay(0);

            Map<String, Object> parameters = buildCommonProperties();
            JSONObject properties = new JSONObject(parameters);
            // create_time and first_create_time come from TimeUtil.now(), not from the createTime
            // argument, which only goes to GameRoleStore.
            properties.put("create_time", TimeUtil.now());
            properties.put("uuid", IdUtil.getUuid());
            properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            properties.put("radid", Q1PlatformSDK.radid());
            properties.put("rsid", Q1PlatformSDK.rsid());
            trackEvent("create_role", properties);
        } catch (Exception e) {
            Log.d(TAG,"createRole: Exception");
        }
    }

    public void recordTotalPay(final long money)
    {
        // Adds money through profileIncrement, which does the availability check and prints any
        // SDK exception.
        profileIncrement("total_pay", money);
    }

    /**
     * Has no availability check of its own: profileSet and trackEvent each check, and
     * GameRoleStore is updated even when the SDK is missing. The old name is read before
     * setRoleName; e.g. stored A and a call with B give old_role_name A and new_role_name B.
     */
    public void updateName(final String roleName) {
        try {
            profileSet("latest_role_name", roleName);
            JSONObject job = new JSONObject();
            job.put("old_role_name", GameRoleStore.getRoleName());
            job.put("new_role_name", roleName);
            trackEvent("update_name", job);

            GameRoleStore.setRoleName(roleName);
        } catch (Exception e) {
            Log.d(TAG,"updateName: Exception");
        }
    }

    public void profileIncrement(final String name, final long deltaValue) {
        if (getSensorsApi() == null) {
            Logger.info("please init first....");
            return;
        }
        try {
            getSensorsApi().profileIncrement(name, deltaValue);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void profileSet(final String name, final Object value) {
        if (getSensorsApi() == null) {
            Logger.info("please init first....");
            return;
        }
        try {
            getSensorsApi().profileSet(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the string before sending, so malformed JSON throws JSONException, which the catch
     * prints.
     */
    public void profileSetFromJson(final String jsonProperties) {
        if (getSensorsApi() == null) {
            Logger.info("please init first....");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonProperties);
            getSensorsApi().profileSet(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void profileAppend(final String name, final String value) {
        if (getSensorsApi() == null) {
            Logger.info("please init first....");
            return;
        }
        try {
            getSensorsApi().profileAppend(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void profileSetOnce(final String name, final Object value) {
        if (getSensorsApi() == null) {
            Logger.info("please init first....");
            return;
        }
        try {
            getSensorsApi().profileSetOnce(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No availability check here. With no SDK the call on the null result throws, and the catch
     * prints it, as it does for malformed JSON.
     */
    public void profileSetOnceFromJson(final String jsonProperties) {
        try {
            JSONObject jsonObject = new JSONObject(jsonProperties);
            getSensorsApi().profileSetOnce(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No availability check here either. A missing SDK or malformed JSON ends in an exception that
     * is logged and dropped.
     */
    public void registerSuperProperties(final String superProperties) {
        try {
            getSensorsApi().registerSuperProperties(new JSONObject(superProperties));
        } catch (Exception e) {
            Log.d(TAG,"registerSuperProperties: Exception");
        }
    }

    public void track(final String eventName, final String properties) {
        if (getSensorsApi() == null) {
            Logger.info("please init first....");
            return;
        }
        try {

            // Common properties are written after parsing, so they replace caller keys of the same
            // name; e.g. a caller PID is overwritten by the stored or device PID.
            JSONObject job = new JSONObject(properties);
            Map<String, Object> commonProperties = buildCommonProperties();
            for(String key: commonProperties.keySet()) {
                job.put(key, commonProperties.get(key));
            }
            trackEvent(eventName, job);
        } catch (Exception e) {
            Log.d(TAG,"track:" + eventName + " Exception");
        }
    }

    /**
     * Class.forName checks that both SDK classes are present before they are used.
     * ClassNotFoundException, or any Exception from the SDK setup, makes init return false, and
     * ReportDataHelper then keeps its flag false.
     */
    public boolean init(Context context)
    {
        try {
            Class.forName("com.sensorsdata.analytics.android.sdk.SensorsDataAPI");
            Class.forName("com.sensorsdata.analytics.android.sdk.SAConfigOptions");
            SensorsDataAPI.sharedInstance(context, new SAConfigOptions(SdkConfig.getOptions()));
            List<SensorsDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<>();
            // Automatic collection covers only the app start and app end event types.
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
            //自动采集事件
            getSensorsApi().enableAutoTrack(eventTypeList);
            return true;
        } catch(Exception ex) {
            // SDK not available
        }
        return false;
    }



    public void clearSuperProperties() {
        if (getSensorsApi() == null) {
            Logger.info("please init first....");
            return;
        }
        // Not wrapped in a try block, so an exception thrown by the SDK here reaches the caller.
        getSensorsApi().clearSuperProperties();
    }

    public void vipLevelUp(final int vipLevel) {
        if (getSensorsApi() == null) {
            Logger.info("please init first....");
            return;
        }
        try {
            // Unlike levelUp, the store is updated last, so if tracking or profileSet throws, the
            // stored VIP level stays at the old value. E.g. stored 2 and a call with 3 send
            // old_vip_level 2 and current_vip_level 3.
            int oldVipLev = GameRoleStore.getVipLevel();

            Map<String, Object> parameters = buildCommonProperties();
            JSONObject job = new JSONObject(parameters);
            job.put("old_vip_level", oldVipLev);
            job.put("current_vip_level", vipLevel);
            trackEvent("vip_levelup", job);

            JSONObject userProp = new JSONObject();
            userProp.put("latest_vip_level", vipLevel);
            getSensorsApi().profileSet(userProp);
            GameRoleStore.setVipLevel(vipLevel);
        } catch (Exception e) {
            Log.d(TAG,"vipLevelUp: Exception");
        }
    }
}
