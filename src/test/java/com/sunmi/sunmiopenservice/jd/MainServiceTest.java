/*
 * Checks the jd MainService through the SupplierService interface against the same MainService
 * that Device registers. init starts the connection, and isRunning and isRebootAvailable stay
 * false until the main looper idles. After that the calls reach the service, and release unbinds.
 */
package com.sunmi.sunmiopenservice.jd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.sunmi.sunmiopenservice.Device;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void servesTheSupplierContract() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new Device();
        SupplierService supplier = new MainService();
        supplier.init(app);
        // Both report false here because the connection has not been delivered yet.
        assertFalse(supplier.isRunning());
        assertFalse(supplier.isRebootAvailable());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(supplier.isRunning());
        assertTrue(supplier.isRebootAvailable());

        assertEquals(Build.MODEL, new JSONObject(supplier.getDeviceInfo()).getString("model"));
        assertTrue(new JSONObject(supplier.getDeviceUnits()).has("nfc"));
        // The service only checks that the path is an existing file, and TemporaryFolder has just
        // created it.
        assertTrue(supplier.upgrade(folder.newFile("update.zip").getPath(), false));
        supplier.reboot();
        assertEquals("reboot requested", ShadowLog.getLogsForTag("MainService").get(0).msg);

        supplier.release();
        // release records one unbound connection at once, and the idle after it delivers the
        // disconnect.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
