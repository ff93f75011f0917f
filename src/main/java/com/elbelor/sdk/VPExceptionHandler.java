/*
 * Logs an exception with its stack trace at error level, under the ElbeLor tag.
 */
package com.elbelor.sdk;

import android.util.Log;

public class VPExceptionHandler {
    public static void report(Exception e) {
        Log.e("ElbeLor", String.valueOf(e.getMessage()), e);
    }
}
