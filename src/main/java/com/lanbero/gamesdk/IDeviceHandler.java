/*
 * Hook called so that each processor can persist the device id record.
 */
package com.lanbero.gamesdk;

/**
 * A processor that keeps the device id record; GameSDK.tryWriteSdcard calls each of them.
 */
public interface IDeviceHandler {
    void tryWriteDevice();
}
