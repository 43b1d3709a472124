// Stand-in for the Baidu location SDK's LocationClient (a device service): no location is ever
// delivered; start/stop are only logged (tag "LocationClient").
package com.baidu.location;

import android.content.Context;
import android.util.Log;

public class LocationClient {
    private static final String TAG = "LocationClient";

    public LocationClient(Context context) {
    }

    public void start() {
        Log.i(TAG, "start");
    }

    public void stop() {
        Log.i(TAG, "stop");
    }
}
