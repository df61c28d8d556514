/*
 * Maps each SKU id to the delegate that draws and handles its store row, and routes bind, button
 * and image events to the delegate registered for SkuRowData.getSku(). All delegates share the one
 * billing provider and context given at construction.
 */
package tc.engsoft.bibleverses.skulist.row;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tc.engsoft.bibleverses.billing.BillingProvider;

public class UiDelegatesFactory {

    /**
     * Keys are SKU ids; "ads" maps to the premium delegate, the rest to tab delegates.
     */
    private final Map<String, UiManagingDelegate> uiDelegates = new HashMap<>();

    public UiDelegatesFactory(BillingProvider billingProvider, Context context) {
        uiDelegates.put("ads", new PremiumDelegate(billingProvider, context));
        uiDelegates.put("tab1", new Tab1Delegate(billingProvider, context));
        uiDelegates.put("tab2", new Tab2Delegate(billingProvider, context));
        uiDelegates.put("tab3", new Tab3Delegate(billingProvider, context));
        uiDelegates.put("tab4", new Tab4Delegate(billingProvider, context));
        uiDelegates.put("tab5", new Tab5Delegate(billingProvider, context));
        uiDelegates.put("tab6", new Tab6Delegate(billingProvider, context));
        uiDelegates.put("tab7", new Tab7Delegate(billingProvider, context));
        uiDelegates.put("tab8", new Tab8Delegate(billingProvider, context));
        uiDelegates.put(Tab9Delegate.SKU_ID, new Tab9Delegate(billingProvider, context));
        uiDelegates.put("tab10", new Tab10Delegate(billingProvider, context));
        uiDelegates.put("tab11", new Tab11Delegate(billingProvider, context));
    }

    /**
     * Returns ids whose delegate reports the given SkuType; order follows HashMap iteration and is
     * not fixed, and an unmatched type yields an empty list.
     */
    public final List<String> getSkuList(String type) {
        List<String> list = new ArrayList<>();
        for (String skuId : uiDelegates.keySet()) {
            UiManagingDelegate delegate = uiDelegates.get(skuId);
            if (delegate.getType().equals(type)) {
                list.add(skuId);
            }
        }

        return list;
    }

    public void onBindViewHolder(SkuRowData data, RowViewHolder holder) {
        // A SKU with no registered delegate gets null here, and the next call throws
        // NullPointerException; the same holds in the two methods below.
        UiManagingDelegate delegate = uiDelegates.get(data.getSku());
        delegate.onBindViewHolder(data, holder);
    }

    public void onButtonClicked(SkuRowData data) {
        UiManagingDelegate delegate = uiDelegates.get(data.getSku());
        delegate.onButtonClicked(data);
    }

    public void onImageClicked(SkuRowData data) {
        UiManagingDelegate delegate = uiDelegates.get(data.getSku());
        delegate.onImageClicked(data);
    }
}
