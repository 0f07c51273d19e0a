package com.sunmi.sunmiopenservice;

// logcat.LogcatService of the device's open-service app.
interface ILogcatServiceInterface {
    boolean isAllowGetSystemLog();
    int logcat(String cmd);
    int getPidByName(String name);
}
