/*
 * Handles the store row for the "tab8" background pack: button text and color come from the
 * provider's purchase flag. Taps lead to the base class handling or an owned toast. An image tap
 * opens a gallery of named slot views holding 40 tab8 thumbnails and a preview that follows the
 * tapped slot. The dialog's confirm button reuses the row's button logic. Dialog and slot-array
 * fields are shared state, overwritten on each onImageClicked call and read by the listeners it
 * sets.
 */
package tc.engsoft.bibleverses.skulist.row;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tc.engsoft.bibleverses.R;
import tc.engsoft.bibleverses.billing.BillingProvider;

/**
 * Controls the UI of the row for the "tab8" SKU.
 */
public class Tab8Delegate extends UiManagingDelegate {
    public static final String SKU_ID = "tab8";
    /**
     * Parallel arrays where element i is the slot numbered i+1 in its resource name.
     */
    ImageView[] backgroundimageView = new ImageView[105];
    ImageView[] backgroundimageViewborder = new ImageView[105];
    FrameLayout[] backgroundframelayout = new FrameLayout[105];
    Context delegatecontext;
    Dialog storelistdialog;
    ImageView backgroundpic_previewFrontimageView, btn_set_backgroundpic, negativeButtonimageView;

    public Tab8Delegate(BillingProvider billingProvider, Context context) {
        super(billingProvider, context);
        delegatecontext = context;
    }

    @Override
    public void onBindViewHolder(SkuRowData data, RowViewHolder holder) {
        super.onBindViewHolder(data, holder);
        // Purchase state: 1 = purchased, 2 = pending
        int buttonTextId;
        // Flag 1 means owned and 2 pending; anything else shows the buy label.
        if (mBillingProvider.isTab8Purchased() == 1) {
            buttonTextId = R.string.button_own;
        } else if (mBillingProvider.isTab8Purchased() == 2) {
            buttonTextId = R.string.button_pending;
        } else {
            buttonTextId = R.string.button_buy;
        }
        holder.button.setText(buttonTextId);
        // Grey for owned or pending; the fixed highlight color marks a pack still to buy.
        if (mBillingProvider.isTab8Purchased() == 1 || mBillingProvider.isTab8Purchased() == 2) {
            holder.button.setBackgroundColor(Color.GRAY);
        } else {
            holder.button.setBackgroundColor(0xff4285f4);
        }
        holder.skuIcon.setImageResource(R.drawable.background1_s_tab8);
    }

    @Override
    public void onButtonClicked(SkuRowData data) {
        // Show a friendly toast if already purchased.
        if (data == null || mBillingProvider.isTab8Purchased() != 1) {
            // Only state 1 leads to the toast; pending and unbought both go to the base class.
            super.onButtonClicked(data);
        } else {
            showAlreadyPurchasedToast();
        }
    }

    @Override
    public void onImageClicked(final SkuRowData ImageClickeddata) {
        storelistdialog = new Dialog(delegatecontext);
        // Feature requests are only accepted before content is set, so this line precedes
        // setContentView.
        storelistdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        storelistdialog.setContentView(R.layout.store_imagelist_background);
        backgroundpic_previewFrontimageView = storelistdialog.findViewById(R.id.backgroundpic_previewFrontimageView);
        btn_set_backgroundpic = storelistdialog.findViewById(R.id.btn_set_backgroundpic);
        negativeButtonimageView = storelistdialog.findViewById(R.id.negativeButtonimageView);
        backgroundpic_previewFrontimageView.setImageResource(delegatecontext.getResources().getIdentifier("background1_tab8", "drawable", delegatecontext.getPackageName()));
        // Fills indices 0..104 from ids background1imageView through background105imageView.
        for(int w=1; w<106; w++){
            backgroundimageView[w-1]=(storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+w+"imageView", "id", delegatecontext.getPackageName())));
            backgroundimageViewborder[w-1]=(storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+w+"imageViewborder", "id", delegatecontext.getPackageName())));
            backgroundframelayout[w-1]=(storelistdialog.findViewById(delegatecontext.getResources().getIdentifier("background"+w+"framelayout", "id", delegatecontext.getPackageName())));
        }
        for(int w=1; w<41; w++){
            // Index w gets drawable w: index 3 (view background4imageView) shows
            // background3_s_tab8. Both decode sides come from the max width after
            // convertDpToPixel.
            Glide.with(delegatecontext.getApplicationContext()).load(delegatecontext.getResources().getIdentifier("background"+w+"_s_tab8", "drawable", delegatecontext.getPackageName())).apply(new RequestOptions().override(Math.round(convertDpToPixel(backgroundimageView[w].getMaxWidth(),delegatecontext.getApplicationContext())), Math.round(convertDpToPixel(backgroundimageView[w].getMaxWidth(),delegatecontext.getApplicationContext()))).fitCenter()).into(backgroundimageView[w]);
        }
        // Index 1 carries thumbnail 1, so its border starts visible alongside preview
        // background1_tab8.
        backgroundimageViewborder[0].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[1].setVisibility(View.VISIBLE);
        for(int w=3; w<41; w++){
            backgroundimageViewborder[w-1].setVisibility(View.INVISIBLE);
        }
        // Slots 41..104 collapse; 41 and 42 are reset to INVISIBLE to keep their spacing.
        for(int w=41; w<105; w++){
            backgroundimageView[w].setVisibility(View.GONE);
            backgroundimageViewborder[w].setVisibility(View.GONE);
            backgroundframelayout[w].setVisibility(View.GONE);
        }
        backgroundimageView[41].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[41].setVisibility(View.INVISIBLE);
        backgroundframelayout[41].setVisibility(View.INVISIBLE);
        backgroundimageView[42].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[42].setVisibility(View.INVISIBLE);
        backgroundframelayout[42].setVisibility(View.INVISIBLE);
        for(int w=1; w<41; w++){
            backgroundimageView[w].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int i=0; i<41; i++){
                        backgroundimageViewborder[i].setVisibility(View.INVISIBLE);
                    }
                    // Finds the border by the tapped view's id name plus "border".
                    storelistdialog.findViewById(delegatecontext.getResources().getIdentifier(delegatecontext.getResources().getResourceEntryName(v.getId()) +"border", "id", delegatecontext.getPackageName())).setVisibility(View.VISIBLE);
                    String temppicstring = delegatecontext.getResources().getResourceEntryName(v.getId());
                    // "background4imageView" becomes "background4", then "" and "4"; 4 minus 1 is
                    // 3, the thumbnail loaded into that slot, so the preview shows
                    // background3_tab8.
                    String[] picstring1 = temppicstring.split("imageView");
                    picstring1 = picstring1[0].split("background");
                    temppicstring = picstring1[1];
                    int tempint = Integer.parseInt(temppicstring)-1;
                    backgroundpic_previewFrontimageView.setImageResource(delegatecontext.getResources().getIdentifier("background"+Integer.toString(tempint)+"_tab8", "drawable", delegatecontext.getPackageName()));
                }
            });
        }
        btn_set_backgroundpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as the row button, then the dialog closes whether or not a purchase
                // starts.
                onButtonClicked(ImageClickeddata);
                storelistdialog.dismiss();
            }
        });
        negativeButtonimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storelistdialog.dismiss();
            }
        });
        // Applied after setContentView: the dialog fills the width and wraps its height.
        storelistdialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        storelistdialog.show();
    }
    @Override
    public String getType() {
        // The Play Billing type for one-time products.
        return "inapp";
    }
    /**
     * px = dp × densityDpi / 160; at 240 dpi, 60 dp gives 90 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }
}
