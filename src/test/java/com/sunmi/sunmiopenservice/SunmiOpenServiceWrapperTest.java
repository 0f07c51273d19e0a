/*
 * Checks SunmiOpenServiceWrapper against the MainService registered by Device. The wrapper
 * connects only after onCreate plus a main-looper idle. It passes each call to the bound service
 * and answers nothing while it is not connected. Because the wrapper comes from getInstance,
 * disconnect runs after every test so that the next test starts unconnected.
 */
package com.sunmi.sunmiopenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SunmiOpenServiceWrapperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SunmiOpenServiceWrapper wrapper = SunmiOpenServiceWrapper.getInstance();
    /**
     * Holds one "code msg" entry per callback, so an assertion compares the whole callback
     * history, and an empty list proves that no callback ran.
     */
    private final List<String> results = new ArrayList<>();
    private final ICallback callback = new ICallback.Stub() {
        @Override
        public void onResult(int code, String msg) {
            results.add(code + " " + msg);
        }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Created only to register the binders with the shadow application; the instance itself is
        // not needed.
        new Device();
    }

    private void connect() {
        wrapper.onCreate(app);
        // onCreate only queues the binding, and this idle completes it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void disconnect() {
        // Guarded because some tests never connect, for example answersNothingUntilConnected.
        if (wrapper.isConnected()) {
            wrapper.onDestroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void connectsAndDisconnects() {
        wrapper.onCreate(app);
        // The connection has not been delivered before the idle, so the wrapper still reports that
        // it is not connected.
        assertFalse(wrapper.isConnected());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wrapper.isConnected());
        wrapper.onDestroy();
        // The shadow records the unbind at once, and the following idle lets the disconnect run so
        // the singleton ends up unconnected.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersNothingUntilConnected() throws Exception {
        // With a null context the test expects no binding at all. Void calls then run no callback,
        // upgrade returns false, the queries return null, and MainService logs nothing.
        wrapper.onCreate(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        String file = folder.newFile().getPath();
        wrapper.shutdown(true);
        wrapper.reboot();
        wrapper.silenceInstall(file, callback);
        wrapper.silenceUninstall(app.getPackageName(), callback);
        wrapper.getLocation(callback);
        assertFalse(wrapper.isConnected());
        assertFalse(wrapper.upgrade(file, false));
        assertNull(wrapper.getDeviceInfo());
        assertNull(wrapper.getDeviceUnits());
        assertNull(wrapper.getSunmilinkDynamicInfo());
        assertTrue(results.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MainService").isEmpty());
    }

    @Test
    public void shutsDownAndReboots() {
        connect();
        wrapper.shutdown(false);
        wrapper.reboot();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MainService");
        assertEquals("shutdown requested, confirm=false", logs.get(0).msg);
        assertEquals("reboot requested", logs.get(1).msg);
    }

    @Test
    public void installsSilently() throws Exception {
        connect();
        String apk = folder.newFile("app.apk").getPath();
        wrapper.silenceInstall(apk, callback);
        // The service answers code 0 with the path itself when the file exists.
        assertEquals(List.of("0 " + apk), results);
    }

    @Test
    public void uninstallsSilently() {
        connect();
        wrapper.silenceUninstall(app.getPackageName(), callback);
        assertEquals(List.of("0 " + app.getPackageName()), results);
    }

    @Test
    public void upgrades() throws Exception {
        connect();
        assertTrue(wrapper.upgrade(folder.newFile("update.zip").getPath(), true));
    }

    @Test
    public void readsDeviceInformation() throws Exception {
        connect();
        // The service builds the JSON from Build, so "model" must equal Build.MODEL as Robolectric
        // reports it.
        assertEquals(Build.MODEL, new JSONObject(wrapper.getDeviceInfo()).getString("model"));
        assertTrue(new JSONObject(wrapper.getDeviceUnits()).has("nfc"));
        assertTrue(new JSONObject(wrapper.getSunmilinkDynamicInfo()).has("uptime"));
    }

    @Test
    public void getsLocation() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.0);
        // The fix must exist before the call. The service joins the latitude and longitude with a
        // comma using double's toString, so 22.5 and 114.0 give "22.5,114.0".
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        connect();
        wrapper.getLocation(callback);
        assertEquals(List.of("0 22.5,114.0"), results);
    }

    @Test
    public void switchesNfc() throws Exception {
        connect();
        wrapper.enableNFC(true);
        // The flag persists in the bound service between calls, so each switch shows up in the
        // next units JSON.
        assertTrue(new JSONObject(wrapper.getDeviceUnits()).getBoolean("nfc"));
        wrapper.enableNFC(false);
        assertFalse(new JSONObject(wrapper.getDeviceUnits()).getBoolean("nfc"));
    }
}
