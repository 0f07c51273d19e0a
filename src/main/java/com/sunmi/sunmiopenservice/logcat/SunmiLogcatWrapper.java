/*
 * Binds to the logcat service for permission checks and commands, then streams log lines from a
 * local TCP socket on port 8188 to a SunmiSocketCallback. Until onServiceConnected stores the
 * proxy, every remote method throws NullPointerException. startLogcat checks permission and starts
 * a background thread that retries the connection until it succeeds or stopLogcat is called, then
 * reads lines until the stream ends or a stop is requested. stopLogcat sets the shared flag and
 * closes the socket and reader that the thread stored in fields, which unblocks a pending read.
 */
package com.sunmi.sunmiopenservice.logcat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.sunmi.sunmiopenservice.ILogcatServiceInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class SunmiLogcatWrapper {

    /**
     * Written by the reader thread once connected so that stopLogcat, on another thread, can close
     * it.
     */
    private Socket client;
    private BufferedReader bufferedReader;
    /**
     * volatile so the reader thread sees a stop requested from another thread.
     */
    private volatile boolean stopLogcat = false;

    private static final String TAG = "SunmiLogcatWrapper";
    private static final String PACKAGE_NAME = "com.sunmi.sunmiopenservice";
    private static final String CLASS_NAME = "com.sunmi.sunmiopenservice.logcat.LogcatService";

    public void onCreate(Context context) {
        bindLogcatService(context);
    }

    private void bindLogcatService(Context context) {
        Intent intent = new Intent();
        ComponentName cpName = new ComponentName(PACKAGE_NAME, CLASS_NAME);
        intent.setComponent(cpName);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isConnected() {
        return logcatService != null;
    }

    /**
     * Pass the context used in onCreate, since the connection was registered with it.
     */
    public void onDestroy(Context context) {
        context.unbindService(serviceConnection);
    }

    //=========================================service===================================
    private ILogcatServiceInterface logcatService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "===onServiceConnected===");
            logcatService = ILogcatServiceInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "===onServiceDisconnected===");
            logcatService = null;
        }
    };

    /**
     * Used only by startLogcat; throws NullPointerException before the service connects.
     */
    private boolean isAllowGetSystemLog() throws RemoteException {
        if (logcatService == null) {
            throw new NullPointerException("need onCreate before");
        } else {
            return logcatService.isAllowGetSystemLog();
        }
    }

    /**
     * Passes cmd through unchanged and returns the service's int result; throws
     * NullPointerException before connection and RemoteException if the remote call fails.
     */
    public int logcat(String cmd) throws RemoteException {
        if (logcatService == null) {
            throw new NullPointerException("need onCreate before");
        } else {
            return logcatService.logcat(cmd);
        }
    }

    public int getPidByName(String name) throws RemoteException {
        if (logcatService == null) {
            throw new NullPointerException("need onCreate before");
        } else {
            return logcatService.getPidByName(name);
        }
    }

    /**
     * Returns as soon as the thread starts; all progress and log lines arrive through callback on
     * that thread. A refusal from the service surfaces as a RemoteException with the message
     * "Permission Deny".
     */
    public void startLogcat(final SunmiSocketCallback callback, final long retry_interval) throws RemoteException {
        if (isAllowGetSystemLog()) {
            connectServerSocket(callback, retry_interval);
        } else {
            throw new RemoteException("Permission Deny");
        }
    }

    //开启一个线程连接本地Socket并读取Log
    private void connectServerSocket(final SunmiSocketCallback callback, final long retry_interval) {
        // Cleared so a new start after an earlier stopLogcat can run its loops.
        stopLogcat = false;
        new Thread() {
            @Override
            public void run() {
                // This local shadows the field; the retry loop tests the local so it ends on the
                // first successful connect.
                Socket client = null;
                //如果Logcat_Service没启动，server连不上服务会报异常
                while (client == null && !stopLogcat) {
                    // Retries with no attempt limit until stopLogcat; each failure reports
                    // onConnectError, sleeps retry_interval, then calls onConnectRetry.
                    try {
                        // Published to the field immediately so a stop request can close it even
                        // before any line is read.
                        client = new Socket("localhost", 8188);
                        SunmiLogcatWrapper.this.client = client;
                        callback.onConnectSuccess();
                    } catch (IOException e) {
                        callback.onConnectError(e);
                        // SystemClock.sleep ignores interrupts, so a stop requested during the
                        // wait takes effect only after the interval and one more onConnectRetry;
                        // with retry_interval 1000, up to about a second.
                        SystemClock.sleep(retry_interval);
                        callback.onConnectRetry();
                    }
                }
                // Only reached with null when stopLogcat was set before any connection succeeded;
                // the thread ends without further callbacks.
                if (client == null) {
                    return;
                }
                try {
                    //获取流, 因为需要服务端的数据所以用过客户端获取输入流
                    bufferedReader = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Set on the field so stopLogcat can close it as well.
                    String msg;
                    // The flag is only checked between lines; a blocked readLine ends when
                    // stopLogcat shuts and closes the socket, which arrives here as the end of
                    // the stream or as an IOException passed to onReceiveError.
                    while (!stopLogcat) {
                        msg = bufferedReader.readLine();
                        if (msg == null) {
                            //服务端已关闭连接
                            break;
                        }
                        // Runs on the reader thread, once per line with its terminator removed.
                        callback.onReceive(msg);
                    }
                    client.close();
                } catch (IOException e) {
                    callback.onReceiveError(e);
                }
            }
        }.start();
    }

    /**
     * The flag is set first so that, once the closes below wake the reader, its loop exits instead
     * of reading again. shutdownInput before close ends a blocked readLine with end of stream or
     * an IOException.
     */
    public void stopLogcat() {
        try {
            stopLogcat = true;
            if (client != null) {
                if (!client.isClosed()) {
                    client.shutdownInput();
                    client.close();
                    client = null;
                }
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        } catch (IOException e) {
            // An IOException from any step skips the remaining steps and is only printed.
            e.printStackTrace();
        }
    }
}
