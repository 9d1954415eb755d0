// Stand-in for the mobile ads service's load error: the stand-in never fails a load.
package com.google.android.gms.ads;

public class LoadAdError {
}
