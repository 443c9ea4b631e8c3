/*
 * Validates account names: 13000000000 passes, while 12000000000 or a 10-digit number fails.
 */
package com.lanbero.gamesdk.plugin.appsdk.utils;

import android.text.TextUtils;

public class Utils {

    /**
     * Whether the account name is a mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobile(String account) {
        return !TextUtils.isEmpty(account) && account.matches("1[3-9]\\d{9}");
    }
}
