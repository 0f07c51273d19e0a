/*
 * Serial lookups come from the simCards map, giving null for a subscription with no entry, and
 * network queries are only logged.
 */
package com.sunmi.sunmiopenservice.telephony;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sunmi.sunmiopenservice.IPhoneServiceInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for telephony.PhoneService of the device's open-service app, which cannot be had here;
 * on a device that app's own service answers instead.
 */
public class PhoneService extends Service {
    private static final String TAG = "PhoneService";

    /** ICC serial number of the SIM card in each subscription; the host fills it as inserting a card would. */
    public final Map<Integer, String> simCards = new HashMap<>();

    private final IPhoneServiceInterface.Stub binder = new IPhoneServiceInterface.Stub() {
        @Override
        public String getFullIccSerialNumber(int subId) {
            return simCards.get(subId);
        }

        @Override
        public void startNetworkQuery() {
            Log.i(TAG, "network operator query started");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
