/*
 * Every row is built from the same sku_details_row layout, whatever its view type. The manager
 * registers itself as each holder's click listener and forwards binding and clicks to the
 * UiDelegatesFactory. Clicks arrive as adapter positions and are turned into row data through the
 * RowDataProvider, so that provider must hold the list the RecyclerView is showing.
 */
package tc.engsoft.bibleverses.skulist.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import tc.engsoft.bibleverses.R;
import tc.engsoft.bibleverses.billing.BillingProvider;

/**
 * Creates and binds the store rows, and passes their clicks to the delegate of the row's SKU.
 */
public class UiManager implements RowViewHolder.OnButtonClickListener {
    private final RowDataProvider mRowDataProvider;
    private final UiDelegatesFactory mDelegatesFactory;

    public UiManager(RowDataProvider rowDataProvider, BillingProvider billingProvider, Context context) {
        mRowDataProvider = rowDataProvider;
        // The factory is built once here and serves both binding and clicks, with the same billing
        // provider and context.
        mDelegatesFactory = new UiDelegatesFactory(billingProvider, context);
    }

    public UiDelegatesFactory getDelegatesFactory() {
        return mDelegatesFactory;
    }

    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets the same layout.
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sku_details_row, parent, false);
        // Passing this as the holder's listener is how row taps reach onButtonClicked and
        // onImageClicked below.
        return new RowViewHolder(item, this);
    }

    public void onBindViewHolder(SkuRowData data, RowViewHolder holder) {
        mDelegatesFactory.onBindViewHolder(data, holder);
    }

    @Override
    public void onButtonClicked(int position) {
        // A holder being removed reports NO_POSITION; such a click is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        mDelegatesFactory.onButtonClicked(mRowDataProvider.getData(position));
    }

    @Override
    public void onImageClicked(int position) {
        // Image taps skip a missing position in the same way as button taps.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        mDelegatesFactory.onImageClicked(mRowDataProvider.getData(position));
    }
}
