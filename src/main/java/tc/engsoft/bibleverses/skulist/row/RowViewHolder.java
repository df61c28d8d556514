/*
 * Holds the views of one SKU list row and turns taps on them into position-based callbacks. The
 * constructor looks up each child by id and attaches a listener only to the ones the inflated
 * layout actually contains. A tap on the button reports a button click, while a tap on the icon or
 * on the surrounding linear layout reports an image click.
 */
package tc.engsoft.bibleverses.skulist.row;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tc.engsoft.bibleverses.R;

public final class RowViewHolder extends RecyclerView.ViewHolder {
    /**
     * Implemented by whoever owns the adapter. It receives adapter positions, not row data, so the
     * receiver must map them back to items itself.
     */
    public interface OnButtonClickListener {
        void onButtonClicked(int position);
        void onImageClicked(int position);

    }

    public TextView title;
    public TextView price;
    public TextView description;
    public ImageView skuIcon;
    public Button button;
    public LinearLayout skuLinearLayout;
    /**
     * The listener must be non-null whenever the layout has any of the button, icon or linear
     * layout, since each click calls it without a check.
     */
    public RowViewHolder(View itemView, final OnButtonClickListener listener) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.title);
        price = (TextView) itemView.findViewById(R.id.price);
        description = (TextView) itemView.findViewById(R.id.description);
        skuIcon = (ImageView) itemView.findViewById(R.id.sku_icon);
        button = (Button) itemView.findViewById(R.id.state_button);
        skuLinearLayout = (LinearLayout) itemView.findViewById(R.id.sku_linearlayout);
        // Attach a click listener to the button:
        if (button != null) {
            // Clicks read getAdapterPosition when they happen, not when the row is bound. The
            // reported position therefore follows later inserts and removals, and it can be
            // RecyclerView.NO_POSITION while a layout update is pending.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClicked(getAdapterPosition());
                }
            });
        }
        if (skuIcon != null) {
            // The icon and the enclosing layout share the image callback, so a tap anywhere on the
            // row body outside the button opens the same action.
            skuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClicked(getAdapterPosition());
                }
            });
        }
        if (skuLinearLayout != null) {
            skuLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClicked(getAdapterPosition());
                }
            });
        }
    }
}
