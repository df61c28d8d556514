// Stand-in for the Play Billing library (com.android.billingclient:billing 2.x), written from how this app calls it.
// The stand-in's purchase flow never charges, so it only keeps what was asked for.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    private SkuDetails skuDetails;
    private ArrayList<String> oldSkus;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            params.oldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
