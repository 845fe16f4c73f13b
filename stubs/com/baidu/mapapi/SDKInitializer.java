// Stand-in for the Baidu map SDK, which is not rebuilt here: initialize does nothing, so that
// ShowActivity.onCreate can run.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
