package com.sunmi.sunmiopenservice;

import com.sunmi.sunmiopenservice.ICallback;

// MainService of the device's open-service app.
interface ISunmiOpenServiceInterface {
    void shutdown(boolean confirm);
    void reboot();
    void silenceInstall(String filename, ICallback callback);
    void silenceUninstall(String packageName, ICallback callback);
    boolean upgrade(String path, boolean isClearAppData);
    String getDeviceInfo();
    String getDeviceUnits();
    String getSunmilinkDynamicInfo();
    void getLocation(ICallback callback);
    void enableNFC(boolean enable);
}
