/*
 * Here MdidSdkHelper.InitSdk calls OnSupport exactly once, always with true.
 */
package com.bun.supplier;

/**
 * Stand-in for the device-identifier SDK's listener (see com.bun.miitmdid.core.MdidSdkHelper).
 */
public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier idSupplier);
}
