package com.pelvavex.photosuit.util;

/**
 * Devices that get test ads; fill in the ids that the ad service logs for your devices.
 */
public class TestDeviceIds {
    public static final String device1 = "TEST_DEVICE_ID_1";
    public static final String device2 = "TEST_DEVICE_ID_2";
    public static final String device3 = "TEST_DEVICE_ID_3";
}
