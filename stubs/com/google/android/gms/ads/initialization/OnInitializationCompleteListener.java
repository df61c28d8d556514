// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, the pre-20 API), written from how this app calls it. No network: ads "load" at once.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
