/*
 * Process-wide singleton that binds to the remote main service by explicit component and forwards
 * calls through the interface proxy it receives. onCreate must run first, and binding is
 * asynchronous, so mService stays null until onServiceConnected runs, which isConnected reports.
 * Each forwarding method does nothing when unbound. Each one catches RemoteException by printing
 * its stack trace, and methods with a result then return false or null.
 */
package com.sunmi.sunmiopenservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public final class SunmiOpenServiceWrapper {

    private Context mContext;
    private static final String TAG = "SunmiOpenServiceWrapper";
    private static final String SERVICE_PACKAGE_NAME = "com.sunmi.sunmiopenservice";
    private static final String SERVICE_CLASS_NAME = "com.sunmi.sunmiopenservice.MainService";

    /**
     * volatile lets a thread that reads a non-null value see a fully constructed instance under
     * the double-checked locking below.
     */
    private static volatile SunmiOpenServiceWrapper sSunmiOpenService = null;

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static SunmiOpenServiceWrapper getInstance() {
        if (sSunmiOpenService == null) {
            synchronized (SunmiOpenServiceWrapper.class) {
                if (sSunmiOpenService == null) {
                    sSunmiOpenService = new SunmiOpenServiceWrapper();
                }
            }
        }
        return sSunmiOpenService;
    }

    private SunmiOpenServiceWrapper() {

    }

    /**
     * A null context is ignored, leaving any earlier context and binding as they were. bindService
     * returns before the connection exists, so calls made right after this may be no-ops.
     */
    public void onCreate(Context context) {
        if (context != null) {
            // Kept so onDestroy unbinds through the same context that registered the connection; a
            // later onCreate overwrites it.
            mContext = context;
            Intent intent = new Intent();
            ComponentName cpName = new ComponentName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
            intent.setComponent(cpName);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Does nothing if onCreate never received a non-null context.
     */
    public void onDestroy() {
        if (mContext != null)
            mContext.unbindService(serviceConnection);
    }

    private ISunmiOpenServiceInterface mService;
    /**
     * The same connection instance must be passed to both bindService and unbindService, so it is
     * held in a field.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ISunmiOpenServiceInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the connection to the service is lost, for example if its process dies;
            // afterwards every forwarding method becomes a no-op until a reconnect calls
            // onServiceConnected again.
            mService = null;
        }
    };

    public boolean isConnected() {
        return mService != null;
    }

    /**
     * Fire-and-forget: the caller cannot tell whether the request reached the service.
     */
    public void shutdown(boolean confirm) {
        if (mService != null) {
            try {
                mService.shutdown(confirm);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void reboot() {
        if (mService != null) {
            try {
                mService.reboot();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The outcome arrives through callback; when unbound, the callback is never handed over, so it
     * will not be called.
     */
    public void silenceInstall(String filename, ICallback callback) {
        if (mService != null) {
            try {
                mService.silenceInstall(filename, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void silenceUninstall(String packageName, ICallback callback) {
        if (mService != null) {
            try {
                mService.silenceUninstall(packageName, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * false covers three cases the caller cannot tell apart: not bound, a failed remote call, or
     * the service itself returning false.
     */
    public boolean upgrade(String path, boolean isClearAppData) {
        if (mService != null) {
            try {
                return mService.upgrade(path, isClearAppData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * null means unbound or a failed remote call, unless the service itself returned null.
     */
    public String getDeviceInfo() {
        String deviceInfo = null;
        if (mService != null) {
            try {
                deviceInfo = mService.getDeviceInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return deviceInfo;
    }

    public String getDeviceUnits() {
        String deviceUnits = null;
        if (mService != null) {
            try {
                deviceUnits = mService.getDeviceUnits();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return deviceUnits;
    }

    public String getSunmilinkDynamicInfo() {
        String sunmilinkDynamicInfo = null;
        if (mService != null) {
            try {
                sunmilinkDynamicInfo = mService.getSunmilinkDynamicInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return sunmilinkDynamicInfo;
    }

    /**
     * The location arrives only through iCallBack; when unbound, the callback is never handed to
     * the service.
     */
    public void getLocation(ICallback iCallBack) {
        if (mService != null) {
            try {
                mService.getLocation(iCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fire-and-forget like shutdown; failures are only printed.
     */
    public void enableNFC(boolean enable) {
        if (mService != null) {
            try {
                mService.enableNFC(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
