/*
 * Wraps android.util.Log so that info, warning and error calls print only while the shared static
 * isDebug flag is true, tagged with a class's simple name or a given string.
 */
package com.talsavel.jyelves.util;

import android.util.Log;

public class MLog {
    /**
     * Public and mutable, so any caller can turn all of these methods into no-ops at run time; it
     * starts true.
     */
    public static boolean isDebug = true;

    public static void i(Class<?> cls, String msg) {    //cls表示Log打印处所在类名
        if (MLog.isDebug) {
            // Prefixing an empty string makes a null msg print as the text null.
            Log.i(cls.getSimpleName(), "" + msg);
        }
    }

    public static void i(String cls, String msg) {    //cls表示Log打印处所在类名
        if (MLog.isDebug) {
            Log.i(cls, "" + msg);
        }
    }

    public static void e(Class<?> cls, String msg) {    //cls表示Log打印处所在类名
        if (MLog.isDebug) {
            Log.e(cls.getSimpleName(), "" + msg);
        }
    }

    public static void w(Class<?> cls, String msg) {        //cls表示Log打印处所在类名
        if (MLog.isDebug) {
            Log.w(cls.getSimpleName(), "" + msg);
        }
    }

    public static void e(String cls, String msg) {
        if (MLog.isDebug) {
            Log.e(cls, "" + msg);
        }
    }
}
