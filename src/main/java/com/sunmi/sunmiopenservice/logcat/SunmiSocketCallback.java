package com.sunmi.sunmiopenservice.logcat;

import java.io.IOException;

/**
 * Receives connection and log events from startLogcat; every method is called on the reader
 * thread.
 */
public interface SunmiSocketCallback {
    /**
     * connect success
     */
    void onConnectSuccess();

    /**
     * connect error
     */
    void onConnectError(IOException e);

    /**
     * connect retry
     */
    void onConnectRetry();

    /**
     * receive new log
     */
    void onReceive(String msg);

    /**
     * receive error
     */
    void onReceiveError(IOException e);
}
