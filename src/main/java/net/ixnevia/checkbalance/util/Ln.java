package net.ixnevia.checkbalance.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's logger: writes debug lines to android.util.Log under the tag of the config set at
 * start.
 */
public class Ln {
    private static BaseConfig config;

    public static void setConfig(BaseConfig config) {
        Ln.config = config;
    }

    public static void d(String message) {
        Log.d(config.tag, message);
    }

    /**
     * Logs under the application's package name.
     */
    public static class BaseConfig {
        final String tag;

        public BaseConfig(Context context) {
            tag = context.getPackageName();
        }
    }
}
