/*
 * Robolectric tests that drive the static ReportDataHelper API and read what a local report server
 * received on two paths, "/sa" and "/ta", each call being expected on both unless noted. setUp
 * starts the server and launches the host through U8Host before each test, and tearDown stops it.
 * The helpers look records up by side, record type and an event or property name. Because sends
 * are asynchronous, tests that make two calls of one kind find each record by its values rather
 * than by its arrival order.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvazo.lwsy.rel.U8Host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import reportserver.ReportServer;

/** Each ReportDataHelper call, as both report servers receive it. */
@RunWith(RobolectricTestRunner.class)
public class ReportDataHelperTest {

    /**
     * Path of each server side; "/ta" gets EventTracker's records, which carry account_id.
     */
    private static final String[] SIDES = {"/sa", "/ta"};

    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        // Started before launch so that the SDK's first records have a server to reach.
        server = U8Host.startReportServer();
        U8Host.launch();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What that side received of that type and name, once count of them came. */
    private List<JSONObject> events(String side, String type, String name, int count) throws Exception {
        List<JSONObject> found = U8Host.received(server, side, type, name, count);
        // At least count, since other calls may send matching records too; the message names the
        // missing record.
        assertTrue(side + " " + type + " " + name, found.size() >= count);
        return found;
    }

    /** The properties of the first record of that type and name on each side. */
    private JSONObject[] both(String type, String name) throws Exception {
        // Index 0 is the "/sa" record and index 1 the "/ta" one.
        return new JSONObject[] {events("/sa", type, name, 1).get(0), events("/ta", type, name, 1).get(0)};
    }

    /** Both sides received a record of that type whose property name has the expected value. */
    private void assertBoth(String type, String name, Object expected) throws Exception {
        for (JSONObject properties : both(type, name)) {
            // Compared with equals, so the boxed type counts: whole numbers are expected as int
            // even where the call passed a long, as with gold 5L.
            assertEquals(type + " " + name, expected, properties.get(name));
        }
    }

    /** Whether that side received an event of that name, once the later event "after" came. */
    private boolean receivedBefore(String side, String name, String after) throws Exception {
        // Waits for the later event first; with records sent in call order, an earlier event that
        // is not there by then was dropped, not still in flight.
        events(side, "track", after, 1);
        // A count of 0 asks for no minimum, so this reads whatever has arrived.
        return !U8Host.received(server, side, "track", name, 0).isEmpty();
    }

    private JSONObject login(String side) {
        // The first record on that side whose event is login, or null when there is none.
        for (JSONObject record : server.records(side)) {
            if ("login".equals(record.optString("event"))) {
                return record;
            }
        }
        return null;
    }

    private void login() {
        // Role: server 3, role 1001, Knight, level 10, VIP 2; with game id 12 the account id
        // becomes "12_100_3".
        ReportDataHelper.login(3, 1001, "Knight", 10, 2, 1700000000);
    }

    @Test
    public void callsBeforeInitAreDroppedAndInitReportsToBothServers() throws Exception {
        // Clears the static flag so that the helper behaves as if setUp's launch had not
        // initialised it.
        ReflectionHelpers.setStaticField(ReportDataHelper.class, "initialized", false);
        ReportDataHelper.track("before_init", "{}");
        ReportDataHelper.init(RuntimeEnvironment.getApplication());
        // Sent after init so that receivedBefore has a later event to wait for.
        ReportDataHelper.track("after_init", "{}");
        for (String side : SIDES) {
            assertFalse(receivedBefore(side, "before_init", "after_init"));
        }
    }

