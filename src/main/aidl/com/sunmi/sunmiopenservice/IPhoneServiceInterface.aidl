package com.sunmi.sunmiopenservice;

// telephony.PhoneService of the device's open-service app.
interface IPhoneServiceInterface {
    String getFullIccSerialNumber(int subId);
    void startNetworkQuery();
}
