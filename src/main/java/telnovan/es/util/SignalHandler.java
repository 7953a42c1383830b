package telnovan.es.util;

import branorel.util.NFDebug;

/**
 * Native signal handler hook, backed by the "SignalHandler" shared library.
 * Failure to load the library is not fatal.
 */
public class SignalHandler {
    static {
        try {
            NFDebug.print(4L, "SignalHandler: Loading shared library");
            // If loading fails, the class still initializes, but calling set() then throws
            // UnsatisfiedLinkError.
            System.loadLibrary("SignalHandler");
        } catch (Throwable the_error) {
            NFDebug.print("SignalHandler: Unable to load shared library (non-fatal)");
        }
    }
    public native void set();
}
