package android.util;

import android.os.SystemProperties;

/**
 * Stand-in for the class that a vivo ROM has: the screen features are the bits of the device
 * setting (system property) "ro.vivo.ft_features", which a test can change.
 */
public class FtFeature {

    public static boolean isFeatureSupport(int feature) {
        return (SystemProperties.getInt("ro.vivo.ft_features", 0) & feature) != 0;
    }
}
