/*
 * Turns game calls into records for the report server at SdkConfig.getThinkingUrl. Public methods
 * gather properties from GameRoleStore, DeviceInfo and Q1PlatformSDK, trackEvent lays the super
 * properties underneath them, and send wraps the result with the type, the device UUID as
 * distinct_id, the account id and the build time before queueing the HTTP post. init must run
 * first, because send drops every record while the server URL is unset. login sets the account id
 * that later records carry, and superProperties is the one field shared under a lock, since any
 * thread may register, clear or read it.
 */
package com.q1.sdk.report.event;

import android.content.Context;
import android.util.Log;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.internal.DeviceInfo;
import com.q1.sdk.internal.IdUtil;
import com.q1.sdk.internal.Logger;
import com.q1.sdk.report.common.GameRoleStore;
import com.q1.sdk.report.common.SdkConfig;
import com.q1.sdk.report.common.TimeUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The Thinking side of ReportDataHelper. Each record (an event, or a profile set / set-once /
 * increment) is posted as a JSON body to the Thinking URL on one worker thread, off the caller's
 * thread. Event names and properties are those of SensorsTracker. Failures are logged, never
 * thrown to the game.
 */
public class EventTracker
{
    private static final String TAG = EventTracker.class.getSimpleName();

    /**
     * volatile so that a thread which skips the lock in getInstance still sees a fully built
     * instance.
     */
    private static volatile EventTracker instance = null;

