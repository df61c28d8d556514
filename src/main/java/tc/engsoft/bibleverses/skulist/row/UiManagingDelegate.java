package tc.engsoft.bibleverses.skulist.row;

import android.content.Context;
import android.widget.Toast;

import tc.engsoft.bibleverses.R;
import tc.engsoft.bibleverses.billing.BillingProvider;

/**
 * Base of the per-SKU row delegates. It fills the row's texts and starts the purchase; the
 * subclasses set the button state and icon and may open a preview on an image tap.
 */
public abstract class UiManagingDelegate {

    protected final BillingProvider mBillingProvider;
    protected final Context mContext;

    public UiManagingDelegate(BillingProvider billingProvider, Context context) {
        mBillingProvider = billingProvider;
        mContext = context;
    }

    /**
     * The product type this delegate sells, e.g. BillingClient.SkuType.INAPP.
     */
    public abstract String getType();

    public void onBindViewHolder(SkuRowData data, RowViewHolder holder) {
        holder.title.setText(data.getTitle());
        holder.price.setText(data.getPrice());
        holder.description.setText(data.getDescription());
        holder.button.setEnabled(true);
    }

    /**
     * Starts the purchase flow for the row's product.
     */
    public void onButtonClicked(SkuRowData data) {
        if (data != null) {
            mBillingProvider.getBillingManager().initiatePurchaseFlow(data.getSkuDetails(), null);
        }
    }

    /**
     * Rows without a preview do nothing on an image tap.
     */
    public void onImageClicked(SkuRowData data) {
    }

    protected void showAlreadyPurchasedToast() {
        Toast.makeText(mContext, R.string.alert_already_purchased, Toast.LENGTH_SHORT).show();
    }
}
