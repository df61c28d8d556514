// Stand-in for the Play Billing library (com.android.billingclient:billing 2.x), written from how this app calls it.
// The outcome of a billing call: only its response code.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
