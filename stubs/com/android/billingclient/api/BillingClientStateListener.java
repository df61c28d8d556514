// Stand-in for the Play Billing library (com.android.billingclient:billing 2.x), written from how this app calls it.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
