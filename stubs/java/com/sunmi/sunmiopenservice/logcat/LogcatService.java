/*
 * Each logcat call opens the port, starts sh, and hands both to a new thread that serves a single
 * client. A second call made while the port is still bound gets -1.
 */
package com.sunmi.sunmiopenservice.logcat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sunmi.sunmiopenservice.ILogcatServiceInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for logcat.LogcatService of the device's open-service app, which cannot be had here; on
 * a device that app's own service answers instead. logcat(cmd) runs cmd with sh and serves its
 * output to the next client on localhost port 8188, the port that SunmiLogcatWrapper reads.
 */
public class LogcatService extends Service {

    /** Whether system logs may be read; the host sets it false to refuse them. */
    public boolean allowGetSystemLog = true;

    private final ILogcatServiceInterface.Stub binder = new ILogcatServiceInterface.Stub() {
        @Override
        public boolean isAllowGetSystemLog() {
            return allowGetSystemLog;
        }

        @Override
        public int logcat(String cmd) {
            try {
                ServerSocket server = new ServerSocket(8188, 1, InetAddress.getByName("localhost"));
                Process process;
                try {
                    process = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
                } catch (IOException e) {
                    server.close();
                    return -1;
                }
                new Thread(() -> serve(server, process)).start();
                return (int) process.pid();
            } catch (IOException e) {
                return -1;
            }
        }

        @Override
        public int getPidByName(String name) {
            return (int) ProcessHandle.allProcesses()
                    .filter(p -> p.info().command().map(c -> new File(c).getName().equals(name)).orElse(false))
                    .mapToLong(ProcessHandle::pid).findFirst().orElse(-1);
        }
    };

    /** Sends the output to one client, then closes; the command ends with the connection. */
    private static void serve(ServerSocket server, Process process) {
        try (ServerSocket s = server; Socket client = s.accept(); InputStream output = process.getInputStream()) {
            s.close();
            output.transferTo(client.getOutputStream());
        } catch (IOException e) {
            // the client went away
        } finally {
            process.destroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
