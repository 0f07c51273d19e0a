/*
 * Runs each client job once in a single test and prints every result to standard output. First it
 * fills the host state: a SIM serial in the phone service and a last GPS fix in the shadow
 * location manager. Then it creates the clients and idles the main looper so their connections are
 * delivered. After that it calls each operation and finally releases the clients. That order is
 * required, since the calls only get answers once the connections exist.
 */
package com.sunmi.sunmiopenservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sunmi.sunmiopenservice.jd.SupplierService;
import com.sunmi.sunmiopenservice.logcat.SunmiLogcatWrapper;
import com.sunmi.sunmiopenservice.logcat.SunmiSocketCallback;
import com.sunmi.sunmiopenservice.telephony.SunmiPhoneWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Each job once, as an app and the host platform use the library, against the stand-ins in stubs/:
 * mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Sending Robolectric's log to standard output makes the services' Log.i lines, such as
        // shutdown, reboot and the network query, appear among the printed results.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Must come before the init and onCreate calls below, because binds are only answered for
        // the intents its constructor registers.
        Device device = new Device();
        // Only subscription 1 gets a serial, so the lookup for subscription 2 below prints null,
        // the value PhoneService gets from Map.get for an absent key.
        device.phone.simCards.put(1, "89860012345678901234");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        // The fix is set before the request, so getLocation below reports code 0 with
        // "22.54,114.06".
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        SupplierService supplier = new com.sunmi.sunmiopenservice.jd.MainService();
        supplier.init(app);
        SunmiLogcatWrapper logcat = new SunmiLogcatWrapper();
        logcat.onCreate(app);
        SunmiPhoneWrapper phone = new SunmiPhoneWrapper();
        phone.onCreate(app);
        // Running the queued main-looper work delivers the pending service connections; the tests
        // show isConnected staying false until this idle.
        shadowOf(Looper.getMainLooper()).idle();

        SunmiOpenServiceWrapper open = SunmiOpenServiceWrapper.getInstance();
        System.out.println("connected: " + open.isConnected());
        open.shutdown(true);
        open.reboot();
        // A real, existing file makes the service's isFile checks pass, so install reports code 0
        // and both upgrade calls return true.
        File apk = File.createTempFile("example", ".apk");
        apk.deleteOnExit();
        open.silenceInstall(apk.getPath(), print("install"));
        // The test app's own package is installed, so the service's getPackageInfo succeeds and
        // the uninstall reports code 0 with the package name.
        open.silenceUninstall(app.getPackageName(), print("uninstall"));
        System.out.println("upgrade: " + open.upgrade(apk.getPath(), true));
        System.out.println("device info: " + open.getDeviceInfo() + ", units: " + open.getDeviceUnits()
                + ", dynamic info: " + open.getSunmilinkDynamicInfo());
        open.getLocation(print("location"));
        open.enableNFC(true);
        // The NFC flag lives in the MainService instance, so after enableNFC(true) the "nfc" field
        // of the units JSON reads true.
        System.out.println("units with NFC on: " + open.getDeviceUnits());

        System.out.println("supplier running: " + supplier.isRunning() + ", reboot available: " + supplier.isRebootAvailable()
                + ", upgrade: " + supplier.upgrade(apk.getPath(), false) + ", info: " + supplier.getDeviceInfo()
                + ", units: " + supplier.getDeviceUnits());
        supplier.reboot();

        // logcat returns the pid of the sh process, which then waits on port 8188 for one reader;
        // it returns -1 if the port cannot be opened. getPidByName returns the first process whose
        // executable file name is exactly "java", or -1 if there is none.
        System.out.println("log command pid: " + logcat.logcat("echo hello; echo world")
                + ", pid of java: " + logcat.getPidByName("java"));
        // One count per echo line, so the wait ends as soon as both lines have been received.
        CountDownLatch lines = new CountDownLatch(2);
        logcat.startLogcat(new SunmiSocketCallback() {
            public void onConnectSuccess() { System.out.println("log stream connected"); }
            public void onConnectError(IOException e) { System.out.println("log stream connect error: " + e); }
            public void onConnectRetry() { System.out.println("log stream retry"); }
            public void onReceive(String msg) { System.out.println("log line: " + msg); lines.countDown(); }
            public void onReceiveError(IOException e) { System.out.println("log stream receive error: " + e); }
        }, 100);
        // await returns false after 5 seconds instead of throwing, so the example then simply
        // stops the stream.
        lines.await(5, TimeUnit.SECONDS);
        logcat.stopLogcat();

        System.out.println("SIM 1: " + phone.getFullIccSerialNumber(1) + ", SIM 2: " + phone.getFullIccSerialNumber(2));
        phone.startNetworkQuery();

        // Teardown comes last, after every call that needs a connection.
        supplier.release();
        logcat.onDestroy(app);
        phone.onDestroy(app);
    }

    /**
     * Each callback prints its label with the code and message; in the service's answers, code 0
     * means success and 1 means failure.
     */
    private static ICallback print(String label) {
        return new ICallback.Stub() {
            @Override
            public void onResult(int code, String msg) {
                System.out.println(label + ": code " + code + ", " + msg);
            }
        };
    }
}
