/*
 * Drives the list row for the one-time "ads" premium product. Binding reads the provider's premium
 * state to pick the button label, the button colour and a fixed icon. A button tap shows the
 * already-purchased toast when the item is owned; every other case is passed on to the base
 * delegate.
 */
package tc.engsoft.bibleverses.skulist.row;

import android.content.Context;
import android.graphics.Color;

import com.android.billingclient.api.BillingClient;

import tc.engsoft.bibleverses.R;
import tc.engsoft.bibleverses.billing.BillingProvider;

public class PremiumDelegate extends UiManagingDelegate {
    public static final String SKU_ID = "ads";

    public PremiumDelegate(BillingProvider billingProvider,  Context context) {
        super(billingProvider, context);
    }

    @Override
    public void onBindViewHolder(SkuRowData data, RowViewHolder holder) {
        super.onBindViewHolder(data, holder);
        // 1 = owned, 2 = pending, anything else = available to buy
        int buttonText = (mBillingProvider.isPremiumPurchased()==1)? R.string.button_own:((mBillingProvider.isPremiumPurchased()==2)? R.string.button_pending:R.string.button_buy);
        holder.button.setText(buttonText);
        // Owned and pending rows both get a grey button, so only the buy state gets the blue one.
        if ((mBillingProvider.isPremiumPurchased()==1)||(mBillingProvider.isPremiumPurchased()==2)){

            holder.button.setBackgroundColor(Color.GRAY);
        }
        else
        {
            // Opaque ARGB blue: the alpha byte is 0xff.
            holder.button.setBackgroundColor(0xff4285f4);

        }
        holder.skuIcon.setImageResource(R.drawable.premium_icon);
    }


        @Override
        public void onButtonClicked(SkuRowData ImageClickeddata) {
            // Only the owned state (1) stops here. A pending purchase (2) or null row data still
            // goes to the base delegate.
            if ((ImageClickeddata != null)&&(mBillingProvider.isPremiumPurchased()==1)) {
                showAlreadyPurchasedToast();
            }
            else
            {
                super.onButtonClicked(ImageClickeddata);

            }

    }


    /**
     * Premium is sold as a one-time in-app product rather than a subscription.
     */
    @Override
    public String getType() {
        return BillingClient.SkuType.INAPP;
    }
}
