/*
 * Holds the fixed HTTPS endpoints of the push-notification backend: device registration, single
 * push, multiple push and listing registered devices.
 */
package com.torvazo.cityfi.firebase;

public class EndPoints {
    public static final String URL_REGISTER_DEVICE = "https://www.newsfeed.example/FcmExample/RegisterDevice.php";
    public static final String URL_SEND_SINGLE_PUSH = "https://www.newsfeed.example/FcmExample/sendSinglePush.php";
    public static final String URL_SEND_MULTIPLE_PUSH = "https://www.newsfeed.example/FcmExample/sendMultiplePush.php";
    public static final String URL_FETCH_DEVICES = "https://www.newsfeed.example/FcmExample/GetRegisteredDevices.php";
}