    @Test
    public void createRoleSendsTheRolesOwnServerAndFirstProfile() throws Exception {
        // Server 5, role 2001, user 42; the event's server_id and role_id must match, so the role
        // is expected to be saved before the event is built.
        ReportDataHelper.createRole(5, "Server 5", 2001, "Mage", 1, 0, 300, 42, "user42");
        for (JSONObject event : both("track", "create_role")) {
            assertEquals(5, event.getInt("server_id"));
            assertEquals(2001, event.getInt("role_id"));
            assertEquals(7, event.getInt("PID"));
            // buildCommonProperties removes role_name from create_role on the "/ta" side, and both
            // sides are expected to match.
            assertFalse(event.has("role_name"));
        }
        for (JSONObject profile : both("profile_set_once", "first_server_id")) {
            assertEquals(5, profile.getInt("first_server_id"));
            assertEquals("Server 5", profile.getString("first_server_name"));
            assertEquals(42, profile.getInt("first_user_id"));
            // 12 and "official" are what the test expects DeviceInfo to read as game id and PID
            // name.
            assertEquals(12, profile.getInt("first_game_id"));
            assertEquals("official", profile.getString("first_pid_name"));
        }
        // createRole's zero increment of total_pay.
        assertBoth("profile_increment", "total_pay", 0);
    }

    @Test
    public void loginSendsTheRoleAndAccount() throws Exception {
        login();
        for (JSONObject event : both("track", "login")) {
            assertEquals("Knight", event.getString("role_name"));
            assertEquals(7, event.getInt("PID"));
            assertEquals(100, event.getInt("area_id"));
            assertEquals(3, event.getInt("server_id"));
            assertEquals(10, event.getInt("level"));
            assertEquals("radid01", event.getString("radid"));
        }
        assertBoth("profile_set", "latest_vip_level", 2);
        assertBoth("profile_increment", "total_login", 1);
        // The same account id arrives as login_id on "/sa" and as account_id on "/ta".
        assertEquals("12_100_3", login("/sa").getString("login_id"));
        assertEquals("12_100_3", login("/ta").getString("account_id"));
    }

    @Test
    public void levelUpSendsOldAndCurrentLevel() throws Exception {
        login();
        ReportDataHelper.levelUp(11);
        for (JSONObject event : both("track", "levelup")) {
            // Old level 10 is what login stored.
            assertEquals(10, event.getInt("old_level"));
            assertEquals(11, event.getInt("current_level"));
            assertEquals(11, event.getInt("level"));
        }
        for (String side : SIDES) {
            List<JSONObject> profiles = events(side, "profile_set", "latest_level", 2);
            // Login sent latest_level 10 and levelUp sent 11; the sum, 21, holds whatever order
            // they came in.
            assertEquals(21, profiles.get(0).getInt("latest_level") + profiles.get(1).getInt("latest_level"));
        }
    }

    @Test
    public void vipLevelUpSendsOldAndCurrentVipLevel() throws Exception {
        login();
        ReportDataHelper.vipLevelUp(3);
        ReportDataHelper.vipLevelUp(4);
        for (String side : SIDES) {
            List<JSONObject> events = events(side, "track", "vip_levelup", 2);
            // Picks the call with current VIP 3 as first, whatever the arrival order.
            JSONObject first = events.get(0).getInt("current_vip_level") == 3 ? events.get(0) : events.get(1);
            JSONObject second = first == events.get(0) ? events.get(1) : events.get(0);
            assertEquals(2, first.getInt("old_vip_level"));
            // Old VIP 3 shows that the first vipLevelUp was stored before the second call read it.
            assertEquals(3, second.getInt("old_vip_level"));
            assertEquals(4, second.getInt("current_vip_level"));
        }
    }

    @Test
    public void onStartIsFirstOnlyOnceThenPauseAndResume() throws Exception {
        ReportDataHelper.onStart();
        ReportDataHelper.onStart();
        ReportDataHelper.onPause();
        ReportDataHelper.onResume();
        for (String side : SIDES) {
            List<JSONObject> starts = events(side, "track", "on_start", 2);
            // Exactly one of the two starts is first, since onStart resets the login state.
            assertTrue(starts.get(0).getBoolean("isFirst") != starts.get(1).getBoolean("isFirst"));
            assertEquals(7, events(side, "track", "on_pause", 1).get(0).getInt("PID"));
            assertEquals("rsid01", events(side, "track", "on_resume", 1).get(0).getString("rsid"));
        }
    }

