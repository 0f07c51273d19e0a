/*
 * Binds to the phone service by explicit component and forwards two telephony calls. Binding is
 * asynchronous; until onServiceConnected stores the proxy, both calls throw NullPointerException,
 * and remote failures reach the caller as RemoteException. onDestroy must receive the same context
 * passed to onCreate, because unbindService needs the context the connection was registered with.
 */
package com.sunmi.sunmiopenservice.telephony;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sunmi.sunmiopenservice.Constants;
import com.sunmi.sunmiopenservice.IPhoneServiceInterface;

public class SunmiPhoneWrapper {
    private static final String TAG = "SunmiPhoneWrapper";

    private static final String CLASS_NAME = "com.sunmi.sunmiopenservice.telephony.PhoneService";

    public void onCreate(Context context) {
        Intent intent = new Intent();
        ComponentName cpName = new ComponentName(Constants.PACKAGE_NAME, CLASS_NAME);
        intent.setComponent(cpName);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isConnected() {
        return phoneService != null;
    }

    public void onDestroy(Context context) {
        context.unbindService(serviceConnection);
    }

    //=========================================service===================================
    private IPhoneServiceInterface phoneService;

    /**
     * Held in a field because the same instance must be passed to bindService and unbindService; a
     * lost connection clears the proxy, so later calls throw again until the service reconnects.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "===onServiceConnected===");
            phoneService = IPhoneServiceInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "===onServiceDisconnected===");
            phoneService = null;
        }
    };

    /**
     * subId is forwarded unchanged and the service's string is returned as is.
     */
    public String getFullIccSerialNumber(int subId) throws RemoteException {
        if (phoneService == null) {
            throw new NullPointerException("need onCreate before");
        } else {
            return phoneService.getFullIccSerialNumber(subId);
        }
    }

    /**
     * Starts the query on the service and returns without a result.
     */
    public void startNetworkQuery() throws RemoteException {
        if (phoneService == null) {
            throw new NullPointerException("need onCreate before");
        } else {
            phoneService.startNetworkQuery();
        }
    }
}
