/*
 * Shows the list row for the "tab10" one-time product and, when its image is tapped, a dialog for
 * browsing its backgrounds. Binding sets the own, pending or buy button from isTab10Purchased and
 * shows a fixed icon. Each time onImageClicked runs, it builds a new dialog, finds up to 105 slots
 * of image, border and frame views by generated ids, and loads thumbnails into slots 1–40 with
 * Glide. It then hides the slots it does not use and wires taps so that a tapped thumbnail gets
 * its border and fills the large preview. The dialog's set button goes through onButtonClicked,
 * which shows a toast if the item is owned and otherwise defers to the base delegate, and then the
 * dialog closes.
 */
package tc.engsoft.bibleverses.skulist.row;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tc.engsoft.bibleverses.R;
import tc.engsoft.bibleverses.billing.BillingProvider;

public class Tab10Delegate extends UiManagingDelegate {
    public static final String SKU_ID = "tab10";
    Context delegatecontext;
Dialog storelistdialog;
    /**
     * Slot arrays indexed 0–104, refilled from the current dialog on every onImageClicked.
     */
    ImageView [] backgroundimageView = new ImageView[105];
    ImageView [] backgroundimageViewborder = new ImageView[105];
    FrameLayout [] backgroundframelayout = new FrameLayout[105];
    /**
     * Views of the most recently built dialog, replaced each time a new one is created.
     */
    ImageView backgroundpic_previewFrontimageView;
    ImageView btn_set_backgroundpic;
    ImageView negativeButtonimageView;


        public Tab10Delegate(BillingProvider billingProvider, Context context) {
            super(billingProvider, context);
            // The context is kept for resource lookups by name and for building the dialog.
            delegatecontext = context;
        }

    @Override
    public void onBindViewHolder(SkuRowData data, RowViewHolder holder) {
        super.onBindViewHolder(data, holder);
        // Same state codes as the other delegates: 1 shows "own", 2 shows "pending", and anything
        // else shows "buy".
        int buttonText = (mBillingProvider.isTab10Purchased()==1)? R.string.button_own:((mBillingProvider.isTab10Purchased()==2)? R.string.button_pending:R.string.button_buy);
        holder.button.setText(buttonText);
        if ((mBillingProvider.isTab10Purchased()==1)||(mBillingProvider.isTab10Purchased()==2)){

            holder.button.setBackgroundColor(Color.GRAY);
        }
        else
        {
            holder.button.setBackgroundColor(0xff4285f4);

        }
        holder.skuIcon.setImageResource(R.drawable.background4_s_tab10);
    }


