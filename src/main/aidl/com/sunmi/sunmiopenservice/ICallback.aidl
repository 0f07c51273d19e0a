package com.sunmi.sunmiopenservice;

// Outcome of an asynchronous call: code 0 is success, any other code a failure; msg is the result
// (the installed file, the uninstalled package, the location) or the reason.
interface ICallback {
    void onResult(int code, String msg);
}
