// Stand-in for the mobile ads service's entry point: no ad service here, so it only accepts the call.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
