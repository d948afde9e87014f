// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package com.cySdkyc.clx;

import android.app.Application;

/** The SDK's loader; the stand-in has nothing to load. */
public class Helper {
    public static void install(Application application) {
    }
}
