/*
 * Lifecycle calls init and release bracket the status checks, device queries, upgrade and reboot
 * that an implementation provides.
 */
package com.sunmi.sunmiopenservice.jd;

import android.content.Context;
import android.support.annotation.NonNull;

public interface SupplierService {

    void init(@NonNull Context context);

    void release();

    boolean isRunning();

    String getDeviceInfo();

    String getDeviceUnits();

    boolean upgrade(@NonNull String path, boolean isClearAppData);

    void reboot();

    boolean isRebootAvailable();
}
