// Stand-in for the Play Billing library (com.android.billingclient:billing 2.x), written from how this app calls it.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
