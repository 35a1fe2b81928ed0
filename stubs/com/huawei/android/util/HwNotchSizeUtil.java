package com.huawei.android.util;

import android.os.SystemProperties;

/**
 * Stand-in for the class that a Huawei ROM has: answers from the device setting (system
 * property) "ro.config.hw_notch_in_screen", which a test can change.
 */
public class HwNotchSizeUtil {

    public static boolean hasNotchInScreen() {
        return SystemProperties.getBoolean("ro.config.hw_notch_in_screen", false);
    }
}
