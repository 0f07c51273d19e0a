/*
 * Tests SunmiLogcatWrapper against LogcatService, which runs real sh commands on the host and
 * serves their output on a localhost socket. Callback events arrive from the reader's thread into
 * a blocking queue. until() drains that queue against a deadline, so the tests can assert exact
 * event sequences without sleeping. The tests need a Unix host with sh and /bin/sleep.
 */
package com.sunmi.sunmiopenservice.logcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.RemoteException;

import com.sunmi.sunmiopenservice.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SunmiLogcatWrapperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SunmiLogcatWrapper logcat = new SunmiLogcatWrapper();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Connect outcomes become fixed words and each received line is queued as itself; receive
     * errors are not recorded.
     */
    private final SunmiSocketCallback callback = new SunmiSocketCallback() {
        public void onConnectSuccess() { events.add("connected"); }
        public void onConnectError(IOException e) { events.add("error"); }
        public void onConnectRetry() { events.add("retry"); }
        public void onReceive(String msg) { events.add(msg); }
        public void onReceiveError(IOException e) { }
    };
    private Device device;

    @Before
    public void setUp() {
        // Kept so that a test can change the logcat service's allowGetSystemLog before connecting.
        device = new Device();
    }

    private void connect() {
        logcat.onCreate(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The events up to and including last, joined by spaces; fails when last does not come in 10 s. */
    private String until(String last) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        StringBuilder seen = new StringBuilder();
        String event;
        do {
            // The timeout is the time left until the deadline; once that is zero or less, poll
            // returns null unless an event is already waiting, and the test then fails.
            event = events.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (event == null) {
                fail("waiting for " + last + " after: " + seen);
            }
            // For example, the events "connected" and then "42", with last "42", give "connected
            // 42".
            seen.append(seen.length() > 0 ? " " : "").append(event);
        } while (!event.equals(last));
        return seen.toString();
    }

    @Test
    public void runsLogCommandAndFindsProcessByName() throws Exception {
        connect();
        // "echo $$" prints the shell's own pid, and the service returns the pid of that same sh
        // process, so the received line must equal the returned number.
        int pid = logcat.logcat("echo $$");
        logcat.startLogcat(callback, 50);
        assertEquals("connected " + pid, until(String.valueOf(pid)));

        // Copying sleep under a unique file name lets getPidByName, which matches on the
        // executable's file name, find exactly this process.
        File sleeper = folder.getRoot().toPath().resolve("sunmi-test-sleeper").toFile();
        Files.copy(Paths.get("/bin/sleep"), sleeper.toPath());
        sleeper.setExecutable(true);
        Process process = new ProcessBuilder(sleeper.getPath(), "30").start();
        try {
            assertEquals(process.pid(), logcat.getPidByName(sleeper.getName()));
        } finally {
            process.destroy();
        }
    }

    @Test
    public void streamRetriesUntilTheServerIsUp() throws Exception {
        connect();
        logcat.startLogcat(callback, 50);
        // No logcat command has run yet, so nothing listens on the port; the test expects an error
        // and then a retry.
        assertEquals("error retry", until("retry"));
        logcat.logcat("echo first; echo second");
        // The pattern allows more error and retry pairs before the connection, because how many
        // retries happen depends on when the command starts listening.
        assertTrue(until("second").matches("(error retry )*connected first second"));
    }

    @Test
    public void stopLogcatEndsTheStream() throws Exception {
        connect();
        logcat.logcat("echo first; sleep 2; echo second");
        logcat.startLogcat(callback, 50);
        assertEquals("connected first", until("first"));
        // the log is quiet, so the reader waits for the next line when the stream is stopped
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
        logcat.stopLogcat();
        // The command prints "second" after 2 seconds, and waiting 3 seconds shows that the
        // stopped stream never delivers it.
        assertNull("no line after the stop", events.poll(3, TimeUnit.SECONDS));
    }

    @Test
    public void refusedWhenSystemLogsAreNotAllowed() {
        // Set before connecting, so the refusal applies from the first call.
        device.logcat.allowGetSystemLog = false;
        connect();
        // The test expects a RemoteException with this message and no callback event at all.
        assertEquals("Permission Deny",
                assertThrows(RemoteException.class, () -> logcat.startLogcat(callback, 50)).getMessage());
        assertTrue(events.isEmpty());
    }

    @Test
    public void needsOnCreateFirst() {
        // Without onCreate every call throws NullPointerException; the logcat call's message is
        // "need onCreate before".
        assertEquals("need onCreate before",
                assertThrows(NullPointerException.class, () -> logcat.logcat("echo")).getMessage());
        assertThrows(NullPointerException.class, () -> logcat.getPidByName("sh"));
        assertThrows(NullPointerException.class, () -> logcat.startLogcat(callback, 50));
    }
}
