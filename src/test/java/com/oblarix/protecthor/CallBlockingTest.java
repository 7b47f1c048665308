/*
 * Checks call blocking from the incoming-call broadcast to what the user sees, and also tests the
 * number rules on their own. A blocked call leads either to a block screen or, when overlays are
 * allowed, to a service that draws an overlay. Each test starts from a fresh device with the
 * server replacement running. The rule tests drive CallBlocker directly through stored Preferences
 * keys.
 */
package com.oblarix.protecthor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblarix.protecthor.ui.BlockingService;
import com.oblarix.protecthor.ui.activity.BlockedEventActivity;
import com.oblarix.protecthor.ui.activity.PipBlockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Set;

import app.util.CallBlocker;
import localserver.ApiServer;
import storage.Preferences;

import static com.oblarix.protecthor.AppTestSupport.app;
import static com.oblarix.protecthor.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallBlockingTest {
    /**
     * Written in international form; the tests also ring it in local form, as 0641234567.
     */
    private static final String BLOCKED = "+381 64 1234567";
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice();
        // Puts the phone's network in Serbia, the country of the +381 numbers that the tests list,
        // so that local numbers such as 064 ... can be compared with them.
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(telephony).setNetworkCountryIso("rs");
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so the next test can start its own on a new free
        // port.
        server.stop();
    }

    /**
     * Sends the broadcast for a ringing call and idles the main looper, so a registered receiver
     * has handled it before the test looks for a started activity or service.
     */
    private static void ring(String number) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void blockedCallEndsInTheBlockScreen() throws Exception {
        AppTestSupport.registerAnnasPhone();
        // ring only sends a broadcast, so the app's receiver must be registered first.
        ProtectionManager.getInstance().registerEventReceiver();

        // Not among the numbers blocked for Anna's phone, so nothing may start.
        ring("064 7654321");
        assertNull(Shadows.shadowOf(app()).getNextStartedActivity());

        // The blocked number's digits in local form; the message must show the number as it was
        // rung.
        ring("0641234567");
        BlockedEventActivity screen = follow(BlockedEventActivity.class).get();
        assertEquals("A call from 0641234567 was blocked", ((TextView) screen.findViewById(R.id.message_text)).getText().toString());
        screen.findViewById(R.id.ok_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withOverlaysTheBlockIsAnOverlayThatOpensPictureInPicture() throws Exception {
        AppTestSupport.registerAnnasPhone();
        ProtectionManager.getInstance().registerEventReceiver();
        // With overlay permission and picture-in-picture support, the block must go through
        // BlockingService rather than an activity.
        ShadowSettings.setCanDrawOverlays(true);
        Shadows.shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);

        ring(BLOCKED);
        Intent service = Shadows.shadowOf(app()).getNextStartedService();
        assertEquals(BlockingService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the intent of a started service, so the test creates the
        // service from that intent to let it add its overlay.
        Robolectric.buildService(BlockingService.class, service).create();
        WindowManager windows = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The overlay is taken to be the last view added to the window manager.
        View overlay = views.get(views.size() - 1);
        assertEquals("A call from " + BLOCKED + " was blocked", ((TextView) overlay.findViewById(R.id.message_text)).getText().toString());
        overlay.findViewById(R.id.ok_button).performClick();
        assertEquals(PipBlockActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void numbersMatchInLocalAndInternationalForm() {
        List<String> listed = List.of("+381 64 1234567");
        // Must match despite the local form, the spacing or the leading prefix; the third number
        // differs only in its last digit.
        assertTrue(CallBlocker.isNumberListed(listed, "064 123 4567"));
        assertTrue(CallBlocker.isNumberListed(listed, "#31#0641234567"));
        assertFalse(CallBlocker.isNumberListed(listed, "064 123 4568"));
    }

    @Test
    public void storedListsDecideWithoutAnActiveSubProfile() {
        Preferences preferences = Preferences.getInstance();
        preferences.putBoolean("track_device", true);
        preferences.putStringSet("call_whitelist", Set.of("+381 11 2223334"));
        // With only a whitelist stored, any number that is not on it is blocked.
        assertTrue(CallBlocker.isCallBlocked("064 1234567"));
        assertFalse(CallBlocker.isCallBlocked("011 2223334"));
        preferences.putStringSet("call_blacklist", Set.of(BLOCKED));
        // Once a blacklist is stored, it decides alone: a number on neither list passes even
        // though the whitelist does not name it.
        assertFalse("the blacklist goes before the whitelist", CallBlocker.isCallBlocked("064 5555555"));
        assertTrue(CallBlocker.isCallBlocked("0641234567"));
        preferences.putBoolean("track_device", false);
        // With track_device off, even a listed number passes.
        assertFalse(CallBlocker.isCallBlocked("0641234567"));
    }

    @Test
    public void anActiveSubProfileDecidesByItsRule() {
        Preferences preferences = Preferences.getInstance();
        preferences.putBoolean("track_device", true);
        preferences.putStringSet("call_blacklist", Set.of(BLOCKED));
        // The time window spans the whole day, so the profile is in force at whatever hour the
        // test runs; its only number rule names BLOCKED.
        String schedule = "\"schedulings\":[{\"activityDays\":127,\"startDate\":\"2020-01-01\",\"endDate\":\"2099-12-31\","
                + "\"timeFrom\":\"00:00:00\",\"timeTo\":\"23:59:59\"}],\"phoneNumberRules\":[{\"number\":\"" + BLOCKED + "\"}]";
        preferences.putString("additionalProfile", "{\"status\":\"ACTIVE\",\"trackCalls\":true,\"phoneNumberRule\":\"WHITELIST\"," + schedule + "}");
        // Under a WHITELIST rule the profile's numbers are the allowed ones, so BLOCKED passes and
        // any other number is blocked.
        assertFalse("the stored blacklist is not consulted", CallBlocker.isCallBlocked("0641234567"));
        assertTrue(CallBlocker.isCallBlocked("0645555556"));
        preferences.putString("additionalProfile", "{\"status\":\"ACTIVE\",\"trackCalls\":true," + schedule + "}");
        assertFalse("no rule type: allowed", CallBlocker.isCallBlocked("0641234567"));
    }
}
