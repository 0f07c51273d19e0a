/*
 * Builds the three services with Robolectric and registers each one's binder with the shadow
 * application. A later bind to an intent naming PACKAGE_NAME and that class name is then answered
 * by this instance. So a Device must exist before any client code binds.
 */
package com.sunmi.sunmiopenservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.sunmi.sunmiopenservice.logcat.LogcatService;
import com.sunmi.sunmiopenservice.telephony.PhoneService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: the device's open-service app, as the stand-ins in stubs/, each bound under the
 * component that Constants names.
 */
public final class Device {
    public final MainService main = bind(Constants.MAIN_SERVICE, Robolectric.setupService(MainService.class));
    public final LogcatService logcat = bind(Constants.LOGCAT_SERVICE, Robolectric.setupService(LogcatService.class));
    public final PhoneService phone = bind(Constants.PHONE_SERVICE, Robolectric.setupService(PhoneService.class));

    private static <T extends Service> T bind(String className, T service) {
        ComponentName component = new ComponentName(Constants.PACKAGE_NAME, className);
        // onBind runs once here with a null intent, which all three services ignore, and the same
        // binder answers every later bind for that intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, service.onBind(null));
        return service;
    }
}
