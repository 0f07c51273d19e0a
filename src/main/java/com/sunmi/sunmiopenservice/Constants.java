/*
 * Holds the package name and fully qualified service class names that address the remote services
 * by component; SunmiPhoneWrapper builds its component from PACKAGE_NAME.
 */
package com.sunmi.sunmiopenservice;

public class Constants {

    public static final String PACKAGE_NAME = "com.sunmi.sunmiopenservice";
    public static final String MAIN_SERVICE = "com.sunmi.sunmiopenservice.MainService";

    public static final String LOGCAT_SERVICE = "com.sunmi.sunmiopenservice.logcat.LogcatService";
    public static final String PHONE_SERVICE = "com.sunmi.sunmiopenservice.telephony.PhoneService";
    public static final String NETWORK_CONTROL_SERVICE = "com.sunmi.sunmiopenservice.firewall.NetworkControlService";

}
