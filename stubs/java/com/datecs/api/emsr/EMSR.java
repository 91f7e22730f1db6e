package com.datecs.api.emsr;

/**
 * Stand-in for the Datecs SDK's card reader class, which can't be had: the app only turns its
 * debug log on.
 */
public class EMSR {

    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }
}
