// Stand-in for the maker's core library (com.transsion.core.CoreUtil), which is not part of this
// repository: it keeps the application context for the SDK and the core library's debug switch.
package com.transsion.core;

import android.content.Context;

/**
 * Holds the application context that the SDK reads everywhere through getContext().
 */
public final class CoreUtil {
    private static volatile Context context;
    private static volatile boolean debug;

    private CoreUtil() {
    }

    /**
     * Keeps the application context of the given context.
     */
    public static void init(Context context) {
        CoreUtil.context = context.getApplicationContext();
    }

    /**
     * The context given to init, or null before it.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Switches the debug output of the core library stand-ins (for example the HTTP log).
     */
    public static void setDebug(boolean debug) {
        CoreUtil.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