    @Override
    public void onButtonClicked(SkuRowData ImageClickeddata) {

        // Only the owned state blocks the tap. Pending or null data reach the base delegate.
        if ((ImageClickeddata != null)&&(mBillingProvider.isTab10Purchased()==1)) {
            showAlreadyPurchasedToast();
        }
        else{
        super.onButtonClicked(ImageClickeddata);
    }}
    @Override
    public void onImageClicked(final SkuRowData ImageClickeddata) {
        // A new dialog is built per tap, so the view fields below always point at the dialog now
        // showing.
        storelistdialog = new Dialog(delegatecontext);
        storelistdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        storelistdialog.setContentView(R.layout.store_imagelist_background);

        backgroundpic_previewFrontimageView = (ImageView) storelistdialog.findViewById(R.id.backgroundpic_previewFrontimageView);
        btn_set_backgroundpic = (ImageView) storelistdialog.findViewById(R.id.btn_set_backgroundpic);
        negativeButtonimageView = (ImageView) storelistdialog.findViewById(R.id.negativeButtonimageView);
        // The preview starts on background1_tab10, which matches slot 1, the slot whose border is
        // made visible below.
        int fronimageresid = delegatecontext.getResources().getIdentifier("background1_tab10", "drawable",  delegatecontext.getPackageName());
        backgroundpic_previewFrontimageView.setImageResource(fronimageresid);
        // Slot n-1 holds the views named "background<n>..." in the layout
        for (int elementcount=1; elementcount < 106; elementcount++){
            int storelistresid = delegatecontext.getResources().getIdentifier("background"+elementcount +"imageView", "id",  delegatecontext.getPackageName());
            backgroundimageView[elementcount-1] = (ImageView) storelistdialog.findViewById(storelistresid);
            int storelistresid2 = delegatecontext.getResources().getIdentifier("background"+elementcount +"imageViewborder", "id",  delegatecontext.getPackageName());
            backgroundimageViewborder[elementcount-1] = (ImageView) storelistdialog.findViewById(storelistresid2);
            int storelistresid3 = delegatecontext.getResources().getIdentifier("background"+elementcount +"framelayout", "id",  delegatecontext.getPackageName());
            backgroundframelayout[elementcount-1] = (FrameLayout) storelistdialog.findViewById(storelistresid3);
        }


        // Slot i gets thumbnail background<i>_s_tab10 for i from 1 to 40, and slot 0 is left as
        // the layout defines it.
        for (int imagecount1=1; imagecount1 < 41; imagecount1++) {
            int imageresid1 = delegatecontext.getResources().getIdentifier("background" + imagecount1 + "_s_tab10", "drawable", delegatecontext.getPackageName());
            // Each thumbnail is decoded to a square whose side is the slot's max width treated as
            // dp. For example, a max width of 40 at 480 dpi gives 120×120 px.
            Glide.with(delegatecontext.getApplicationContext()).load(imageresid1)
                    .apply(new RequestOptions()
                            .override(Math.round(convertDpToPixel((float) backgroundimageView[imagecount1].getMaxWidth(), delegatecontext.getApplicationContext())), Math.round(convertDpToPixel((float) backgroundimageView[imagecount1].getMaxWidth(), delegatecontext.getApplicationContext())))
                            .fitCenter())
                    .into(backgroundimageView[imagecount1]);
        }
        // Initial selection: slot 1 is bordered, while slots 0 and 2–39 are not. Slot 40's border
        // is not changed here.
        backgroundimageViewborder[0].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[1].setVisibility(View.VISIBLE);
        for (int bordercount = 3; bordercount < 41; bordercount++) {
            backgroundimageViewborder[bordercount-1].setVisibility(View.INVISIBLE);

        }

        // Slots 41–104 are collapsed with GONE.
        for (int unpurchasedcount=41; unpurchasedcount < 105; unpurchasedcount++) {
            backgroundimageView[unpurchasedcount].setVisibility(View.GONE);
            backgroundimageViewborder[unpurchasedcount].setVisibility(View.GONE);
            backgroundframelayout[unpurchasedcount].setVisibility(View.GONE);

        }
        // Slots 41 and 42 are then switched to INVISIBLE, so they keep their layout space without
        // being shown.
        backgroundimageView[41].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[41].setVisibility(View.INVISIBLE);
        backgroundframelayout[41].setVisibility(View.INVISIBLE);
        backgroundimageView[42].setVisibility(View.INVISIBLE);
        backgroundimageViewborder[42].setVisibility(View.INVISIBLE);
        backgroundframelayout[42].setVisibility(View.INVISIBLE);

        // Only slots 1–40 respond to taps.
        for (int imagecount=1; imagecount < 41; imagecount++) {
            backgroundimageView[imagecount].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // All borders of slots 0–40 are cleared first, so afterwards only the tapped
                    // slot's border shows.
                    for (int allclickcount=0; allclickcount < 41; allclickcount++) {
                        backgroundimageViewborder[allclickcount].setVisibility(View.INVISIBLE);
                    }
                    int clickedViewId = view.getId();
                    // The border id is the tapped view's entry name plus "border", for example
                    // background5imageView becomes background5imageViewborder.
                    View clickedimageborder = storelistdialog.findViewById(delegatecontext.getResources().getIdentifier(delegatecontext.getResources().getResourceEntryName(clickedViewId) + "border", "id", delegatecontext.getPackageName()));
                    clickedimageborder.setVisibility(View.VISIBLE);
                    // "background<n>imageView" previews drawable "background<n-1>_tab10"
                    String imageidtoparse = delegatecontext.getResources().getResourceEntryName(view.getId());
                    // For example, "background5imageView" is split down to "5", and subtracting
                    // one selects background4_tab10. That is the full image for the thumbnail
                    // background4_s_tab10 loaded into that slot.
                    String partimageidtoparse = imageidtoparse.split("imageView")[0];
                    String finalimageidtoparse = partimageidtoparse.split("background")[1];
                    final int currentframeimageresid = delegatecontext.getResources().getIdentifier("background" + Integer.toString(Integer.parseInt(finalimageidtoparse) - 1) + "_tab10", "drawable", delegatecontext.getPackageName());
                    backgroundpic_previewFrontimageView.setImageResource(currentframeimageresid);
                }
            });}
        // The set button follows the same path as the row button, with the owned check first, and
        // then closes the dialog.
        btn_set_backgroundpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClicked(ImageClickeddata);
                storelistdialog.dismiss();
            }
        });
        negativeButtonimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storelistdialog.dismiss();
            }
        });
        // Sets the dialog's width to the full screen width while its height follows the content.
        storelistdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        storelistdialog.show();

    }
    /**
     * Multiplies dp by densityDpi/160 (DENSITY_DEFAULT), so 40 dp at 320 dpi gives 80 px.
     */
    public static float convertDpToPixel (float dp, Context context){
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Tab10 is sold as a one-time in-app product rather than a subscription.
     */
    @Override
    public String getType() {
        return BillingClient.SkuType.INAPP;
    }
}
