/*
 * Here each getter returns an id computed when InitSdk ran.
 */
package com.bun.supplier;

/**
 * Stand-in for the device-identifier SDK's answer (see com.bun.miitmdid.core.MdidSdkHelper).
 */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
