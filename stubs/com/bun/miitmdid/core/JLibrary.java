/*
 * InitEntry has an empty body here, so it does nothing.
 */
package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the device-identifier SDK's native loader (see MdidSdkHelper): nothing to load.
 */
public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