    /**
     * Double-checked: the lock is taken only while instance is null, and the second check stops
     * two racing threads from each building one.
     */
    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }

        return instance;
    }

    /**
     * One thread runs the posts one at a time in submission order, so records are sent in the
     * order they were queued.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Guarded by this; clearSuperProperties swaps in a new object rather than emptying this one.
     */
    private JSONObject superProperties = new JSONObject();
    private String serverUrl;
    /**
     * Null until login; nothing in this class resets it, so it stays on records after a role
     * change until the next login replaces it.
     */
    private String accountId;

    private EventTracker() {

    }

    public void init(Context context) {
        // Reads the URL from SdkConfig, which therefore needs its own init first; a missing
        // Q1_THINKING_URL leaves this null and every record is dropped.
        serverUrl = SdkConfig.getThinkingUrl();
        Logger.info("EventTracker reports to " + serverUrl);
    }

    /**
     * Builds the record on the caller's thread and posts it on the worker.
     */
    private void send(String type, String eventName, JSONObject properties) {
        // Checked on each call: before init, or with an empty URL, the record is logged as dropped
        // and nothing is queued.
        if (serverUrl == null || serverUrl.isEmpty()) {
            Logger.info("please init first....");
            return;
        }
        try {
            final JSONObject record = new JSONObject();
            record.put("type", type);
            if (eventName != null) {
                record.put("event", eventName);
            }
            // distinct_id is the UUID kept in SharedPreferences, so it stays the same across
            // restarts.
            record.put("distinct_id", IdUtil.getUuid());
            if (accountId != null) {
                record.put("account_id", accountId);
            }
            // Taken while building, so time spent waiting in the queue does not move it.
            record.put("time", System.currentTimeMillis());
            record.put("properties", properties);
            // Copied so that the queued post uses the URL that was current when the record was
            // built.
            final String url = serverUrl;
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    post(url, record.toString());
                }
            });
        } catch (Exception e) {
            // A JSONException while building drops the record; only the type is logged.
            Log.d(TAG, type + ": Exception");
        }
    }

    private void post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Waits for the server's answer; any status other than 200, including other 2xx codes,
            // is only logged, and the record is not resent.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.warn("EventTracker: server answered " + code);
            }
        } catch (Exception e) {
            // Timeouts and I/O errors lose the record the same way, without retry.
            Logger.warn("EventTracker: post failed " + e);
        } finally {
            if (conn != null) {
                // Releases the connection whether the post worked or not.
                conn.disconnect();
            }
        }
    }

    /**
     * The registered super properties first; the event's own properties overwrite them.
     */
    private void trackEvent(String eventName, JSONObject properties) throws Exception {
        JSONObject merged = new JSONObject();
        // Copies the super properties under the lock so that a concurrent register or clear cannot
        // change them mid-merge.
        synchronized (this) {
            putAll(merged, superProperties);
        }
        // Example: super {"season":"spring"} and event {"season":"fall"} give "fall".
        putAll(merged, properties);
        send("track", eventName, merged);
        // Logged even when send has dropped the record.
        Log.d(TAG, "eventName: " + eventName);
    }

    /**
     * Shallow: nested objects and arrays are shared, not copied.
     */
    private static void putAll(JSONObject target, JSONObject source) throws Exception {
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }

    /**
     * As SensorsTracker builds them: PID and area_id, then the stored role, less role_name and
     * report_is_first.
     */
    private JSONObject buildCommonProperties() throws Exception {
        // Starts from server_id, role_id, role_name, level, vip_level, create_time and
        // report_is_first as stored, so the role must be in GameRoleStore before any role event.
        JSONObject properties = new JSONObject(GameRoleStore.getCommonProperties());
        properties.put("PID", DeviceInfo.getPid());
        properties.put("area_id", 100);
        properties.remove("role_name");
        properties.remove("report_is_first");
        return properties;
    }

    /**
     * PID, imei_idfa, radid, rsid and uuid, as every device-level event carries them.
     */
    private JSONObject deviceProperties() throws Exception {
        JSONObject properties = new JSONObject();
        properties.put("PID", Q1PlatformSDK.pid());
        properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
        properties.put("radid", Q1PlatformSDK.radid());
        properties.put("rsid", Q1PlatformSDK.rsid());
        properties.put("uuid", IdUtil.getUuid());
        return properties;
    }

    public void createRole(final int serverId, final String serverName, final int roleId, final String roleName,
                           final int level, final int vipLevel, final int createTime,
                           final int userId, final String user) {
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
            // Queued before the increment and the event; the single sender keeps this order.
            send("profile_set_once", null, userProps);

            // Sends a total_pay increment of 0, which adds nothing to any existing sum.
            recordTotalPay(0);

            JSONObject properties = buildCommonProperties();
            // Replaces the stored int create_time with the current local time as text.
            properties.put("create_time", TimeUtil.now());
            // Device properties go in last; their PID is read from the same meta-data key, so the
            // value does not change.
            putAll(properties, deviceProperties());
            trackEvent("create_role", properties);
        } catch (Exception e) {
            Log.d(TAG, "createRole: Exception");
        }
    }

    /**
     * ReportDataHelper has saved the role already; the account id is "<gameId>_100_<serverId>".
     */
    public void login(final int serverId, final int roleId, final String roleName,
                      final int level, final int vipLevel, final int createTime) {
        try {
            // Set before the first record so that the login event already carries it; gameId 12
            // and serverId 3 give "12_100_3".
            accountId = DeviceInfo.getGameId() + "_100_" + serverId;

            JSONObject properties = buildCommonProperties();
            // Put back after buildCommonProperties removed it, using the name passed in.
            properties.put("role_name", roleName);
            putAll(properties, deviceProperties());
            trackEvent("login", properties);

            JSONObject userProps = new JSONObject();
            userProps.put("latest_role_name", roleName);
            userProps.put("latest_level", level);
            userProps.put("latest_vip_level", vipLevel);
            userProps.put("latest_login_time", TimeUtil.now());
            userProps.put("latest_uuid", IdUtil.getUuid());
            // The same hash that Q1PlatformSDK.imeiMD5 gives.
            userProps.put("latest_imei_idfa", IdUtil.hashValue(IdUtil.getImei()));
            send("profile_set", null, userProps);

            // Each login adds 1 to total_login.
            profileIncrement("total_login", 1);
        } catch (Exception e) {
            Log.d(TAG, "login: Exception");
        }
    }

    /**
     * Runs before SensorsTracker.levelUp, which stores the new level: the stored level is still
     * the old one here, and the event carries the new one as SensorsTracker's does.
     */
    public void levelUp(final int currentLevel) {
        try {
            JSONObject properties = buildCommonProperties();
            properties.put("old_level", GameRoleStore.getLevel());
            properties.put("current_level", currentLevel);
            // SensorsTracker's common properties carry the level it has just stored.
            properties.put("level", currentLevel);
            trackEvent("levelup", properties);
            // Example: stored level 10 and levelUp(11) send old_level 10, current_level 11 and
            // level 11, then latest_level 11.
            profileSet("latest_level", currentLevel);
        } catch (Exception e) {
            Log.d(TAG, "levelUp: Exception");
        }
    }

    /**
     * SensorsTracker.vipLevelUp, which runs after this, stores the new VIP level.
     */
    public void vipLevelUp(final int vipLevel) {
        try {
            JSONObject properties = buildCommonProperties();
            // Read before the store changes: stored 2 and vipLevelUp(3) give old_vip_level 2 and
            // current_vip_level 3.
            properties.put("old_vip_level", GameRoleStore.getVipLevel());
            properties.put("current_vip_level", vipLevel);
            trackEvent("vip_levelup", properties);
            profileSet("latest_vip_level", vipLevel);
        } catch (Exception e) {
            Log.d(TAG, "vipLevelUp: Exception");
        }
    }

    public void onStart() {
        try {
            JSONObject properties = deviceProperties();
            // true while the stored login state is 1 or was never written.
            properties.put("isFirst", GameRoleStore.isFirst());
            trackEvent("on_start", properties);
        } catch (Exception e) {
            Log.d(TAG, "onStart: Exception");
        }
    }

    public void onPause() {
        try {
            // Pause and resume carry device properties only, with no role fields.
            trackEvent("on_pause", deviceProperties());
        } catch (Exception e) {
            Log.d(TAG, "onPause: Exception");
        }
    }

    public void onResume() {
        try {
            trackEvent("on_resume", deviceProperties());
        } catch (Exception e) {
            Log.d(TAG, "onResume: Exception");
        }
    }

    /**
     * SensorsTracker.updateName, which runs after this, stores the new name.
     */
    public void updateName(final String newName) {
        try {
            // Queued before the event; old_role_name is still the stored name, and the event has
            // no common properties.
            profileSet("latest_role_name", newName);
            JSONObject properties = new JSONObject();
            properties.put("old_role_name", GameRoleStore.getRoleName());
            properties.put("new_role_name", newName);
            trackEvent("update_name", properties);
        } catch (Exception e) {
            Log.d(TAG, "updateName: Exception");
        }
    }

    public void recordTotalPay(final long money) {
        // A long amount; createRole passes 0.
        profileIncrement("total_pay", money);
    }

    private void profile(String type, String name, Object value) {
        try {
            // A null value leaves properties empty, since put with null removes the key; a null
            // name makes put throw, and the record is dropped.
            send(type, null, new JSONObject().put(name, value));
        } catch (Exception e) {
            Log.d(TAG, type + ": Exception");
        }
    }

    private void profileFromJson(String type, String jsonProperties) {
        try {
            // Text that is not a JSON object throws here, so nothing is sent and only the type is
            // logged.
            send(type, null, new JSONObject(jsonProperties));
        } catch (Exception e) {
            Log.d(TAG, type + ": Exception");
        }
    }

    public void profileIncrement(final String name, final long deltaValue) {
        profile("profile_increment", name, deltaValue);
    }

    public void profileSet(final String name, final Object value) {
        profile("profile_set", name, value);
    }

    public void profileSet(final String jsonProperties) {
        profileFromJson("profile_set", jsonProperties);
    }

    public void profileSetOnce(final String name, final Object value) {
        profile("profile_set_once", name, value);
    }

    public void profileSetOnce(final String jsonProperties) {
        profileFromJson("profile_set_once", jsonProperties);
    }

    public void registerSuperProperties(final String jsonProperties) {
        try {
            // Parsed outside the lock; bad JSON leaves the super properties unchanged.
            JSONObject properties = new JSONObject(jsonProperties);
            synchronized (this) {
                // Merges into what is already registered: a key registered again takes the new
                // value.
                putAll(superProperties, properties);
            }
        } catch (Exception e) {
            Log.d(TAG, "registerSuperProperties: Exception");
        }
    }

    public void clearSuperProperties() {
        synchronized (this) {
            // Later events carry no super properties until registerSuperProperties runs again.
            superProperties = new JSONObject();
        }
    }

    /**
     * Common properties overwrite the caller's keys with the same name, as in SensorsTracker.
     */
    public void track(final String eventId, final String jsonProperties) {
        try {
            JSONObject properties = new JSONObject(jsonProperties);
            // Example: {"chest":"gold","PID":99} keeps chest and takes PID from DeviceInfo; a
            // super property with a common key's name is overwritten as well, since super
            // properties go underneath.
            putAll(properties, buildCommonProperties());
            trackEvent(eventId, properties);
        } catch (Exception e) {
            // Bad JSON in jsonProperties drops the event; only the id is logged.
            Log.d(TAG, "track:" + eventId + " Exception");
        }
    }
}
