/*
 * Implements SupplierService by delegating every call to the shared SunmiOpenServiceWrapper
 * singleton, so all instances share one binding. init must come first; until the service connects,
 * isRunning and isRebootAvailable report false, queries return null, upgrade returns false and
 * reboot does nothing.
 */
package com.sunmi.sunmiopenservice.jd;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sunmi.sunmiopenservice.SunmiOpenServiceWrapper;

public class MainService implements SupplierService {

    @Override
    public void init(@NonNull Context context) {
        SunmiOpenServiceWrapper.getInstance().onCreate(context);
    }

    @Override
    public void release() {
        SunmiOpenServiceWrapper.getInstance().onDestroy();
    }

    @Override
    public boolean isRunning() {
        return SunmiOpenServiceWrapper.getInstance().isConnected();
    }

    @Override
    public String getDeviceInfo() {
        return SunmiOpenServiceWrapper.getInstance().getDeviceInfo();
    }

    @Override
    public String getDeviceUnits() {
        return SunmiOpenServiceWrapper.getInstance().getDeviceUnits();
    }

    @Override
    public boolean upgrade(@NonNull String path, boolean isClearAppData) {
        return SunmiOpenServiceWrapper.getInstance().upgrade(path, isClearAppData);
    }

    @Override
    public void reboot() {
        SunmiOpenServiceWrapper.getInstance().reboot();
    }

    @Override
    public boolean isRebootAvailable() {
        // Reboot availability is simply the connection state, the same value as isRunning.
        return SunmiOpenServiceWrapper.getInstance().isConnected();
    }
}
