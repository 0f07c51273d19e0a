/*
 * Answers ISunmiOpenServiceInterface through one binder per service instance, so the NFC flag
 * lasts as long as that instance. Install and upgrade succeed only for an existing file, and
 * uninstall only for a package the package manager knows. Code 0 means success and 1 means
 * failure.
 */
package com.sunmi.sunmiopenservice;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for MainService of the device's open-service app, which cannot be had here; on a device
 * that app's own service answers instead. Power actions are only logged, and the other answers come
 * from the call's input and the Android state that Robolectric holds.
 */
public class MainService extends Service {
    private static final String TAG = "MainService";

    private boolean nfcEnabled;

    private final ISunmiOpenServiceInterface.Stub binder = new ISunmiOpenServiceInterface.Stub() {
        @Override
        public void shutdown(boolean confirm) {
            Log.i(TAG, "shutdown requested, confirm=" + confirm);
        }

        @Override
        public void reboot() {
            Log.i(TAG, "reboot requested");
        }

        @Override
        public void silenceInstall(String filename, ICallback callback) throws RemoteException {
            if (new File(filename).isFile()) {
                callback.onResult(0, filename);
            } else {
                callback.onResult(1, "no such file: " + filename);
            }
        }

        @Override
        public void silenceUninstall(String packageName, ICallback callback) throws RemoteException {
            try {
                getPackageManager().getPackageInfo(packageName, 0);
                callback.onResult(0, packageName);
            } catch (PackageManager.NameNotFoundException e) {
                callback.onResult(1, "not installed: " + packageName);
            }
        }

        @Override
        public boolean upgrade(String path, boolean isClearAppData) {
            return new File(path).isFile();
        }

        @Override
        public String getDeviceInfo() {
            return json("model", Build.MODEL, "brand", Build.BRAND, "manufacturer", Build.MANUFACTURER,
                    "sdk", Build.VERSION.SDK_INT);
        }

        @Override
        public String getDeviceUnits() {
            PackageManager pm = getPackageManager();
            return json("nfc", nfcEnabled, "camera", pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY),
                    "telephony", pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
        }

        @Override
        public String getSunmilinkDynamicInfo() {
            return json("uptime", SystemClock.elapsedRealtime(), "freeMemory", Runtime.getRuntime().freeMemory());
        }

        @Override
        public void getLocation(ICallback callback) throws RemoteException {
            Location location = getSystemService(LocationManager.class)
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                callback.onResult(0, location.getLatitude() + "," + location.getLongitude());
            } else {
                callback.onResult(1, "no location fix");
            }
        }

        @Override
        public void enableNFC(boolean enable) {
            nfcEnabled = enable;
        }
    };

    private static String json(Object... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            // Arguments alternate between a name and a value; an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                object.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
