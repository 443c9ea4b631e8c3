/*
 * isSdkLogOn is ignored. Each id is a name-based (MD5) UUID built from a kind label, the package
 * name for vaid and aaid, and ANDROID_ID.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Stand-in for the device-identifier SDK (the MSA OAID library, not served), which asks the
 * phone maker's service for the device's advertising ids. This device has no such service: the
 * ids are derived from the device's ANDROID_ID and the app, so they stay the same on this device.
 * InitSdk answers once, at once, through the listener.
 */
public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isSdkLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = id("oaid", androidId);
        final String vaid = id("vaid:" + context.getPackageName(), androidId);
        final String aaid = id("aaid:" + context.getPackageName(), androidId);
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return vaid;
            }

            @Override
            public String getAAID() {
                return aaid;
            }
        });
        return 0;
    }

    private static String id(String kind, String androidId) {
        return UUID.nameUUIDFromBytes((kind + ":" + androidId).getBytes(Charset.forName("utf-8"))).toString();
    }
}
