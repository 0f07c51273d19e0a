/*
 * Checks SunmiPhoneWrapper against PhoneService. After onCreate and an idle, a serial stored under
 * a subscription id comes back for that id. startNetworkQuery is seen by the service's log line.
 * Without onCreate, both calls throw NullPointerException.
 */
package com.sunmi.sunmiopenservice.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sunmi.sunmiopenservice.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SunmiPhoneWrapperTest {
    private final SunmiPhoneWrapper phone = new SunmiPhoneWrapper();

    @Test
    public void readsSimSerialAndStartsNetworkQuery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Subscription 2 is used rather than 1 so that the test shows the id is passed through
        // unchanged.
        new Device().phone.simCards.put(2, "89860012345678901234");
        phone.onCreate(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("89860012345678901234", phone.getFullIccSerialNumber(2));
        phone.startNetworkQuery();
        assertEquals("network operator query started", ShadowLog.getLogsForTag("PhoneService").get(0).msg);
        phone.onDestroy(app);
    }

    @Test
    public void needsOnCreateFirst() {
        assertEquals("need onCreate before",
                assertThrows(NullPointerException.class, () -> phone.getFullIccSerialNumber(1)).getMessage());
        assertThrows(NullPointerException.class, phone::startNetworkQuery);
    }
}
