// Stand-in for the Play Billing library (com.android.billingclient:billing 2.x), written from how this app calls it.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