    @Test
    public void profileCallsSetSetOnceIncrementAndAppend() throws Exception {
        ReportDataHelper.profileSet("gold", 5L);
        ReportDataHelper.profileSet("vip", true);
        ReportDataHelper.profileSet("ratio", 0.5);
        ReportDataHelper.profileSet("guild", "Lions");
        ReportDataHelper.profileSet("{\"title\":\"Hero\"}");
        ReportDataHelper.profileSetOnce("first_gold", 9L);
        ReportDataHelper.profileSetOnce("{\"first_title\":\"Squire\"}");
        // Not JSON: nothing is sent, and the other calls still go through.
        ReportDataHelper.profileSet("{not json");
        ReportDataHelper.profileIncrement("kills", 4);
        ReportDataHelper.profileAppend("badges", "dragon");
        // 5L comes back as 5, and 9L as 9, after parsing.
        assertBoth("profile_set", "gold", 5);
        assertBoth("profile_set", "vip", true);
        assertBoth("profile_set", "ratio", 0.5);
        assertBoth("profile_set", "guild", "Lions");
        assertBoth("profile_set", "title", "Hero");
        assertBoth("profile_set_once", "first_gold", 9);
        assertBoth("profile_set_once", "first_title", "Squire");
        assertBoth("profile_increment", "kills", 4);
        assertEquals("dragon", events("/sa", "profile_append", "badges", 1).get(0).getJSONArray("badges").getString(0));
        // profileAppend reaches "/sa" only; "/ta" gets no profile_append.
        assertTrue(U8Host.received(server, "/ta", "profile_append", "badges", 0).isEmpty());
    }

    @Test
    public void superPropertiesAreMergedUntilCleared() throws Exception {
        ReportDataHelper.registerSuperProperties("{\"season\":\"spring\"}");
        ReportDataHelper.track("with_super", "{}");
        ReportDataHelper.clearSuperProperties();
        ReportDataHelper.track("without_super", "{}");
        for (JSONObject event : both("track", "with_super")) {
            assertEquals("spring", event.getString("season"));
        }
        for (JSONObject event : both("track", "without_super")) {
            assertFalse(event.has("season"));
        }
    }

    @Test
    public void trackMergesCommonPropertiesAndLogsBadJson() throws Exception {
        login();
        ReportDataHelper.track("bad_json", "{not json");
        // The caller's PID 99 is replaced by 7 from the common properties, and login's server 3 is
        // added.
        ReportDataHelper.track("open_chest", "{\"chest\":\"gold\",\"PID\":99}");
        for (JSONObject event : both("track", "open_chest")) {
            assertEquals("gold", event.getString("chest"));
            assertEquals(7, event.getInt("PID"));
            assertEquals(3, event.getInt("server_id"));
            assertFalse(event.has("role_name"));
        }
        for (String side : SIDES) {
            // The bad-JSON track is dropped, not merely late.
            assertFalse(receivedBefore(side, "bad_json", "open_chest"));
        }
    }

    @Test
    public void updateNameSendsOldAndNewName() throws Exception {
        login();
        ReportDataHelper.updateName("Paladin");
        ReportDataHelper.updateName("Bishop");
        for (String side : SIDES) {
            List<JSONObject> events = events(side, "track", "update_name", 2);
            JSONObject first = events.get(0).getString("new_role_name").equals("Paladin") ? events.get(0) : events.get(1);
            JSONObject second = first == events.get(0) ? events.get(1) : events.get(0);
            // Knight is the name login stored; the second rename reads Paladin, so the first was
            // stored in between.
            assertEquals("Knight", first.getString("old_role_name"));
            assertEquals("Paladin", second.getString("old_role_name"));
            assertEquals("Bishop", second.getString("new_role_name"));
        }
    }

    @Test
    public void updateTotalRevenueIncrementsTotalPay() throws Exception {
        ReportDataHelper.updateTotalRevenue(100);
        ReportDataHelper.updateTotalRevenue(250);
        for (String side : SIDES) {
            long total = 0;
            for (JSONObject increment : events(side, "profile_increment", "total_pay", 2)) {
                total += increment.getLong("total_pay");
            }
            // 100 + 250 = 350, whatever the arrival order.
            assertEquals(side, 350, total);
        }
    }
}
